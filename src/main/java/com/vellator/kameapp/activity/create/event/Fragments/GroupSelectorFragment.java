/*
 * Fills the list with the user's groups in two passes: the stored groups at once when the groups
 * preference is non-empty, then the server's list, which also replaces the stored ones. Each pass
 * sorts its list and installs a new GroupsAdapter, and a tap hands that adapter's item to the
 * host, which must be a GroupSelectorActivity.
 */
package com.vellator.kameapp.activity.create.event.Fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.google.common.base.Strings;
import com.vellator.kameapp.KameApplication;
import com.vellator.kameapp.activity.create.event.GroupSelectorActivity;
import com.vellator.kameapp.activity.main.sections.groups.GroupsAdapter;
import com.vellator.kameapp.model.Group;
import com.vellator.kameapp.util.Preferences;

import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The user's groups for GroupSelectorActivity: the cached ones at once, then those the server
 * gives. A tap hands the group to the activity.
 */
public class GroupSelectorFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final KameApplication kameApplication = KameApplication.getApplication();
        // An empty preference means no groups are stored yet, so the list stays empty until the
        // server answers.
        if (!Strings.isNullOrEmpty(Preferences.getString(Preferences.KEY_GROUPS))) {
            showGroups(kameApplication.getGroupsService().findAll());
        }
        kameApplication.getKameService().fetchGroups(new Callback<List<Group>>() {
            @Override
            public void success(List<Group> groups, Response response) {
                // The stored groups are replaced even when the screen is gone, so the next opening
                // starts from this list.
                kameApplication.getGroupsService().replaceAll(groups);
                // The screen may be gone already when a group was picked from the cache.
                if (isAdded()) {
                    showGroups(groups);
                }
            }

            // On failure the stored list, if one was shown, stays on screen.
            @Override
            public void failure(RetrofitError retrofitError) {
            }
        });
    }

    private void showGroups(List<Group> groups) {
        // The list is sorted in place, so the caller's list is reordered too.
        Collections.sort(groups);
        setListAdapter(new GroupsAdapter(getActivity(), groups));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((GroupSelectorActivity) getActivity()).setSelectedGroup((Group) getListAdapter().getItem(position));
    }
}
