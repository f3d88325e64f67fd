/*
 * Checks EventsPreferencesDao against the JSON it keeps in Preferences under KEY_EVENTS. Events
 * are matched by id for update and removal, and findById accepts either id or _id.
 */
package com.vellator.kameapp.dao;

import static org.junit.Assert.*;

import com.vellator.kameapp.AppTest;
import com.vellator.kameapp.model.Event;
import com.vellator.kameapp.util.Preferences;

import org.junit.Test;

import java.util.Arrays;

public class EventsPreferencesDaoTest extends AppTest {

    // the events store under KEY_EVENTS: dates kept, update replaces by id or adds, remove, find by id or _id
    @Test
    public void eventsStore() {
        EventsPreferencesDao dao = new EventsPreferencesDao();
        assertTrue(dao.findAll().isEmpty());
        dao.replaceAll(Arrays.asList(parse("{id:1,_id:'c1',name:'a',event_time:'2015-06-01T18:30:00.000Z'}"), parse("{id:2,name:'b'}")));
        // Dates are stored in the server's UTC text form.
        assertTrue(Preferences.getString(Preferences.KEY_EVENTS).contains("\"2015-06-01T18:30:00.000Z\""));
        // 1433183400000 ms is 2015-06-01 18:30 UTC, so the date survives the round trip.
        assertEquals(1433183400000L, dao.findById("c1").getEvent_time().getTime());
        dao.update(parse("{id:1,_id:'c1',name:'a2'}"));
        dao.update(parse("{id:3,name:'c'}"));
        // Removal matches id 2; the differing name is ignored.
        dao.remove(parse("{id:2,name:'x'}"));
        String names = "";
        // A new DAO reads back from Preferences, so the updates were persisted.
        for (Event e : new EventsPreferencesDao().findAll()) {
            names += e.getName();
        }
        assertEquals("a2c", names);
        // id "1" finds the same event that _id "c1" found.
        assertEquals("a2", dao.findById("1").getName());
        assertNull(dao.findById("2"));
    }
}
