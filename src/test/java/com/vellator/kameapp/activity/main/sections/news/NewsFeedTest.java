/*
 * Checks the news section: another user creates an event that invites me, then, signed in as me
 * again, the news list in content_frame shows one row whose message names the owner and the event,
 * and the backend's first news entry is reported as read.
 */
package com.vellator.kameapp.activity.main.sections.news;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.vellator.kameapp.AppTest;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.main.MainActivity;
import com.vellator.kameapp.model.NewsFeed;
import com.vellator.kameapp.model.Result;

import org.junit.Test;

import retrofit.Callback;

public class NewsFeedTest extends AppTest {

    @Test // an invitation from another user shows as news and is marked read on the stand-in
    public void news() throws Exception {
        // The second signIn leaves the owner's session active, so create runs as the owner until
        // as(me) switches back.
        String me = signIn(), owner = signIn();
        create("Partido" + me, 24, me);
        as(me);
        MainActivity main = dashboard(open(null), R.id.news);
        ListView list = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        TextView message = list.getAdapter().getView(0, null, list).findViewById(R.id.message);
        assertEquals(owner + " te ha invitado a Partido" + me, message.getText().toString());
        // Marking as read happens after display, so the API is polled until isReaded turns true.
        waitFor(() -> ((Result<NewsFeed>) call(cb -> api().getNews((Callback) cb))).getResults().get(0).isReaded());
    }
}
