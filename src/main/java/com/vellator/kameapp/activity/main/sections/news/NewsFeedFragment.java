/*
 * Shows the news feed as a list of Push entries fetched from the Kame service, and marks unread
 * entries as read on the server. onCreateView builds the adapter over the fragment's own
 * pushNotifications list. downloadNews then refills that same list in the Retrofit callback and
 * tells the adapter to redraw. The column count given to newInstance is stored in the arguments
 * bundle and read back in onCreate. getMenu and getLabel supply resource ids through MenuFragment.
 */
package com.vellator.kameapp.activity.main.sections.news;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vellator.kameapp.KameApplication;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.main.MenuFragment;
import com.vellator.kameapp.activity.main.sections.news.dummy.DummyContent;
import com.vellator.kameapp.model.NewsFeed;
import com.vellator.kameapp.model.NewsRequest;
import com.vellator.kameapp.model.Push;
import com.vellator.kameapp.model.Result;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A fragment representing a list of news items.
 */
public class NewsFeedFragment extends Fragment implements MenuFragment {

    /**
     * Bundle key shared by newInstance and onCreate; both must use the same value for the count to
     * round-trip.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private MyNewsFeedRecyclerViewAdapter newsFeedRecyclerViewAdapter;

    /**
     * Owned by the fragment and handed to the adapter by reference. downloadNews mutates it in
     * place, so assigning a new list here would leave the adapter showing the old one.
     */
    private List<Push> pushNotifications = new ArrayList<>();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NewsFeedFragment() {
    }

    @SuppressWarnings("unused")
    public static NewsFeedFragment newInstance(int columnCount) {
        NewsFeedFragment fragment = new NewsFeedFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The system hands recreated fragments their original arguments, so the count survives
        // recreation.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_newsfeed_list, container, false);

        // Set the adapter
        if (view.findViewById(R.id.list) instanceof ListView) {

            ListView listView = (ListView) view.findViewById(R.id.list);
            // ListView shows this view whenever the adapter reports zero rows, for example before
            // the first download finishes or when no feed entry carries a push.
            View emptyView = view.findViewById(R.id.empty_news);

            newsFeedRecyclerViewAdapter = new MyNewsFeedRecyclerViewAdapter(getContext(), R.layout.fragment_newsfeed,
                    pushNotifications);
            listView.setAdapter(newsFeedRecyclerViewAdapter);
            listView.setEmptyView(emptyView);
        }
        // Runs on every view creation, so coming back to this fragment reloads the feed.
        downloadNews();
        return view;
    }

    private void downloadNews() {

        KameApplication.getApplication().getKameService().getNews(new Callback<Result<NewsFeed>>() {
            @Override
            public void success(Result<NewsFeed> newsFeedResult, Response response) {
                // Clearing first keeps repeated downloads from stacking duplicate rows.
                pushNotifications.clear();
                for (final NewsFeed news : newsFeedResult.getResults()) {
                    // Feed entries without a push are skipped entirely: they are neither shown nor
                    // marked read.
                    if (news.getPush() != null) {
                        pushNotifications.add(news.getPush());

                        if (!news.isReaded()) {
                            // The request carries the current time. Each unread entry triggers its
                            // own call, and the outcome is only logged, so the entry appears in
                            // the list whether or not marking succeeds.
                            final NewsRequest request = new NewsRequest(new Date());
                            KameApplication.getApplication().getKameService().markNewsAsReaded(news.getPush().getId(), request, new Callback<Object>() {
                                @Override
                                public void success(Object o, Response response) {
                                    Log.d("READED", "TRUE");
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    Log.d("READED", "False");
                                }
                            });
                        }
                    }
                }
                // One refresh after the whole loop, rather than one per added item.
                newsFeedRecyclerViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference so the detached fragment no longer holds it.
        mListener = null;
    }

    @Override
    public int getMenu() {
        return R.menu.landing;
    }

    @Override
    public int getLabel() {
        return R.string.analytics_screen_news;
    }

    /**
     * Callback for interactions with items of this list.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DummyContent.DummyItem item);
    }
}
