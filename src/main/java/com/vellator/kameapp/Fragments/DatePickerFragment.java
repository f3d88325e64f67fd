/*
 * Shows a date picker dialog whose start date and optional bounds come from the fragment arguments
 * as epoch milliseconds, then passes the chosen date and any cancellation to listeners set through
 * the setters. The arguments are read in onCreateDialog, so they must be attached before the
 * dialog is shown. A bound left at -1 is not applied.
 */
package com.vellator.kameapp.Fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener,DatePicker.OnDateChangedListener {

	private DatePickerDialog.OnDateSetListener mListener;
	private DialogInterface.OnCancelListener mCancelListener;
    /**
     * Epoch milliseconds, where -1 means unset. Any value not above zero makes the dialog open on
     * today.
     */
    protected long mInitialDate = -1;
    protected long mMaxDate = -1;
    protected long mMinDate = -1;

	public DatePickerFragment() {
		if(getArguments() != null){
            mInitialDate = getArguments().getLong("com.vellator.extras.INITIAL_DATE");
        }
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        if(getArguments() != null){
            if(getArguments().containsKey("com.vellator.extras.INITIAL_DATE")){
                mInitialDate = getArguments().getLong("com.vellator.extras.INITIAL_DATE");
            }
            if(getArguments().containsKey("com.vellator.extras.MAX_DATE")){
                mMaxDate = getArguments().getLong("com.vellator.extras.MAX_DATE");
            }
            if(getArguments().containsKey("com.vellator.extras.MIN_DATE")){
                mMinDate = getArguments().getLong("com.vellator.extras.MIN_DATE");
            }
        }

        Calendar c = Calendar.getInstance();
        if(mInitialDate > 0){
            c.setTime(new Date(mInitialDate));
        }


        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog =  new DatePickerDialog(getActivity(), this, year, month, day);
        // Registers this fragment as the change listener, so onDateChanged sees every change the
        // user makes on the picker.
        datePickerDialog.getDatePicker().init(year, month, day,this);


        if(mMaxDate != -1){
            datePickerDialog.getDatePicker().setMaxDate(mMaxDate);
        }
        if(mMinDate != -1){
            datePickerDialog.getDatePicker().setMinDate(mMinDate);
        }


		return datePickerDialog;
	}	

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// The pick is passed on only when a listener exists and the picker view is on screen.
		if (mListener != null && view.isShown()){
			mListener.onDateSet(view, year, month, day);
		}
	}

	public void setListener(DatePickerDialog.OnDateSetListener listener) {
		mListener = listener;
	}

	public void setCancelListener(DialogInterface.OnCancelListener listener) {
		mCancelListener = listener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (mCancelListener != null) {
			mCancelListener.onCancel(dialog);
		}
	}

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The picked day keeps the current time of day, because set leaves hours and minutes
        // untouched. When that falls before the minimum, the minimum is applied to the view again.
        Date minDate = new Date(mMinDate);
        Calendar c = Calendar.getInstance();
        c.set(year,monthOfYear,dayOfMonth);
        Date selectedDate = c.getTime();
        if(selectedDate.before(minDate)){
            view.setMinDate(minDate.getTime());
        }

    }
}
