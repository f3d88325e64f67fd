/*
 * Tests the events calendar in two places: the dashboard section of MainActivity, fed by an event
 * created on the backend, and EventsCalendarActivity, fed from events written straight into the
 * KEY_EVENTS preference. A day cell is found by scrolling CalendarPickerView to now plus some
 * hours and walking the view tree for the matching month title and day number. The cell's drawable
 * state then shows whether it is highlighted. Clicking a day fills the events list, and clicking a
 * row starts EventDetailFromCalendarActivity with that event.
 */
package com.vellator.kameapp.activity.calendar;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.common.primitives.Ints;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.MonthView;
import com.vellator.kameapp.AppTest;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.detail.EventDetailFromCalendarActivity;
import com.vellator.kameapp.activity.main.MainActivity;
import com.vellator.kameapp.util.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CalendarTest extends AppTest {

    // the dashboard's calendar highlights an event's day; picking it lists the event; tap opens it
    @Test
    public void calendarSection() throws Exception {
        String me = signIn();
        signIn();
        // The event lies 50 hours ahead; the same offset is passed to day below so both land on
        // the same date.
        create("Cal" + me, 50, me);
        as(me);
        MainActivity main = open(null);
        // The dashboard draws from the KEY_EVENTS cache. String.valueOf turns a still-missing
        // value into "null", so contains is safe to call before the first fetch.
        waitFor(() -> String.valueOf(Preferences.getString(Preferences.KEY_EVENTS)).contains("Cal" + me));
        dashboard(main, R.id.calendar);
        waitFor(() -> main.findViewById(R.id.calendar) != null);
        CalendarCellView day = day(main.findViewById(R.id.calendar), 50);
        assertTrue(Ints.contains(day.getDrawableState(), R.attr.tsquare_state_highlighted));
        day.performClick();
        ListView list = main.findViewById(R.id.events);
        waitFor(() -> texts(list).contains("Cal" + me));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = started(EventDetailFromCalendarActivity.class.getName());
        EventDetailFromCalendarActivity d = Robolectric.buildActivity(EventDetailFromCalendarActivity.class, open).setup().get();
        assertEquals("Cal" + me, text(d, R.id.event_name));
    }

    // the calendar screen highlights only the coming year's events; a day lists its own
    @Test
    public void calendarScreen() throws Exception {
        // Offsets are in hours: one day past, 30 hours, 400 days and 80 hours ahead. Each cached
        // event's id is its offset, which keeps the ids distinct.
        Preferences.putString(Preferences.KEY_EVENTS, "[" + cached("Ayer", -24) + "," + cached("Pronto", 30)
                + "," + cached("Lejos", 24 * 400) + "," + cached("Otro", 80) + "]");
        EventsCalendarActivity a = Robolectric.buildActivity(EventsCalendarActivity.class).setup().get();
        assertTrue(Ints.contains(day(a.findViewById(R.id.calendar), 30).getDrawableState(), R.attr.tsquare_state_highlighted));
        // No event falls 55 hours ahead, so that day must not be highlighted.
        assertFalse(Ints.contains(day(a.findViewById(R.id.calendar), 55).getDrawableState(), R.attr.tsquare_state_highlighted));
        day(a.findViewById(R.id.calendar), 80).performClick();
        ListView list = a.findViewById(R.id.events);
        // Only "Otro" falls on the day 80 hours ahead, so the list shows exactly one row.
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(texts(list).contains("Otro"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The started intent carries the picked Event as a Parcelable under the EVENT extra.
        assertEquals("Otro", ((com.vellator.kameapp.model.Event) started(EventDetailFromCalendarActivity.class.getName()).getParcelableExtra("com.vellator.extras.EVENT")).getName());
    }

    /**
     * Builds one lenient JSON event whose event_time is now plus hours, written in UTC with
     * milliseconds and a Z suffix.
     */
    private static String cached(String name, int hours) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The long constant keeps the product from overflowing int. For "Lejos", 9600 hours times
        // 3,600,000 is 34,560,000,000 ms, beyond int range.
        return "{id:" + hours + ",name:'" + name + "',sport_id:2,ownerUser:{phone:'1'},event_time:'"
                + f.format(new Date(System.currentTimeMillis() + hours * 3600000L)) + "'}";
    }

    /** Scrolls the calendar to the day of now plus these hours; that day's cell. */
    private static CalendarCellView day(CalendarPickerView calendar, int hours) throws Exception {
        // Uses the same hour-to-millisecond step as cached, so a given offset always points at the
        // same event's day.
        Date date = new Date(System.currentTimeMillis() + hours * 3600000L);
        calendar.scrollToDate(date);
        // Scrolling settles asynchronously, so the test polls until the month holding the date is
        // laid out.
        waitFor(() -> cell(calendar, date) != null);
        return cell(calendar, date);
    }

    private static CalendarCellView cell(View v, Date date) {
        // A MonthView whose texts do not start with this date's "MMMM yyyy" title is skipped. This
        // stops a same-numbered day in another month from matching.
        if (v instanceof MonthView && !texts(v).startsWith(new SimpleDateFormat("MMMM yyyy").format(date) + "|")) {
            return null;
        }
        // isCurrentMonth excludes the neighbouring months' days that fill the edges of a month
        // grid.
        if (v instanceof CalendarCellView && ((CalendarCellView) v).isCurrentMonth()
                && ((CalendarCellView) v).getDayOfMonthTextView().getText().toString().equals(new SimpleDateFormat("d").format(date))) {
            return (CalendarCellView) v;
        }
        // The search is depth-first and returns the first matching cell.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CalendarCellView c = cell(((ViewGroup) v).getChildAt(i), date);
            if (c != null) {
                return c;
            }
        }
        return null;
    }
}
