/*
 * Shows the people chosen for an invitation in a list. The host activity adds more people through
 * the button, and the user removes one through a long-press dialog. The list given to newInstance
 * becomes the field, and that same list goes to the InvitedPeopleAdapter built in onCreateView, so
 * a removal through the adapter also changes what getListInvitedPeople returns. The host activity
 * must implement OnFragmentInteractionListener: onAttach casts it, onDetach clears it, and both
 * user actions report through it. A removal tells the listener first and only then posts the
 * adapter change to a handler.
 */
package com.vellator.kameapp.activity.select_invited_people;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.common.collect.Lists;
import com.vellator.kameapp.R;
import com.vellator.kameapp.adapters.InvitedPeopleAdapter;
import com.vellator.kameapp.model.InvitedPeople;

import java.util.List;

public class SelectedContactsFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    /**
     * Starts empty so a fragment made through the public no-argument constructor still has a list
     * to hand to the adapter; newInstance replaces it.
     */
    private List<InvitedPeople> listInvitedPeople = Lists.newArrayList();
    private InvitedPeopleAdapter mAdapter;

    /**
     * The list travels through the field rather than the arguments Bundle, which stays empty. A
     * null list becomes an empty one, so onCreateView always gets a list.
     */
    public static SelectedContactsFragment newInstance(List<InvitedPeople> invitedPeopleList) {
        SelectedContactsFragment fragment = new SelectedContactsFragment();
        Bundle args = new Bundle();
        fragment.listInvitedPeople = invitedPeopleList;
        if (fragment.listInvitedPeople == null) {
            fragment.listInvitedPeople = Lists.newArrayList();
        }
        fragment.setArguments(args);
        return fragment;
    }

    public SelectedContactsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.selected_contacts_fragment, container, false);

        Button button = (Button) view.findViewById(R.id.addContactsButton);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAddContactsInteraction();
                }
            }
        });

        ListView contactsListView = (ListView) view.findViewById(R.id.list_view_contacts);

        // The adapter is built even when the layout has no list view, so getmAdapter is non-null
        // after onCreateView either way; the listeners below are set only when the list view
        // exists.
        mAdapter = new InvitedPeopleAdapter(getActivity(), listInvitedPeople);

        if (contactsListView != null) {
            contactsListView.setAdapter(mAdapter);

            // Created on the thread running onCreateView, so the posted removal runs on that
            // thread's looper after the dialog callback has returned.
            final Handler handler = new Handler();
            contactsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Read at long-press time and captured as final, so the dialog acts on the person
                // who was at that position when pressed.
                final InvitedPeople contactSelected = mAdapter.getItem(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Selecciona una acción");
                // A single choice, so index 0 is the only case the switch below handles.
                final CharSequence[] items = {
                        getActivity().getResources().getString(R.string.erase)
                };
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                            //Click Eliminar
                            mListener.onRemoveContactInteraction(contactSelected);

                            // The listener hears of the removal first; the adapter removal and
                            // refresh are queued so they run after the dialog click handling
                            // finishes.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.remove(contactSelected);
                                    mAdapter.notifyDataSetChanged();
                                }
                            });

                            break;
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.setOwnerActivity(getActivity());
                alert.show();
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });

        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time, with a
            // message naming the activity, rather than later on a click.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so nothing reaches a detached activity; the add button checks for null before
        // calling.
        mListener = null;
    }

    /**
     * Returns the live list shared with the adapter, not a copy, so it reflects removals made
     * through the dialog.
     */
    public List<InvitedPeople> getListInvitedPeople() {
        return listInvitedPeople;
    }

    public InvitedPeopleAdapter getmAdapter() {
        return mAdapter;
    }

    /**
     * Callbacks the host activity must provide: the add call carries no data, and the remove call
     * passes the person chosen in the dialog.
     */
    public interface OnFragmentInteractionListener {
        public void onAddContactsInteraction();
        public void onRemoveContactInteraction(InvitedPeople contactSelected);
    }
}
