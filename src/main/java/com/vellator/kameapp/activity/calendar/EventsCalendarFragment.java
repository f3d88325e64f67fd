/*
 * Provides the same calendar-plus-day-list screen as a fragment, so a host using the MenuFragment
 * contract can embed it and read its menu resource and analytics label. onCreateView inflates the
 * shared layout and loads all events through the application's events service. It highlights
 * upcoming event days and then selects today straight away, so the list is filled on first
 * display. Date taps rebuild mCurrentFilteredEvents and the adapter, and item taps open the detail
 * activity for the event at the tapped position in that list.
 */
package com.vellator.kameapp.activity.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.vellator.kameapp.KameApplication;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.detail.EventDetailFromCalendarActivity;
import com.vellator.kameapp.activity.main.MenuFragment;
import com.vellator.kameapp.activity.main.sections.events.EventsAdapter;
import com.vellator.kameapp.model.Event;
import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EventsCalendarFragment extends Fragment implements CalendarPickerView.OnDateSelectedListener, AdapterView.OnItemClickListener, MenuFragment {

    private CalendarPickerView mCalendar;
    private ListView mEventsList;
    private TextView mEmptyView;
    private List<Event> mEvents;
    private List<Event> mCurrentFilteredEvents;

    private Context mContext;

    /**
     * The context is set only here, so an instance built through the empty constructor has
     * mContext null.
     */
    public static EventsCalendarFragment newInstance(Context context) {
        EventsCalendarFragment fragment = new EventsCalendarFragment();
        fragment.mContext = context;
        return fragment;
    }

    /**
     * A public no-argument constructor is required because the framework re-creates fragments
     * through it.
     */
    public EventsCalendarFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_events_calendar, container, false);


        mCalendar = (CalendarPickerView) view.findViewById(R.id.calendar);
        mEventsList = (ListView) view.findViewById(R.id.events);
        mEmptyView = (TextView) view.findViewById(R.id.empty);
        // The cast assumes the application object is a KameApplication; any other application
        // class would throw ClassCastException here.
        mEvents = ((KameApplication)inflater.getContext().getApplicationContext()).getEventsService().findAll();
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        Date nextYearDate = nextYear.getTime();
        Date today = new Date();
        List<Date> dates = Lists.newArrayList();
        for (Event event : mEvents){
            Date eventTime = event.getEvent_time();
            // Only events strictly between now and one year from now get highlighted; past events
            // can still be listed when their day is selected.
            if ((eventTime.before(nextYearDate)) && eventTime.after(today)) {
                dates.add(event.getEvent_time());
            }
        }

        mCalendar.init(today, nextYear.getTime()).
                withSelectedDate(new Date()).
                withHighlightedDates(dates);

        mEventsList.setEmptyView(mEmptyView);
        mCalendar.setOnDateSelectedListener(this);
        mEventsList.setOnItemClickListener(this);
        // Calling the listener directly fills the list for today and initialises
        // mCurrentFilteredEvents before any item can be tapped.
        onDateSelected(today);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDateSelected(Date date) {
        List<Event> eventsFromSameDay = getEventsFromSameDay(date);
        // The adapter takes its context from KameApplication.getApplication() rather than the
        // inflater, and it also receives a third argument of true.
        EventsAdapter adapter = new EventsAdapter(KameApplication.getApplication(), eventsFromSameDay, true);
        mEventsList.setAdapter(adapter);
    }

    @Override
    public void onDateUnselected(Date date) {

    }

    /**
     * Dates are compared by their yyyyMMdd form in the default time zone; with no arguments,
     * dates[0] throws.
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
     * Replaces mCurrentFilteredEvents on every call, so the list most recently built is the one
     * onItemClick indexes into.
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
    public int getMenu() {
        return R.menu.main_menu;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Uses the list's own context to build the intent, since the fragment keeps no context
        // captured in onCreateView.
        Intent eventDetailIntent = new Intent(adapterView.getContext(), EventDetailFromCalendarActivity.class);
        eventDetailIntent.putExtra("com.vellator.extras.EVENT", mCurrentFilteredEvents.get(position));
        startActivity(eventDetailIntent);
    }

    @Override
    public int getLabel() {
        return R.string.analytics_screen_calendar;
    }
}
