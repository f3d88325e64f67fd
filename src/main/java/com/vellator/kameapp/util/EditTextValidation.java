/*
 * Shows whether a form field is valid by switching a view's background between a grey and a
 * scarlet bordered drawable. Registered as a TextWatcher, it sets the action view back to the grey
 * look on every text change, so a field marked with setInvalidField clears as soon as the user
 * types. The static helpers work on any view without needing a watcher.
 */
package com.vellator.kameapp.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.vellator.kameapp.R;

public class EditTextValidation implements TextWatcher {
	private View actionView;
	private boolean greyField;
	private TextView textView;

	public EditTextValidation(TextView textView, boolean greyField, View actionView) {
		this.textView = textView;
		this.greyField = greyField;
		this.actionView = actionView;
	}

	public EditTextValidation(TextView textView, boolean greyField) {
		this.textView = textView;
		this.greyField = greyField;
		// With no separate action view given, the watched text view itself is restyled.
		this.actionView = textView;
	}

	public static void setInvalidField(View editText) {
		setStatusOfField(editText, false);
	}

	public static void setNormalStatusField(View editText) {
		setStatusOfField(editText, true);
	}

	public static void setNormalStatusFieldGrey(View editText) {
		editText.setBackgroundResource(R.drawable.bordered_edittext_gray);
	}

	/**
	 * A null view is ignored, so callers can pass a field that may be absent.
	 */
	private static void setStatusOfField(View editText, boolean valid) {
		if (editText != null) {
			if (valid) {
				editText.setBackgroundResource(R.drawable.bordered_edittext_gray);
			} else {
				editText.setBackgroundResource(R.drawable.bordered_edittext_scarlet);
			}
		}
	}

	public TextView getTextView() {
		return textView;
	}

	/**
	 * Replaces only the stored text view; the view restyled on text changes stays the same.
	 */
	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (greyField) {
			setNormalStatusFieldGrey(actionView);
		} else {
			setNormalStatusField(actionView);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
