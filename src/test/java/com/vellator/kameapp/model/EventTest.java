package com.vellator.kameapp.model;

import static org.junit.Assert.*;

import com.vellator.kameapp.AppTest;
import com.vellator.kameapp.util.Preferences;

import org.junit.Test;

public class EventTest extends AppTest {

    // past or upcoming, my answer by phone with or without country code, owner, counts by status, badge flag
    @Test
    public void eventRules() {
        Preferences.putString(Preferences.KEY_PHONE, "600111222");
        Preferences.putString(Preferences.KEY_ID, "me");
        // Both the owner's phone "+34 600 111 222" and my invitation "34600111222" match the
        // stored 600111222 once the country code and spacing are set aside.
        Event past = parse("{event_time:'2001-01-01T00:00:00.000Z',ownerUser:{_id:'x',phone:'+34 600 111 222'},invitationsObjects:["
                + "{phone:'34600111222',status:3,hidden:true},{phone:'611',status:2},{phone:'622',status:1},{phone:'633',status:2}]}");
        assertTrue(past.isPastEvent());
        // The owner matched only by phone (its _id is x), and the status still follows my
        // invitation's 3, DECLINED.
        assertEquals(Status.DECLINED, past.getRealStatus());
        assertTrue(past.ownerIsLocalUser());
        assertTrue(past.getInvitationForPhoneNumber("+34600111222").isHidden());
        assertEquals(2, past.getCountInvitationsConfirmed());
        assertEquals(1, past.getCountInvitationsDeclined());
        assertEquals(1, past.getCountInvitationsPending());
        // Filtering keeps list order: 611 first, then 633.
        assertEquals("633", past.getInvitationsForStatus(2).get(1).getPhone());
        assertFalse(past.shouldShowNewsBadge());
        Event mine = parse("{event_time:'2099-01-01T00:00:00.000Z',ownerUser:{_id:'me'},updatedEvent:true}");
        assertFalse(mine.isPastEvent());
        // Owning the event by _id gives ACCEPTED without any invitation.
        assertEquals(Status.ACCEPTED, mine.getRealStatus());
        assertTrue(mine.shouldShowNewsBadge());
        // Without event_time the event is not past; the invitation's 600111000 differs from my
        // phone, so my status is PENDING.
        Event other = parse("{ownerUser:{_id:'x',phone:'699'},invitationsObjects:[{phone:'600111000',status:2}]}");
        assertFalse(other.isPastEvent());
        assertFalse(other.ownerIsLocalUser());
        assertEquals(Status.PENDING, other.getRealStatus());
    }
}
