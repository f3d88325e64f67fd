package com.vellator.kameapp.activity.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.BaseActivity;
import com.vellator.kameapp.activity.Chat.ChatActivity;
import com.vellator.kameapp.activity.edit.EditEventActivity;
import com.vellator.kameapp.model.Event;
import com.vellator.kameapp.model.Sport;
import com.vellator.kameapp.model.Status;
import com.vellator.kameapp.net.param.AnswerInvitationParam;
import com.vellator.kameapp.util.Preferences;
import com.vellator.kameapp.util.UtilityDate;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Detail of one event: its data, the local user's answer (the answer buttons, or
 * AttendeeResultFragment once answered), the invitations by status (InvitedListFragment), the chat
 * and, for the owner, editing and adding invitees. Opened with the Event under EVENT, or from a
 * notification with NOTIFICATION_CATEGORY and the event's id as a string under EVENT.
 */
public class EventDetailActivity extends BaseActivity implements AttendeeResultFragment.OnFragmentInteractionListener,
        InvitedListFragment.OnFragmentInteractionListener {

    public static final int REQUEST_EDIT_EVENT = 301;
    public static final int REQUEST_ADD_INVITED_PEOPLE = 302;
    /**
     * EditEventActivity's result when its invite step saved the event.
     */
    public static final int RESULT_INVITED_PEOPLE_SAVED = 3000;

    protected Event mEvent;
    /**
     * The id a notification gave, until the event is found.
     */
    private String mEventId;
    private View mAnswerLayout;
    private View mAttendeeResultContainer;
    private AttendeeResultFragment mAttendeeResultFragment;
    private InvitedListFragment mInvitedListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.default_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setmProgressBar((ProgressBar) findViewById(R.id.progress_bar));
        mAnswerLayout = findViewById(R.id.answer_layout);
        mAttendeeResultContainer = findViewById(R.id.attendee_result_container);

        if (getIntent().hasExtra("com.vellator.extras.NOTIFICATION_CATEGORY")) {
            // A notification gives only the id: the cached copy is shown while the events are
            // fetched again.
            mEventId = getIntent().getStringExtra("com.vellator.extras.EVENT");
            mEvent = findEvent(getKameApplication().getEventsService().findAll());
            refreshEvent();
        } else {
            mEvent = getIntent().getParcelableExtra("com.vellator.extras.EVENT");
        }
        if (mEvent != null) {
            showEvent();
        }
    }

    /**
     * The event with the id of mEvent, or the notification's id (its number or its _id).
     */
    private Event findEvent(List<Event> events) {
        String id = mEvent != null ? String.valueOf(mEvent.getId()) : mEventId;
        for (Event event : events) {
            if (id.equals(String.valueOf(event.getId())) || id.equals(event.get_id())) {
                return event;
            }
        }
        return null;
    }

    /**
     * Fetches the events again and shows this one. Without any copy of it, the screen closes.
     */
    protected void refreshEvent() {
        setSupportProgressBarIndeterminateVisibility(true);
        getKameService().getEvents(new Callback<List<Event>>() {
            @Override
            public void success(List<Event> events, Response response) {
                setSupportProgressBarIndeterminateVisibility(false);
                if (isFinishing()) {
                    return;
                }
                Event event = findEvent(events);
                if (event != null) {
                    mEvent = event;
                    showEvent();
                } else if (mEvent == null) {
                    closeWithoutEvent();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                setSupportProgressBarIndeterminateVisibility(false);
                if (mEvent == null) {
                    closeWithoutEvent();
                }
            }
        });
    }

    private void closeWithoutEvent() {
        Toast.makeText(getKameApplication(), R.string.event_detail_not_found, Toast.LENGTH_SHORT).show();
        finish();
    }

    protected void showEvent() {
        ((TextView) findViewById(R.id.event_name)).setText(mEvent.getName());
        ((TextView) findViewById(R.id.event_sport)).setText(Sport.getNameForId(mEvent.getSport_id()));
        ((ImageView) findViewById(R.id.event_sport_image)).setImageResource(Sport.getImageForId(mEvent.getSport_id()));
        ((TextView) findViewById(R.id.event_date)).setText(
                new UtilityDate().withDate().withTime().format(mEvent.getEvent_time()));
        // The typed place, with the map's address under it when there is one.
        String place = Strings.nullToEmpty(mEvent.getPlace());
        if (!Strings.isNullOrEmpty(mEvent.getPlace_address()) && !mEvent.getPlace_address().equals(place)) {
            place += "\n" + mEvent.getPlace_address();
        }
        ((TextView) findViewById(R.id.event_place)).setText(place);
        ((TextView) findViewById(R.id.event_owner)).setText(
                String.format(getString(R.string.event_created_by), mEvent.getOwnerValidName()));
        findViewById(R.id.edit_button).setVisibility(
                mEvent.ownerIsLocalUser() && !mEvent.isPastEvent() ? View.VISIBLE : View.GONE);

        // An upcoming event not answered yet shows the answer buttons; otherwise the answer.
        boolean answered = mEvent.getRealStatus() != Status.PENDING;
        mAnswerLayout.setVisibility(answered || mEvent.isPastEvent() ? View.GONE : View.VISIBLE);
        mAttendeeResultContainer.setVisibility(answered || mEvent.isPastEvent() ? View.VISIBLE : View.GONE);

        // Replaced on every refresh, so they show the current event. The answer goes first, so its
        // views exist when fragmentLoaded sets the buttons.
        mAttendeeResultFragment = AttendeeResultFragment.newInstance(mEvent);
        mInvitedListFragment = InvitedListFragment.newInstance(mEvent);
        getFragmentManager().beginTransaction()
                .replace(R.id.attendee_result_container, mAttendeeResultFragment)
                .replace(R.id.invited_list_container, mInvitedListFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Click handler of the answer, chat and edit buttons.
     */
    public void onClickButton(View view) {
        switch (view.getId()) {
            case R.id.attend_button:
                answerInvitation(Status.ACCEPTED);
                break;
            case R.id.not_attend_button:
                answerInvitation(Status.DECLINED);
                break;
            case R.id.chat_button:
                Intent chatIntent = new Intent(this, ChatActivity.class);
                chatIntent.putExtra("com.vellator.extras.EVENT", mEvent);
                startActivity(chatIntent);
                break;
            case R.id.edit_button:
                Intent editIntent = new Intent(this, EditEventActivity.class);
                editIntent.putExtra("com.vellator.extras.EVENT", mEvent);
                startActivityForResult(editIntent, REQUEST_EDIT_EVENT);
                break;
        }
    }

    /**
     * Sends the local user's answer, then fetches the event again to show it.
     */
    protected void answerInvitation(Status status) {
        AnswerInvitationParam param = new AnswerInvitationParam();
        param.event_id = mEvent.getId();
        param.status = status.getId();
        // This param has no BaseAuthParam, so the token is set by hand.
        param.auth_token = Preferences.getString(Preferences.KEY_AUTH_TOKEN);
        setSupportProgressBarIndeterminateVisibility(true);
        getKameService().updateInvitationStatus(param, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                refreshEvent();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                setSupportProgressBarIndeterminateVisibility(false);
                Toast.makeText(getKameApplication(), R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onChangedButtonClick() {
        mAttendeeResultContainer.setVisibility(View.GONE);
        mAnswerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAddButtonClicked() {
        Intent intent = new Intent(this, EventDetailAddInvitedPeople.class);
        intent.putExtra("com.vellator.extras.EVENT", mEvent);
        startActivityForResult(intent, REQUEST_ADD_INVITED_PEOPLE);
    }

    @Override
    public void fragmentLoaded() {
        boolean upcoming = !mEvent.isPastEvent();
        mAttendeeResultFragment.setVisibilityChangeButton(upcoming);
        mInvitedListFragment.setAddButtonVisibility(upcoming && mEvent.ownerIsLocalUser());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK || resultCode == RESULT_INVITED_PEOPLE_SAVED) {
            refreshEvent();
        }
    }
}
