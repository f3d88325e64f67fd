/*
 * Shows a two-row list dialog and passes the position of the tapped row to a listener set
 * beforehand; the dialog closes after any tap.
 */
package com.vellator.kameapp.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.vellator.kameapp.R;

/**
 * Asks for the user's sex. The listener gets the index of the choice: 0 men, 1 women (EditProfile
 * turns it into UserProfile's value, where 0 is women).
 */
public class SexDialogFragment extends DialogFragment {

    private SelectedSexListener mSelectedSexListener;

    public interface SelectedSexListener {
        void hasSelectedSex(int index);
    }

    public void setmSelectedSexListenerListener(SelectedSexListener listener) {
        mSelectedSexListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The order of this array fixes the indices the listener receives, so reordering the items
        // changes what each index means to callers.
        CharSequence[] items = {getString(R.string.men), getString(R.string.women)};
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sex_dialog_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, the tap is dropped, so the setter must run before
                        // the user can tap.
                        if (mSelectedSexListener != null) {
                            mSelectedSexListener.hasSelectedSex(which);
                        }
                    }
                })
                .create();
    }
}
