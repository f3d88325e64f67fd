/*
 * On the main action, rebuilds the event's invitee list from the protected people (those already
 * holding an invitation) followed by the newly selected contacts, and sends the whole event to the
 * server. On success it stores the returned event before the base class puts it in the result and
 * finishes. On failure it hides the progress indicator and shows a toast, leaving the screen open
 * so the user can try again.
 */
package com.vellator.kameapp.activity.detail;

import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.google.common.collect.Lists;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.select_invited_people.SelectInvitedPeople_Generated;
import com.vellator.kameapp.model.Event;
import com.vellator.kameapp.model.InvitedPeople;
import com.vellator.kameapp.net.param.CreateEventAuthParam;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Invite step for an existing event (from its detail or from EditEventActivity): the chosen
 * contacts are added to the people already invited and the event is saved with updateEvent. The
 * saved event goes back with RESULT_OK.
 */
public class EventDetailAddInvitedPeople extends SelectInvitedPeople_Generated {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((Button) findViewById(R.id.create_button)).setText(R.string.event_detail_add_invited_people);
        setTitle(R.string.event_detail_add_invited_people);
    }

    @Override
    public void onMainActionClick() {
        // This is a new list, so protectedPeople itself is left unchanged, and the protected
        // entries come first.
        List<InvitedPeople> invitedPeople = Lists.newArrayList(protectedPeople);
        invitedPeople.addAll(selectedContacts);
        event.setInvited_people(invitedPeople);
        setSupportProgressBarIndeterminateVisibility(true);
        // getId() must be non-null here, because it is turned into the string that names the event
        // to update.
        getKameService().updateEvent(event.getId().toString(), new CreateEventAuthParam(event),
                new retrofit.Callback<Event>() {
                    @Override
                    public void success(Event savedEvent, Response response) {
                        // This is stored before onSuccessResult, which puts the event into the
                        // result intent, so the caller gets the server's copy.
                        event = savedEvent;
                        onSuccessResult();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        onErrorResult(error);
                    }
                });
    }

    @Override
    public void onErrorResult(Exception exception) {
        setSupportProgressBarIndeterminateVisibility(false);
        Toast.makeText(getKameApplication(), R.string.error_while_updating, Toast.LENGTH_SHORT).show();
    }
}
