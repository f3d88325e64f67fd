/*
 * Saves the invited-people choice for an existing event. The main action sends the whole event to
 * updateEvent instead of creating one, then reports through onSuccessResult or onErrorResult.
 */
package com.vellator.kameapp.activity.edit;

import android.os.Bundle;
import android.widget.Toast;

import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.create.event.CreateEventSelectInvitedPeople;
import com.vellator.kameapp.model.Event;
import com.vellator.kameapp.net.param.CreateEventAuthParam;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditEventSelectInvitedPeople extends CreateEventSelectInvitedPeople {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.edit_event);
    }

    @Override
    public void onMainActionClick() {
        // protectedPeople are added to the selection so they stay invited whatever was picked.
        selectedContacts.addAll(protectedPeople);
        event.setInvited_people(selectedContacts);
        CreateEventAuthParam param = new CreateEventAuthParam(event);
        setSupportProgressBarIndeterminateVisibility(true);
        getKameService().updateEvent(event.getId().toString(), param, new retrofit.Callback<Event>() {

            @Override
            public void success(final Event event, Response response) {
                // The server's event replaces the field before onSuccessResult, so that step sees
                // the saved version.
                EditEventSelectInvitedPeople.this.event = event;
                onSuccessResult();
            }

            @Override
            public void failure(RetrofitError error) {
                onErrorResult(error);
            }
        });
    }

    @Override
    public void onErrorResult(Exception exception){
        setSupportProgressBarIndeterminateVisibility(false);
        Toast.makeText(getKameApplication(),R.string.error_while_creating,Toast.LENGTH_SHORT).show();
    }
}
