/*
 * Wraps a TimePickerDialog seeded from the current clock, with 12- or 24-hour mode following the
 * device setting. The fragment is itself the dialog's time listener and forwards both the set and
 * the cancel events to the optional listeners stored in its fields.
 */
package com.vellator.kameapp.activity.create.event;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Time picker opening at the current time; the chosen time goes to the listener set with
 * setListener, a cancel to the one set with setCancelListener.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Both listeners are optional; when one is null, its event is ignored.
     */
    private TimePickerDialog.OnTimeSetListener mListener;
    private DialogInterface.OnCancelListener mCancelListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY gives 0 to 23, e.g. 14 at 2:05 p.m., which the dialog shows as 2:05 PM in
        // 12-hour mode.
        return new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (mListener != null) {
            mListener.onTimeSet(view, hourOfDay, minute);
        }
    }

    public void setListener(TimePickerDialog.OnTimeSetListener listener) {
        mListener = listener;
    }

    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        mCancelListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // DialogFragment registers itself as the dialog's cancel listener, so a cancel arrives
        // here and is passed on after the default handling.
        super.onCancel(dialog);
        if (mCancelListener != null) {
            mCancelListener.onCancel(dialog);
        }
    }
}
