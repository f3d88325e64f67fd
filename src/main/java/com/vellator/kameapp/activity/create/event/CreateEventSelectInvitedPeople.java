/*
 * Final step of creating an event on the inherited invitee-selection screen. The main action
 * stores the chosen contacts on the event and sends it through createEvent. On success it sets an
 * OK result, posts UpdateName on the bus and finishes. On failure it hides the progress indicator
 * and shows a toast, leaving the screen open so the user can try again.
 */
package com.vellator.kameapp.activity.create.event;

import android.os.Bundle;
import android.widget.Toast;

import com.vellator.kameapp.Events.UpdateName;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.select_invited_people.SelectInvitedPeople_Generated;
import com.vellator.kameapp.net.param.CreateEventAuthParam;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateEventSelectInvitedPeople extends SelectInvitedPeople_Generated {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.create_event);
    }

    @Override
    public void onMainActionClick() {
        // The selected contacts replace any invitees preloaded from a group.
        event.setInvited_people(selectedContacts);
        CreateEventAuthParam param = new CreateEventAuthParam(event);
        // The progress indicator stays on until one of the two callbacks below turns it off.
        setSupportProgressBarIndeterminateVisibility(true);
        getKameService().createEvent(param, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                onSuccessResult();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                onErrorResult(retrofitError);
            }
        });
    }


    @Override
    public void onSuccessResult() {
        // The OK result is what makes CreateEventActivity, waiting under REQUEST_EVENT_CREATED,
        // offer its share dialog.
        setResultOkSoSecondActivityWontBeShown();
        setSupportProgressBarIndeterminateVisibility(false);
        // Posting UpdateName on the bus signals other subscribers after the event is created.
        bus.post(new UpdateName());
        finish();
    }

    @Override
    public void onErrorResult(Exception e) {
        setSupportProgressBarIndeterminateVisibility(false);
        // The toast uses the application context.
        Toast.makeText(getKameApplication(), R.string.error_while_creating, Toast.LENGTH_SHORT).show();
    }
}
