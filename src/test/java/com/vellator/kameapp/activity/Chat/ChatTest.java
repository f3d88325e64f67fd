/*
 * Tests the event chat in three ways: history and sending through ChatActivity, live posts
 * arriving on the event's public channel, and PostsAdapter's row layout. Users and events come
 * from AppTest helpers and the backend. Live posts are published over HTTP to the channel
 * "public-" plus the event's _id, in the shape the chat's clients send. The live test relies on
 * sleeps, which do not run the main looper, and on a second open chat as a witness that a post was
 * delivered.
 */
package com.vellator.kameapp.activity.Chat;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.vellator.kameapp.AppTest;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.detail.PostsAdapter;
import com.vellator.kameapp.model.Post;
import com.vellator.kameapp.net.param.PostParam;
import com.vellator.kameapp.stubs.BackendStub;
import com.vellator.kameapp.util.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import retrofit.Callback;

public class ChatTest extends AppTest {

    // history, then a sent post shows through the event's channel; own and others' rows
    @Test
    public void chat() throws Exception {
        // The second signIn makes a new, unnamed user current, so the history post comes from
        // another member; as(me) switches back afterwards.
        String me = signIn();
        signIn();
        BackendStub.Event e = create("Chat" + me, 30, me);
        PostParam hello = new PostParam();
        hello.event_id = String.valueOf(e.id);
        hello.message = "Hola";
        call((Callback<Post> cb) -> api().postMessage(hello, cb));
        as(me);
        // The event extra needs both the numeric id, used for posting, and the _id string, which
        // names the channel.
        Intent i = new Intent().putExtra("com.vellator.extras.EVENT", parse("{id:" + e.id + ",_id:'" + e._id + "',name:'Chat'}"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
        ListView list = chat.findViewById(R.id.chat_list);
        View send = chat.findViewById(R.id.button_send);
        // The input is searched within the send button's parent because rows also use the id
        // text_message for the message text.
        EditText input = ((View) send.getParent()).findViewById(R.id.text_message);
        waitFor(() -> list.getChildCount() == 1);
        // texts joins visible texts with "|". The unnamed author's row shows the fallback "Sin
        // nombre".
        assertEquals("Sin nombre|Hola|", texts(list));
        input.setText("Voy");
        send.performClick();
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Voy", ((TextView) list.getChildAt(1).findViewById(R.id.text_message)).getText().toString());
        // Own rows have no name view, unlike rows from other members.
        assertNull(list.getChildAt(1).findViewById(R.id.name));
        assertEquals("", input.getText().toString());
        // The sent text must also be the latest post stored on the backend, not just shown
        // locally.
        assertEquals("Voy", backend.posts().get(backend.posts().size() - 1).message);
    }

    // a live post changes the list on the UI thread only; a closed chat stops listening
    @Test
    public void livePosts() throws Exception {
        String me = signIn();
        BackendStub.Event e = create("Live" + me, 30, me);
        Intent i = new Intent().putExtra("com.vellator.extras.EVENT", parse("{id:" + e.id + ",_id:'" + e._id + "',name:'Live'}"));
        ActivityController<ChatActivity> closed = Robolectric.buildActivity(ChatActivity.class, i).setup();
        ListView list = closed.get().findViewById(R.id.chat_list);
        // The sleep gives the chat time to subscribe before anything is published.
        waitFor(() -> true);
        Thread.sleep(1000);
        publish("public-" + e._id, "Uno");
        Thread.sleep(1500);
        // Sleeping does not run the main looper, so a count of 0 here shows a received post is
        // held until the UI thread runs; the next waitFor lets it through.
        assertEquals(0, list.getAdapter().getCount());
        waitFor(() -> list.getAdapter().getCount() == 1);
        // A second chat on the same event acts as a witness. Once it shows "Dos", the destroyed
        // chat would have had the same chance to receive it.
        ActivityController<ChatActivity> witness = Robolectric.buildActivity(ChatActivity.class, i).setup();
        ListView open = witness.get().findViewById(R.id.chat_list);
        Thread.sleep(1000);
        closed.pause().stop().destroy();
        publish("public-" + e._id, "Dos");
        waitFor(() -> open.getAdapter().getCount() == 1);
        Thread.sleep(500);
        waitFor(() -> true);
        // The destroyed chat still has only "Uno".
        assertEquals(1, list.getAdapter().getCount());
        witness.pause().stop().destroy();
    }

    /** Another member's post on the event's channel, as the chat's clients publish it. */
    private static void publish(String channel, String message) throws Exception {
        JsonObject post = new JsonObject();
        // The published message is itself a lenient JSON string in Post form, with a _user
        // different from the signed-in user, so it renders as another member's post.
        post.addProperty("message", "{_id:'" + message + "',_user:'u2',message:'" + message + "',userData:{_id:'u2',name:'Bob'}}");
        // Opening and closing the stream sends the GET that publishes; the JSON payload is
        // URL-encoded into the path.
        new URL("https://ps.pndsn.com/publish/k/k/0/" + channel + "/0/" + URLEncoder.encode(post.toString(), "UTF-8")).openStream().close();
    }

    // own posts right-aligned as "Yo", others with the author's name or the post's user_name
    @Test
    public void postsList() {
        // KEY_ID decides which posts count as own; here only the first post's _user 'me' matches.
        Preferences.putString(Preferences.KEY_ID, "me");
        Post[] posts = new Gson().fromJson("[{_user:'me',message:'a',userData:{_id:'me',name:'Eva'}},"
                + "{_user:'u2',message:'b',user_name:'Bob',userData:{_id:'u2',name:'Sin nombre'}},"
                + "{_user:'u3',message:'c',userData:{_id:'u3',name:'Luis'}}]", Post[].class);
        PostsAdapter adapter = new PostsAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(posts));
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        View own = adapter.getView(0, null, parent);
        assertEquals("Yo|a|", texts(own));
        assertEquals(RelativeLayout.TRUE, rule(own));
        // The second post's user_name is shown instead of its userData name.
        assertEquals("Bob|b|", texts(adapter.getView(1, null, parent)));
        // Passing the own row as convertView checks that a recycled row drops the right alignment.
        View other = adapter.getView(2, own, parent);
        assertEquals("Luis|c|", texts(other));
        assertEquals(0, rule(other));
    }

    /**
     * Reads the ALIGN_PARENT_RIGHT rule of the row's container, which is RelativeLayout.TRUE when
     * set and 0 when unset.
     */
    private static int rule(View row) {
        return ((RelativeLayout.LayoutParams) row.findViewById(R.id.container).getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT];
    }
}
