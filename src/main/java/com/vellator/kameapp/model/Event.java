package com.vellator.kameapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Strings;
import com.vellator.kameapp.util.PhoneUtils;
import com.vellator.kameapp.util.Preferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An event, as the server sends it and as it travels between screens as a Parcelable.
 *
 * JSON fields (Gson maps them by these names; dates go through CustomDateTypeAdapter):
 *   id                int, the event's number (event_id of answers and posts, {id} of the paths)
 *   _id               String, names the chat channel "public-" + _id
 *   name              String
 *   sport_id          int, a Sport id (0: unknown sport)
 *   sport_name        String
 *   event_time        date
 *   place             String, as typed
 *   place_address     String, from the map pick
 *   lat, lng          double (0 when no place was picked on the map)
 *   invited_limited   int, the participant limit (0: no limit)
 *   invited_people    [InvitedPeople] (name, phone, isFromFacebook, fb_id): who is invited, as sent
 *   invitationsObjects [Invitation] (phone, invitationName, imageId, status, hidden): one per
 *                     invited phone, with its Status id
 *   ownerUser         User (_id, name, phone)
 *   league            {ownerEmails: [String], logoURL: String}, only for league events
 *   team              {name: String}, only for league events
 *   newEvent, newChatMessages, updatedEvent
 *                     booleans, for the user who asks: the event is new to them, its chat has
 *                     posts they have not read, it changed since they saw it
 */
public class Event implements Parcelable {

	public static final Creator<Event> CREATOR = new Creator<Event>() {
		@Override
		public Event createFromParcel(Parcel source) {
			return new Event(source);
		}

		@Override
		public Event[] newArray(int size) {
			return new Event[size];
		}
	};
	private Integer id;
	private String _id;
	private String name;
	private int sport_id;
	private String sport_name;
	private Date event_time;
	private String place;
	private String place_address;
	private double lat;
	private double lng;
	private int invited_limited;
	private List<InvitedPeople> invited_people = new ArrayList<InvitedPeople>();
	private List<Invitation> invitationsObjects = new ArrayList<Invitation>();
	private User ownerUser;
	private League league;
	private Team team;
	private boolean newEvent;
	private boolean newChatMessages;
	private boolean updatedEvent;

	public Event() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them.
	 */
	private Event(Parcel in) {
		this.id = (Integer) in.readValue(Integer.class.getClassLoader());
		this._id = in.readString();
		this.name = in.readString();
		this.sport_id = in.readInt();
		this.sport_name = in.readString();
		long tmpEvent_time = in.readLong();
		this.event_time = tmpEvent_time == -1 ? null : new Date(tmpEvent_time);
		this.place = in.readString();
		this.place_address = in.readString();
		this.lat = in.readDouble();
		this.lng = in.readDouble();
		this.invited_limited = in.readInt();
		this.invited_people = in.createTypedArrayList(InvitedPeople.CREATOR);
		this.invitationsObjects = in.createTypedArrayList(Invitation.CREATOR);
		this.ownerUser = in.readParcelable(User.class.getClassLoader());
		this.league = in.readParcelable(League.class.getClassLoader());
		this.team = in.readParcelable(Team.class.getClassLoader());
		this.newEvent = in.readByte() != 0;
		this.newChatMessages = in.readByte() != 0;
		this.updatedEvent = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(this.id);
		dest.writeString(this._id);
		dest.writeString(this.name);
		dest.writeInt(this.sport_id);
		dest.writeString(this.sport_name);
		// A null date is written as -1.
		dest.writeLong(this.event_time != null ? this.event_time.getTime() : -1);
		dest.writeString(this.place);
		dest.writeString(this.place_address);
		dest.writeDouble(this.lat);
		dest.writeDouble(this.lng);
		dest.writeInt(this.invited_limited);
		dest.writeTypedList(this.invited_people);
		dest.writeTypedList(this.invitationsObjects);
		dest.writeParcelable(this.ownerUser, flags);
		dest.writeParcelable(this.league, flags);
		dest.writeParcelable(this.team, flags);
		dest.writeByte(this.newEvent ? (byte) 1 : (byte) 0);
		dest.writeByte(this.newChatMessages ? (byte) 1 : (byte) 0);
		dest.writeByte(this.updatedEvent ? (byte) 1 : (byte) 0);
	}

	/**
	 * The local user's answer: the status of the invitation of the stored phone. Without one, the
	 * owner counts as accepted and anyone else as pending.
	 */
	public Status getRealStatus() {
		Invitation invitation = getInvitationForPhoneNumber(Preferences.getString(Preferences.KEY_PHONE));
		Status status = invitation != null ? Status.fromId(invitation.getStatus()) : null;
		if (status != null) {
			return status;
		}
		return ownerIsLocalUser() ? Status.ACCEPTED : Status.PENDING;
	}

	/**
	 * True once the event's time has passed.
	 */
	public boolean isPastEvent() {
		return event_time != null && event_time.before(new Date());
	}

	public int getCountInvitationsConfirmed() {
		return getInvitationsForStatus(Status.ACCEPTED.getId()).size();
	}

	public int getCountInvitationsDeclined() {
		return getInvitationsForStatus(Status.DECLINED.getId()).size();
	}

