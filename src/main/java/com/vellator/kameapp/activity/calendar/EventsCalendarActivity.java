/*
 * Shows a calendar running from now to one year ahead, with the days of upcoming events
 * highlighted, and lists the events of whichever day the user taps. onCreate loads every event
 * from the application's events service into mEvents and registers the activity as both the
 * calendar's date listener and the list's click listener. Each date selection rebuilds
 * mCurrentFilteredEvents through getEventsFromSameDay and attaches a fresh adapter built from it.
 * A list click then reads that same list by position, so the list on screen and
 * mCurrentFilteredEvents must stay in step.
 */
package com.vellator.kameapp.activity.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.BaseActivity;
import com.vellator.kameapp.activity.detail.EventDetailFromCalendarActivity;
import com.vellator.kameapp.activity.main.sections.events.EventsAdapter;
import com.vellator.kameapp.model.Event;
import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EventsCalendarActivity extends BaseActivity implements CalendarPickerView.OnDateSelectedListener, AdapterView.OnItemClickListener {

    private CalendarPickerView mCalendar;
    private ListView mEventsList;
    private TextView mEmptyView;
    private List<Event> mEvents;
    private List<Event> mCurrentFilteredEvents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_calendar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.default_toolbar);
        setSupportActionBar(toolbar);
        // If getSupportActionBar returns null, the resulting exception is only logged and the
        // screen opens without the up button.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        mCalendar = (CalendarPickerView) findViewById(R.id.calendar);
        mEventsList = (ListView) findViewById(R.id.events);
        mEmptyView = (TextView) findViewById(R.id.empty);
        mEvents = getKameApplication().getEventsService().findAll();
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        Date nextYearDate = nextYear.getTime();
        Date today = new Date();
        List<Date> dates = Lists.newArrayList();
        // Only events strictly after the current instant and strictly before the same instant next
        // year are highlighted, so an event earlier today is not marked even though today is in
        // range.
        for (Event event : mEvents){
            Date eventTime = event.getEvent_time();
            if ((eventTime.before(nextYearDate)) && eventTime.after(today)) {
                dates.add(event.getEvent_time());
            }
        }

        // The selectable range starts at the same instant that was used to filter the highlighted
        // dates, so both agree on what counts as upcoming.
        mCalendar.init(today, nextYear.getTime()).
                withSelectedDate(new Date()).
                withHighlightedDates(dates);

        mEventsList.setEmptyView(mEmptyView);
        mCalendar.setOnDateSelectedListener(this);
        mEventsList.setOnItemClickListener(this);
    }

    @Override
    public void onDateSelected(Date date) {
        // The list starts empty because nothing fills it until the first tap; each selection
        // replaces the adapter instead of updating the old one.
        List<Event> eventsFromSameDay = getEventsFromSameDay(date);
        EventsAdapter adapter = new EventsAdapter(getKameApplication(), eventsFromSameDay);
        mEventsList.setAdapter(adapter);
    }

    @Override
    public void onDateUnselected(Date date) {

    }

    /**
     * Two dates count as the same day when both format to the same yyyyMMdd string in the default
     * time zone, so 09:00 and 23:30 of one day match. At least one argument is required, because
     * dates[0] is read unconditionally.
     */
    private boolean isOnSameDay(Date ... dates) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");

        String date1 = fmt.format(dates[0]);
        for (Date date : dates) {
            if (!fmt.format(date).equals(date1)) {
                return false;
            }
        }

        return true;
    }

    /**
     * This is a linear scan over all events, and it also stores the result in
     * mCurrentFilteredEvents so that onItemClick can resolve a tapped position.
     */
    private List<Event> getEventsFromSameDay(Date date) {
        List<Event> events = Lists.newArrayList();
        for (Event e : mEvents) {
            if (isOnSameDay(date, e.getEvent_time())) {
                events.add(e);
            }
        }
        mCurrentFilteredEvents = events;
        return events;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent eventDetailIntent = new Intent(getApplicationContext(), EventDetailFromCalendarActivity.class);
        // The position indexes mCurrentFilteredEvents, which relies on the adapter presenting
        // events in that list's order; Event must be Serializable or Parcelable for putExtra to
        // accept it.
        eventDetailIntent.putExtra("com.vellator.extras.EVENT", mCurrentFilteredEvents.get(position));
        startActivity(eventDetailIntent);
    }
}
