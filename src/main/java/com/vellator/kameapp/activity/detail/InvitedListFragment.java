/*
 * Shows the people invited to one event, split into three status tabs, with a count on each tab
 * and a list of the invitations for the selected tab. The event arrives as a parcelable argument
 * from newInstance and is read in onCreate. It can be swapped later through setEvent, which
 * redraws the counts and the list through refresh. onCreateView builds the tabs, the list and the
 * adapter, then selects the will-go tab; setmSelectedButton refills the single list the adapter
 * shares. The host activity must implement OnFragmentInteractionListener, which hears the add
 * button and the loaded view.
 */
package com.vellator.kameapp.activity.detail;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.google.common.collect.Lists;
import com.vellator.kameapp.R;
import com.vellator.kameapp.adapters.InvitationsAdapter;
import com.vellator.kameapp.model.Event;
import com.vellator.kameapp.model.Invitation;
import com.vellator.kameapp.model.InvitedPeople;
import com.vellator.kameapp.util.Helper;

import java.util.List;

public class InvitedListFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the event and onCreate reads it back.
     */
    private static final String EVENT_PARAM = "event1";
    private Button mAddButton;

    /**
     * Callbacks to the host activity; onAttach makes implementing this interface mandatory.
     */
    public static interface OnFragmentInteractionListener {
        public void onAddButtonClicked();

        public void fragmentLoaded();
    }

    private Event event;
    private ListView mListView;
    /**
     * The three tab buttons, refilled in onCreateView; setmSelectedButton walks this list so that
     * only one of them is marked selected.
     */
    private List<StatusButtonvView> mButtons = Lists.newArrayList();
    private List<InvitedPeople> invitationsForState = Lists.newArrayList();
    /**
     * Backing list of the adapter. It is cleared and refilled in place, never replaced, so the
     * adapter always sees the invitations of the current tab.
     */
    private List<Invitation> invitationForState = Lists.newArrayList();

    private InvitationsAdapter mPeopleAdapter;
    /**
     * Tab whose invitations are listed; refresh reloads this same tab.
     */
    private StatusButtonvView mSelectedButton;
    private StatusButtonvView mWillGoButton;
    private StatusButtonvView mWontGoButton;
    private StatusButtonvView mMayBeGoButton;

    private OnFragmentInteractionListener mListener;


    /**
     * The event passes through the arguments Bundle so it survives the fragment being recreated
     * through the empty constructor.
     */
    public static InvitedListFragment newInstance(Event event) {
        InvitedListFragment fragment = new InvitedListFragment();
        Bundle args = new Bundle();
        args.putParcelable(EVENT_PARAM, event);
        fragment.setArguments(args);
        return fragment;
    }

    public InvitedListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, event stays null until setEvent is called.
        if (getArguments() != null) {
            event = getArguments().getParcelable(EVENT_PARAM);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A limit of 0 means no limit, so the will-go tab shows only the confirmed count, e.g. 3.
        // With a limit of 10 it shows "3/10".
        if (event.getInvited_limited() == 0) {
            mWillGoButton.setmCount(String.valueOf(event.getCountInvitationsConfirmed()));
        } else {
            mWillGoButton.setmCount(event.getCountInvitationsConfirmed() + "/" + String.valueOf(event.getInvited_limited()));
        }
        mWontGoButton.setmCount(String.valueOf(event.getCountInvitationsDeclined()));
        mMayBeGoButton.setmCount(String.valueOf(event.getCountInvitationsPending()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invited_list, container, false);
        mAddButton = (Button) view.findViewById(R.id.addButton);

        mWillGoButton = (StatusButtonvView) view.findViewById(R.id.will_go);
        mWontGoButton = (StatusButtonvView) view.findViewById(R.id.wont_go);
        mMayBeGoButton = (StatusButtonvView) view.findViewById(R.id.maybe);


        // The buttons must be in mButtons before listeners are set and before setmSelectedButton
        // clears the other tabs. A new view replaces the buttons of an earlier one.
        mButtons.clear();
        mButtons.add(mWillGoButton);
        mButtons.add(mWontGoButton);
        mButtons.add(mMayBeGoButton);

        setupButtonListeners();

        mListView = (ListView) view.findViewById(R.id.list_view_contacts);

        // The adapter wraps invitationForState itself, so setmSelectedButton only has to change
        // that list and notify the adapter.
        mPeopleAdapter = new InvitationsAdapter(getActivity(), invitationForState);
        mListView.setAdapter(mPeopleAdapter);

        Helper.getListViewSize(mListView);

        // The host hears fragmentLoaded once the list and adapter exist, but before the first tab
        // is selected.
        if (mListener != null) {
            mListener.fragmentLoaded();
        }
        // Needs event, the adapter and the list to be set, so it comes after them; the will-go tab
        // is the starting tab.
        setmSelectedButton(mWillGoButton);
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAddButtonClicked();
                }

            }
        });
        // The Handler is bound to the calling thread's looper, so the scroll to the top runs after
        // onCreateView has returned and the list is in place.
        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                mListView.setSelection(0);
            }
        });
        return view;
    }

    private void setupButtonListeners() {
        for (StatusButtonvView button : mButtons) {
            button.setOnClickListener(this);
        }
    }


    /**
     * Requires event and mPeopleAdapter to be set, and status must be one of the tab buttons.
     * Lists the invitations for the button's status id, then marks only that button selected,
     * which restyles each tab.
     */
    public void setmSelectedButton(StatusButtonvView status) {
        this.mSelectedButton = status;
        invitationForState.clear();
        invitationForState.addAll(event.getInvitationsForStatus(status.getmStatus()));
        mPeopleAdapter.notifyDataSetChanged();

        Helper.getListViewSize(mListView);
        for (StatusButtonvView button : mButtons) {
            button.setSelected(button == status);
        }
    }

    /**
     * The cast fails fast, with a message naming the activity, when the host does not implement
     * the listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes later add clicks and fragmentLoaded calls do nothing instead
        // of reaching a detached activity.
        mListener = null;
    }


    @Override
    public void onClick(View v) {
        // Only the status buttons use this fragment as click listener
        setmSelectedButton((StatusButtonvView) v);
    }

    public void setAddButtonVisibility(boolean shown) {
        // Does nothing before onCreateView. INVISIBLE keeps the button's space in the layout.
        if (mAddButton != null) {
            mAddButton.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void refresh() {
        // Does nothing until both an event and the view exist. Re-selecting mSelectedButton
        // reloads the list for the current tab from the possibly new event.
        if ((event != null) && (mWillGoButton != null)) {
            // Same "confirmed/limit" form as onResume when there is a limit.
            if (event.getInvited_limited() == 0) {
                mWillGoButton.setmCount(String.valueOf(event.getCountInvitationsConfirmed()));
            } else {
                mWillGoButton.setmCount(event.getCountInvitationsConfirmed() + "/" + String.valueOf(event.getInvited_limited()));
            }
            mWontGoButton.setmCount(String.valueOf(event.getCountInvitationsDeclined()));
            mMayBeGoButton.setmCount(String.valueOf(event.getCountInvitationsPending()));
            setmSelectedButton(mSelectedButton);
        }
    }

    /**
     * Before the view exists only the field changes, and the counts appear at the next onResume.
     */
    public void setEvent(Event event) {
        this.event = event;
        refresh();
    }
}
