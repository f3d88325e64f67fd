/*
 * Compound view for one status tab: an icon, a text line showing a count and a bottom line, all
 * inflated into the view itself. The status id and count come from XML attributes or the setters.
 * The selected state chooses between the status's own color and icon with a thick line, and the
 * grey color and icon with a thin line. Every setter and setSelected redraws all of it through
 * invalidateTextPaintAndMeasurements, which inflates the layout only the first time.
 */
package com.vellator.kameapp.activity.detail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellator.kameapp.R;
import com.vellator.kameapp.model.Status;

public class StatusButtonvView extends LinearLayout {
    private Context mContext;

    /**
     * Status id passed to Status.fromId; it is 2 when the XML attribute is missing.
     */
    private int mStatus = 2;
    /**
     * Text shown in the title rather than a number, so callers can pass forms like "3/10".
     */
    private String mCount = "";

    public StatusButtonvView(Context context) {
        super(context);
        init(null, 0, context);
    }

    public StatusButtonvView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, context);
    }

    public StatusButtonvView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle, context);
    }

    /**
     * Reads the status and count attributes, recycles the TypedArray as it requires, then inflates
     * and styles the content. The one-argument constructor passes null attributes, so status falls
     * back to 2 and count to null.
     */
    private void init(AttributeSet attrs, int defStyle, Context context) {
        mContext = context;
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.StatusButtonvView, defStyle, 0);

        mStatus = a.getInt(R.styleable.StatusButtonvView_status, 2);
        mCount = a.getString(R.styleable.StatusButtonvView_count);
        a.recycle();

        invalidateTextPaintAndMeasurements(context);


    }

    /**
     * Restyles the view from mStatus, mCount and isSelected. When selected, the title and line
     * take the status color, the icon is the status icon and the line is 4 px high; otherwise they
     * take the alto color, the grey icon and a 1 px line. bottom_line's layout params are cast to
     * RelativeLayout params, so its parent in the layout must be a RelativeLayout.
     */
    private void invalidateTextPaintAndMeasurements(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated once; later calls restyle that copy.
        View rootView = getChildCount() > 0 ? this : inflater.inflate(R.layout.sample_status_buttonv_view, this, true);
        LinearLayout bottom_line = (LinearLayout) rootView.findViewById(R.id.bottom_line);
        TextView title = (TextView) rootView.findViewById(R.id.textStatus);
        ImageView image = (ImageView) rootView.findViewById(R.id.icon);
        Status status = Status.fromId(mStatus);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottom_line.getLayoutParams();
        if (isSelected()) {
            title.setTextColor(getResources().getColor(status.getColor()));
            image.setImageDrawable(getResources().getDrawable(status.getResource()));
            lp.height = 4;
            bottom_line.setBackgroundColor(getResources().getColor(status.getColor()));
        } else {
            title.setTextColor(getResources().getColor(R.color.alto));
            image.setImageDrawable(getResources().getDrawable(status.getGreyResource()));
            lp.height = 1;
            bottom_line.setBackgroundColor(getResources().getColor(R.color.alto));
        }
        bottom_line.setLayoutParams(lp);

        title.setText(mCount);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Gets the status id shown by this button.
     *
     * @return The status id.
     */
    public int getmStatus() {
        return mStatus;
    }

    /**
     * Sets the status id shown by this button and redraws it.
     *
     * @param status The status id to use.
     */
    public void setmStatus(int status) {
        this.mStatus = status;
        invalidateTextPaintAndMeasurements(mContext);
    }

    @Override
    public void setSelected(boolean selected) {
        // The super call must come first, because the restyle reads isSelected.
        super.setSelected(selected);
        invalidateTextPaintAndMeasurements(mContext);

    }

    /**
     * Gets the count text shown by this button.
     *
     * @return The count text.
     */
    public String getmCount() {
        return mCount;
    }

    /**
     * Sets the count text shown by this button and redraws it.
     *
     * @param count The count text to use.
     */
    public void setmCount(String count) {
        this.mCount = count;
        invalidateTextPaintAndMeasurements(mContext);

    }

    /**
     * Redraws with the current values without changing any of them.
     */
    public void refresh() {
        invalidateTextPaintAndMeasurements(mContext);
    }
}
