package com.vellator.kameapp.activity.detail;

import android.os.Bundle;

/**
 * The event detail opened from the calendar (its screen or the dashboard section). Home goes back
 * to the calendar that opened it.
 */
public class EventDetailFromCalendarActivity extends EventDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisableNavigableTask(true);
    }
}
