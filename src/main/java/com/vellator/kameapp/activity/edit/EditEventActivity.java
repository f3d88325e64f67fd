/*
 * Edits an existing event by reusing the create-event form. The event arrives in an intent extra,
 * and fillData copies it into the inherited form fields. The ok button sends the form to
 * updateEvent; on success, the server's event replaces the local copy in the events service and
 * goes back to the caller with RESULT_OK. Picking a group adds its members to the invited list and
 * opens EditEventSelectInvitedPeople, whose result is passed back as RESULT_INVITED_PEOPLE_SAVED.
 */
package com.vellator.kameapp.activity.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.create.event.CreateEventActivity;
import com.vellator.kameapp.activity.detail.EventDetailActivity;
import com.vellator.kameapp.activity.detail.EventDetailAddInvitedPeople;
import com.vellator.kameapp.model.Event;
import com.vellator.kameapp.model.Group;
import com.vellator.kameapp.model.InvitedPeople;
import com.vellator.kameapp.model.Sport;
import com.vellator.kameapp.net.param.CreateEventAuthParam;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditEventActivity extends CreateEventActivity {
    private Button mSaveButton;
    private Event mEvent;
    /**
     * Day-month-year with 24-hour time, used to show the event time in mSelectDate.
     */
    protected SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    private InvitedPeople owner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisableNavigableTask(true);
        Bundle extras = getIntent().getExtras();
        // The event to edit is required in this extra; it is also the object that getEventFromForm
        // writes into.
        mEvent = extras.getParcelable("com.vellator.extras.EVENT");
        getSupportActionBar().setTitle(R.string.edit_event);
        // Runs after super.onCreate, which has to have set up the inherited form fields that
        // fillData writes to.
        fillData();
    }

    @Override
    protected void setView(){
        setContentView(R.layout.activity_edit_event);
        Toolbar toolbar = (Toolbar) findViewById(R.id.default_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Button button = (Button) findViewById(R.id.okButton);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(isValidForm()) {
                    // This is mEvent itself, so mEvent already holds the form values when the
                    // request goes out.
                    Event newEventInfo = getEventFromForm();
                    final CreateEventAuthParam param = new CreateEventAuthParam(newEventInfo);
                    setProgressBarVisible(true);
                    // The event id goes in the request path, and the body carries the full edited
                    // event.
                    getKameService().updateEvent(mEvent.getId().toString(), param, new retrofit.Callback<Event>() {

                        @Override
                        public void success(Event ev, Response response) {
                            setProgressBarIndeterminateVisibility(false);
                            setProgressBarVisible(false);
                            // Stores the server's version so other screens read the saved event.
                            getKameApplication().getEventsService().update(ev);

                            Intent intent = new Intent();
                            // Hands the saved event back under the same extra key used to receive
                            // it.
                            intent.putExtra("com.vellator.extras.EVENT", ev);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // On failure the activity stays open with the form intact, so saving
                            // can be tried again.
                            setProgressBarVisible(false);
                            Toast.makeText(getApplicationContext(), R.string.error_while_updating, Toast.LENGTH_SHORT).show();
                        }
                    });


                }
            }
        });
    }

    @Override
    protected void pickedGroup(int resultCode, Intent data) {
        switch (resultCode) {
            // Only result REQUEST_CODE_PICK_GROUP is handled. The chosen group's members are appended
            // to the invited list, then the invite selection opens with request REQUEST_EVENT_CREATED.
            case REQUEST_CODE_PICK_GROUP:
                Group g = data.getParcelableExtra("com.vellator.extras.GROUP");
                Log.d("GROUP RECEIVED", g.getName());

                Event ev = getEventFromForm();
                // Appends the group's members to mEvent's invited list, because getEventFromForm
                // returns mEvent.
                ev.getInvited_people().addAll(g.getInvited_people());

                Intent intent = new Intent(EditEventActivity.this, EditEventSelectInvitedPeople.class);
                intent.putExtra("com.vellator.extras.EVENT", ev);
                startActivityForResult(intent, REQUEST_EVENT_CREATED);
                break;
        }
    }

    /**
     * Copies mEvent into the form. mSelectedDate, latitudeLongitude and address are set directly
     * because getEventFromForm reads them back.
     */
    public void fillData(){
        mName.setText(mEvent.getName());
        int index = getSportIndexInStringSports();
        mSports.setSelection(index);
        mSelectDate.setText(sdfDate.format(mEvent.getEvent_time().getTime()));
        mPlace.setText(mEvent.getPlace());
        mSelectedDate = mEvent.getEvent_time();
        latitudeLongitude = new LatLng(mEvent.getLat(),mEvent.getLng());
        address = mEvent.getPlace_address();
        // A limit of 0 turns the switch off, and the counter then starts at 1 while the field
        // still shows 0. A limit of 8 turns the switch on, with 8 in both the field and the
        // counter.
        mSwitch.setChecked(mEvent.getInvited_limited() !=0);
        mLimitNumberParticipantsTextView.setText(String.valueOf(mEvent.getInvited_limited()));
        mNumberParticipants = (mEvent.getInvited_limited()!=0) ? mEvent.getInvited_limited(): 1;
    }

    /**
     * Sport.getNameForId gives an index into msportsStrings. The name found there is then looked
     * up in stringsSports to get the spinner position, which is -1 if the name is not there.
     */
    private int getSportIndexInStringSports(){
        int sport_id = mEvent.getSport_id();
        int indexSport = Sport.getNameForId(sport_id);
        String sportName = msportsStrings.get(indexSport);
        return Arrays.asList(stringsSports).indexOf(sportName);
    }

    @Override
    protected Intent getSelectContactIntent(){
        return new Intent(mContext, EventDetailAddInvitedPeople.class);
    }

    @Override
    protected Event getEventFromForm() {
        // Writes the form into mEvent itself rather than into a new event.
        Event ev = mEvent;
        ev.setSport_id(getSportOfSelectedOption());
        ev.setSport_name(mSports.getSelectedItem().toString());
        ev.setName(mName.getText().toString());
        // A new Date built from the millis, so the event does not share the Date object held in
        // mSelectedDate.
        ev.setEvent_time(new Date(mSelectedDate.getTime()));
        ev.setPlace(mPlace.getText().toString());
        ev.setInvited_people(mEvent.getInvited_people());
        ev.setLng(latitudeLongitude.longitude);
        ev.setLat(latitudeLongitude.latitude);
        ev.setPlace_address(address);
        // With the switch off it stores 0, the no-limit value that fillData reads back.
        ev.setInvited_limited(mSwitch.isChecked() ? mNumberParticipants : 0);

        return ev;
    }

    /**
     * Sets RESULT_OK with mEvent on this activity, or on the parent activity when this one is
     * embedded in another.
     */
    protected void setResultOkSoSecondActivityWontBeShown() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("com.vellator.extras.EVENT", mEvent);
        if (getParent() == null) {
            setResult(RESULT_OK, resultIntent);
        } else {
            getParent().setResult(RESULT_OK, resultIntent);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request REQUEST_EVENT_CREATED matches the invite selection started in pickedGroup.
            case REQUEST_EVENT_CREATED:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // The invite screen's data is forwarded with RESULT_INVITED_PEOPLE_SAVED,
                        // separate from the plain RESULT_OK of the save button. Without data, the
                        // activity finishes without setting a result here.
                        setResult(EventDetailActivity.RESULT_INVITED_PEOPLE_SAVED, data);
                    }
                    finish();
                    break;
                }
                // Any other result is handled by the parent activity
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

}