	public int getCountInvitationsPending() {
		return getInvitationsForStatus(Status.PENDING.getId()).size();
	}

	/**
	 * The invitations whose status has this Status id, in the server's order.
	 */
	public List<Invitation> getInvitationsForStatus(int status) {
		List<Invitation> result = new ArrayList<Invitation>();
		if (invitationsObjects != null) {
			for (Invitation invitation : invitationsObjects) {
				if (invitation.getStatus() == status) {
					result.add(invitation);
				}
			}
		}
		return result;
	}

	/**
	 * How many invitees said they will go.
	 */
	public int getAcceptedAttendees() {
		return getCountInvitationsConfirmed();
	}

	/**
	 * The owner's name, or the owner's phone when the name is the default one.
	 */
	public String getOwnerValidName() {
		if (ownerUser == null) {
			return "";
		}
		return ownerUser.hasDefaulName() ? ownerUser.getPhone() : ownerUser.getName();
	}

	/**
	 * The invitation of this phone, or null. Numbers match on their digits, with or without the
	 * country code: "+34 600 111 222" matches "600111222".
	 */
	public Invitation getInvitationForPhoneNumber(String phone) {
		if (invitationsObjects != null) {
			for (Invitation invitation : invitationsObjects) {
				if (samePhone(invitation.getPhone(), phone)) {
					return invitation;
				}
			}
		}
		return null;
	}

	/**
	 * True when the stored user id or phone is the owner's.
	 */
	public boolean ownerIsLocalUser() {
		if (ownerUser == null) {
			return false;
		}
		String userId = Preferences.getUserId();
		return (userId != null && userId.equals(ownerUser.get_id()))
				|| samePhone(ownerUser.getPhone(), Preferences.getString(Preferences.KEY_PHONE));
	}

	public boolean isNewEvent() {
		return newEvent;
	}

	public boolean hasNewChatMessages() {
		return newChatMessages;
	}

	public boolean isUpdatedEvent() {
		return updatedEvent;
	}

	/**
	 * Counted in the dashboard's events badge: new, with unread chat posts, or updated.
	 */
	public boolean shouldShowNewsBadge() {
		return isNewEvent() || hasNewChatMessages() || isUpdatedEvent();
	}

	private static boolean samePhone(String a, String b) {
		if (Strings.isNullOrEmpty(a) || Strings.isNullOrEmpty(b)) {
			return false;
		}
		String digitsA = PhoneUtils.cleanPhoneNumber(a);
		String digitsB = PhoneUtils.cleanPhoneNumber(b);
		if (digitsA.isEmpty() || digitsB.isEmpty()) {
			return false;
		}
		return digitsA.endsWith(digitsB) || digitsB.endsWith(digitsA);
	}

	public Integer getId() {
		return id;
	}

	public String get_id() {
		return _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSport_id() {
		return sport_id;
	}

	public void setSport_id(int sport_id) {
		this.sport_id = sport_id;
	}

	public void setSport_name(String sport_name) {
		this.sport_name = sport_name;
	}

	public Date getEvent_time() {
		return event_time;
	}

	public void setEvent_time(Date event_time) {
		this.event_time = event_time;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getPlace_address() {
		return place_address;
	}

	public void setPlace_address(String place_address) {
		this.place_address = place_address;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public int getInvited_limited() {
		return invited_limited;
	}

	public void setInvited_limited(int invited_limited) {
		this.invited_limited = invited_limited;
	}

	public List<InvitedPeople> getInvited_people() {
		return invited_people;
	}

	public void setInvited_people(List<InvitedPeople> invited_people) {
		this.invited_people = invited_people;
	}

	public List<Invitation> getInvitationsObjects() {
		return invitationsObjects;
	}

	public void setInvitationsObjects(List<Invitation> invitationsObjects) {
		this.invitationsObjects = invitationsObjects;
	}

	public User getOwnerUser() {
		return ownerUser;
	}

	public League getLeague() {
		return league;
	}

	public Team getTeam() {
		return team;
	}

	/**
	 * The league an event belongs to: its owners' e-mails (deferral requests go to them) and its
	 * logo's URL (shown on its news).
	 */
	public static class League implements Parcelable {

		public static final Creator<League> CREATOR = new Creator<League>() {
			@Override
			public League createFromParcel(Parcel source) {
				return new League(source);
			}

			@Override
			public League[] newArray(int size) {
				return new League[size];
			}
		};
		private String[] ownerEmails;
		private String logoURL;

		public League() {
		}

		private League(Parcel in) {
			this.ownerEmails = in.createStringArray();
			this.logoURL = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeStringArray(this.ownerEmails);
			dest.writeString(this.logoURL);
		}

		public String[] getOwnerEmails() {
			return ownerEmails;
		}

		public String getLogoURL() {
			return logoURL;
		}
	}

	/**
	 * The league team the event is for.
	 */
	public static class Team implements Parcelable {

		public static final Creator<Team> CREATOR = new Creator<Team>() {
			@Override
			public Team createFromParcel(Parcel source) {
				return new Team(source);
			}

			@Override
			public Team[] newArray(int size) {
				return new Team[size];
			}
		};
		private String name;

		public Team() {
		}

		private Team(Parcel in) {
			this.name = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.name);
		}

		public String getName() {
			return name;
		}
	}
}
