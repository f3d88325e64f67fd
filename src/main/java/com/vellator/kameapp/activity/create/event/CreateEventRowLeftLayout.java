/*
 * A compound row view that inflates create_event_row_layout into itself and shows a label and an
 * icon. In the XML constructor, the label and icon come from the show_text and iconDrawable
 * attributes. Rows built with the context-only constructor have a null label and no icon.
 */
package com.vellator.kameapp.activity.create.event;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellator.kameapp.R;

public class CreateEventRowLeftLayout<T> extends LinearLayout {

    private String mShowText;
    private Drawable mIconDrawable;
    private final Context mContext;
    private FrameLayout mContent;
    private TextView mText;
    private ImageView mImageIcon;
    private Intent mAction;
    private View mCustomView;


    public CreateEventRowLeftLayout(Context context) {
        super(context);

        mContext = context;
        init();
    }

    public CreateEventRowLeftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CreateEventRowLeftLayout, 0, 0);
        // finally recycles the TypedArray even if reading an attribute throws.
        try {
            mShowText = a.getString(R.styleable.CreateEventRowLeftLayout_show_text);
            mIconDrawable = a.getDrawable(R.styleable.CreateEventRowLeftLayout_iconDrawable);
        } finally {
            a.recycle();
        }
        init();
    }

    private void init() {
        // attachToRoot is true, so the layout's children become children of this LinearLayout, and
        // the returned view is this row itself.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.create_event_row_layout, this, true);


        // Retrieve layout elements
        mText = (TextView) view.findViewById(R.id.text);
        mImageIcon = (ImageView) view.findViewById(R.id.icon);
        mText.setText(mShowText);
        // The icon is applied as the background, so it stretches to the ImageView's bounds. A null
        // drawable leaves no background.
        mImageIcon.setBackground(mIconDrawable);

    }



}
