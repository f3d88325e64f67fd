/*
 * Runs the chat screen for one event. It resolves the event from an intent extra and finishes at
 * once if none is found. It then subscribes to the PubNub channel "public-" plus the event id,
 * loads the message history over the REST service into a list shared with the adapter, and sends
 * new messages through the REST service. Each saved post is published on the channel, and every
 * subscriber, this screen included, appends it through addPost. Posts already present are skipped.
 */
package com.vellator.kameapp.activity.Chat;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vellator.kameapp.BuildConfig;
import com.vellator.kameapp.KameApplication;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.BaseActivity;
import com.vellator.kameapp.adapters.ChatAdapter;
import com.vellator.kameapp.model.Event;
import com.vellator.kameapp.model.Post;
import com.vellator.kameapp.net.CustomDateTypeAdapter;
import com.vellator.kameapp.net.param.PostParam;
import com.vellator.kameapp.util.Preferences;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubException;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private Button mSendButton;
    private EditText mTextMessage;
    /**
     * Shared by reference with ChatAdapter, so it is changed in place and never reassigned;
     * changes show only after notifyDataSetChanged.
     */
    private List<Post> mAllPosts = Lists.newArrayList();
    private ListView mListView;

    private ChatAdapter mChatAdapter;
    private KameApplication mKameApplication;

    private Event mEvent;
    private Pubnub mPubnub;
    private String channelName;

    /**
     * Uses the custom Date adapter so that dates inside channel messages parse the same way as the
     * REST responses.
     */
    private Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new CustomDateTypeAdapter()).create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mKameApplication = (KameApplication) getApplication();

        // A whole parcelled event takes priority; otherwise the event id is looked up in the
        // events service. Either way mEvent is set before super.onCreate, because the base class
        // calls setActivityLoaded from there.
        if (getIntent().hasExtra("com.vellator.extras.EVENT")) {
            mEvent = getIntent().getParcelableExtra("com.vellator.extras.EVENT");
        } else if (getIntent().hasExtra("com.vellator.extras.EVENT_ID")) {
            String eventID = getIntent().getExtras().getString("com.vellator.extras.EVENT_ID");
            mEvent = mKameApplication.getEventsService().findById(eventID);
        }

        super.onCreate(savedInstanceState);

        // Without an event there is no channel or service id to use, so the activity closes and
        // mPubnub stays null.
        if (mEvent == null) {
            finish();
        } else {
            setContentView(R.layout.activity_chat);
            Toolbar toolbar = (Toolbar) findViewById(R.id.default_toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            channelName = "public-" + mEvent.get_id();

            mPubnub = new Pubnub(BuildConfig.PubNubPublishKey,
                    BuildConfig.PubNubSubcribeKey, true);

            try {
                mPubnub.subscribe(channelName, new com.pubnub.api.Callback() {
                    public void successCallback(String channel, Object message) {
                        super.successCallback(channel, message);
                        // Each channel message is expected to be a JSON object whose "message"
                        // field holds the post's JSON string, matching what onClick publishes.
                        JSONObject jsonObject = (JSONObject) message;
                        try {
                            Post post = gson.fromJson(jsonObject.getString("message"), Post.class);
                            addPost(post);
                            Log.d("PUBNUB", message.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    public void connectCallback(String channel, Object message) {
                        super.connectCallback(channel,message);
                        Log.d("PUBNUB", channel);
                    }
                });
            } catch (PubnubException e) {
                e.printStackTrace();
            }

            mSendButton = (Button) findViewById(R.id.button_send);

            mTextMessage = (EditText) findViewById(R.id.text_message);
            mTextMessage.addTextChangedListener(this);
            mSendButton.setOnClickListener(this);

            mListView = (ListView) findViewById(R.id.chat_list);

            mChatAdapter = new ChatAdapter(getApplicationContext(), mAllPosts);
            mListView.setAdapter(mChatAdapter);
            // Scrolls the list to the bottom whenever the data changes, so new messages stay in
            // view.
            mListView.setTranscriptMode( ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL );

            mKameApplication.getKameService().fetchMessages(mEvent.getId().toString(), new retrofit.Callback<List<Post>>() {
                @Override
                public void success(List<Post> posts, Response response) {
                    Log.d("FETCH_POSTS", posts.toString());
                    // Replaces any posts already added from the channel with the server's history,
                    // in the same list object the adapter holds; on failure the list is left as it
                    // was.
                    mAllPosts.clear();
                    mAllPosts.addAll(posts);
                    regeneratePosts();
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void regeneratePosts() {
        mChatAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate finished early for lack of an event, so there is no subscription to
        // drop.
        if (mPubnub != null) {
            mPubnub.unsubscribe(channelName);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mSendButton) {
            String message = mTextMessage.getText().toString();

            PostParam postParam = new PostParam();

            // The REST calls use getId().toString(), while the channel name is built from
            // get_id().
            postParam.event_id = mEvent.getId().toString();
            postParam.message = message;

            mKameApplication.getKameService().postMessage(postParam, new retrofit.Callback<Post>() {
                @Override
                public void success(Post post, Response response) {
                    // The field is cleared only after the server has saved the message, so the
                    // text is kept if the request fails.
                    if (post!=null) {
                        mTextMessage.setText("");
                        // The event is set on the post before it is serialised for the channel.
                        post.setEvent(mEvent);

                        JSONObject jsonObject = new JSONObject();

                        try {
                            jsonObject.put("message", post.toJSON());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mPubnub.publish(channelName, jsonObject, new com.pubnub.api.Callback() {});
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Enables sending only while the field has text; an empty field disables the button.
        mSendButton.setEnabled(s.length() > 0);

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * The contains check keeps a post from being added twice, for example when a publish arrives
     * for a post already loaded with the history.
     */
    private void addPost(final Post post) {
        // PubNub callbacks arrive off the main thread; the list is changed and refreshed on the UI
        // thread
        Handler mainHandler = new Handler(getApplication().getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (!mAllPosts.contains(post)){
                    mAllPosts.add(post);
                }
                regeneratePosts();
            }
        };

        mainHandler.post(myRunnable);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes this screen directly instead of using the base class's up navigation.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setActivityLoaded() {
        if (mEvent !=null && mEvent.get_id()!=null) {
            Preferences.putString(Preferences.KEY_LAST_CHAT_ID, mEvent.get_id());
        }
    }

    @Override
    protected int getLabelResource() {
        // A fixed analytics screen name is used instead of the manifest label.
        return R.string.analytics_screen_chat;
    }

}
