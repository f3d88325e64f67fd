/*
 * Checks CustomDateTypeAdapter in both directions, including null and a rejected format, and
 * UtilityDate's three display forms for one local date.
 */
package com.vellator.kameapp.net;

import static org.junit.Assert.*;

import com.google.gson.JsonParseException;
import com.vellator.kameapp.AppTest;
import com.vellator.kameapp.util.UtilityDate;

import org.junit.Test;

import java.util.Date;
import java.util.GregorianCalendar;

public class DatesTest extends AppTest {

    // the server's dates both ways (UTC, milliseconds, null), and the app's display forms
    @Test
    public void dateFormats() throws Exception {
        CustomDateTypeAdapter adapter = new CustomDateTypeAdapter();
        Date date = adapter.fromJson("\"2015-06-01T18:30:00.000Z\"");
        // 1433183400000 ms is 2015-06-01 18:30 UTC, and writing it back gives the same text.
        assertEquals(1433183400000L, date.getTime());
        assertEquals("\"2015-06-01T18:30:00.000Z\"", adapter.toJson(new Date(1433183400000L)));
        assertNull(adapter.fromJson("null"));
        assertEquals("null", adapter.toJson(null));
        try {
            // Any other date text fails with JsonParseException rather than returning null.
            adapter.fromJson("\"01/06/2015 18:30\"");
            fail();
        } catch (JsonParseException expected) {
        }
        // GregorianCalendar months count from zero, so 5 is June; the time is in the default time
        // zone.
        Date local = new GregorianCalendar(2015, 5, 1, 8, 5).getTime();
        assertEquals("Monday 01 June 2015 08:05", new UtilityDate().withDate().withTime().format(local));
        assertEquals("08:05", new UtilityDate(local).withTime().format());
        assertEquals("01/06/2015", new UtilityDate().withOnlyDate().format(local));
    }
}
