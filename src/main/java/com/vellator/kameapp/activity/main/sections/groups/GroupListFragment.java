/*
 * Shows the user's groups as a list, first from the locally stored copy and then from the server
 * each time the fragment resumes. onActivityCreated builds an empty-state view with a create-group
 * button, and fills mGroups from the local groups service only when the stored groups string is
 * non-empty. It also installs a long-press dialog whose single action deletes the group on the
 * server. After a successful fetch, refreshGroups replaces mGroups with the server list, sorts it,
 * stores it locally and swaps in a new adapter; a successful delete ends by calling refreshGroups.
 * Tapping a row passes that Group to GroupDetailActivity as a parcelable extra.
 */
package com.vellator.kameapp.activity.main.sections.groups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.vellator.kameapp.Events.UpdateName;
import com.vellator.kameapp.KameApplication;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.BaseActivity;
import com.vellator.kameapp.activity.create.group.CreateGroupActivity;
import com.vellator.kameapp.activity.main.MenuFragment;
import com.vellator.kameapp.activity.main.sections.groups.create.GroupDetailActivity;
import com.vellator.kameapp.model.Group;
import com.vellator.kameapp.util.Preferences;

import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * List of groups
 */
public class GroupListFragment extends ListFragment implements MenuFragment {
    private View emptyView;

    /**
     * Each adapter is built directly on this list, so adapter rows and list entries are the same
     * objects in the same order until refreshGroups swaps in a new list.
     */
    protected List<Group> mGroups;

    public GroupListFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inflated without a parent, so it only becomes part of the screen once addView below
        // attaches it.
        LinearLayout emptyView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.empty_group,
                null);
        float scale = getResources().getDisplayMetrics().density;
        // Converts 60 dp to pixels with rounding, e.g. density 1.5 gives 60 * 1.5 + 0.5 = 90.5,
        // truncated to 90 px; density 2.0 gives 120 px.
        int dpAsPixels = (int) (60 * scale + 0.5f);
        emptyView.setPadding(0, dpAsPixels, 0, 0);
        ((ViewGroup) getListView().getParent()).addView(emptyView);
        getListView().setEmptyView(emptyView);
        Button button = (Button) emptyView.findViewById(R.id.create_group_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreateGroupActivity.class);
                startActivity(intent);
            }
        });
        final KameApplication kameApplication = KameApplication.getApplication();
        String groupsJSON = Preferences.getString(Preferences.KEY_GROUPS);
        // A non-empty stored groups string is taken as a sign that a local copy exists; otherwise
        // the list starts empty and waits for the server fetch in onResume.
        if (!Strings.isNullOrEmpty(groupsJSON)) {
            mGroups = kameApplication.getGroupsService().findAll();
            // Sorts in place by Group's natural ordering, on the very list returned by findAll.
            Collections.sort(mGroups);
            GroupsAdapter groupsAdapter = new GroupsAdapter(KameApplication.getApplication(), mGroups);
            setListAdapter(groupsAdapter);
        }
        else {
            mGroups = Lists.newArrayList();
            setListAdapter(new GroupsAdapter((KameApplication) getActivity().getApplication(), mGroups));
        }
        // The long press opens a one-item action dialog in which item 0 is delete.
        AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("CLICKED ITEM", String.valueOf(position));
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Selecciona una acción");
                // The tapped group is removed from mGroups by identity when the call returns, as
                // other deletes may have shifted the rows meanwhile.
                final int rowTaped = position;
                builder.setItems(new CharSequence[]{"Borrar"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // The row index is applied to whatever list mGroups holds when the
                                // dialog item is chosen.
                                final Group group = mGroups.get(rowTaped);
                                final BaseActivity activity = (BaseActivity) getActivity();
                                activity.setProgressBarIndeterminateVisibility(true);
                                // Deletion is asynchronous, and the progress indicator stays on
                                // until one of the two callbacks clears it.
                                activity.getKameService().deleteGroup(group.getId(), new Callback<Object>() {
                                    @Override
                                    public void success(Object o, Response response) {
                                        activity.setProgressBarIndeterminateVisibility(false);
                                        // On success the group leaves the in-memory list, an
                                        // UpdateName event goes out on the shared bus, the local
                                        // store drops the group, and a fresh server fetch rebuilds
                                        // the adapter.
                                        mGroups.remove(group);
                                        BaseActivity.bus.post(new UpdateName());
                                        activity.getKameApplication().getGroupsService().remove(group);
                                        refreshGroups();
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        activity.setProgressBarIndeterminateVisibility(false);
                                        // On failure the list and the local store are left
                                        // untouched; only the indicator is cleared and a message
                                        // shown.
                                        Toast.makeText(activity, "No se ha podido eliminar el grupo",
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.setOwnerActivity(getActivity());
                alert.show();
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }

        };
        getListView().setOnItemLongClickListener(longClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncing on every resume picks up groups changed in activities started from this
        // screen, such as the create-group flow.
        refreshGroups();
    }

    /**
     * Fetches the full group list from the server; on success it replaces both the in-memory list
     * and the local store, and on failure it keeps whatever is already shown.
     */
    private void refreshGroups() {
        final KameApplication kameApplication = KameApplication.getApplication();
        kameApplication.getKameService().fetchGroups(new Callback<List<Group>>() {
            @Override
            public void success(List<Group> groups, Response response) {
                mGroups = groups;
                // groups and mGroups are the same list object, so replaceAll stores the list
                // already sorted.
                Collections.sort(mGroups);
                kameApplication.getGroupsService().replaceAll(groups);
                GroupsAdapter groupsAdapter = new GroupsAdapter(KameApplication.getApplication(), mGroups);
                setListAdapter(groupsAdapter);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Uses the application context, which stays valid even if the fragment is no
                // longer attached when the callback runs.
                Toast.makeText(kameApplication, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The group comes from the adapter at the tapped position, and the extra key must match
        // the one GroupDetailActivity reads.
        Group group = (Group) getListAdapter().getItem(position);
        Intent groupDetailIntent = new Intent(getActivity(), GroupDetailActivity.class);
        groupDetailIntent.putExtra("com.vellator.extras.GROUP", group);
        startActivity(groupDetailIntent);
    }

    @Override
    public int getMenu() {
        // Menu resource id supplied through the MenuFragment contract.
        return R.menu.main_menu;
    }

    @Override
    public int getLabel() {
        return R.string.analytics_screen_group;
    }
}
