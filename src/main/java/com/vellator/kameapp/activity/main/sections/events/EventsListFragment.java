/*
 * Shows the user's events in upcoming and past sections and lets a long press hide, clone or
 * delete an event. refreshEvents binds the events cached by the events service, then asks the
 * server for the list, caches it and binds again. setEventToEventsAdapter drops events the user
 * has hidden, sorts them and builds a new EventsAdapter each time. mEvents is the list behind that
 * adapter, so row positions from clicks index straight into it, and every successful server action
 * ends in a reload.
 */
package com.vellator.kameapp.activity.main.sections.events;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.vellator.kameapp.Events.UpdateName;
import com.vellator.kameapp.Fragments.DatePickerFragment;
import com.vellator.kameapp.KameApplication;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.BaseActivity;
import com.vellator.kameapp.activity.create.event.CreateEventActivity_Generated;
import com.vellator.kameapp.activity.create.event.TimePickerFragment;
import com.vellator.kameapp.activity.detail.EventDetailActivity;
import com.vellator.kameapp.activity.main.MenuFragment;
import com.vellator.kameapp.model.Event;
import com.vellator.kameapp.model.Invitation;
import com.vellator.kameapp.net.param.CreateEventAuthParam;
import com.vellator.kameapp.util.Preferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class EventsListFragment extends Fragment implements AdapterView.OnItemClickListener, MenuFragment{

    private EventsAdapter mEventsAdapter;
    private Gson gson;
    private StickyListHeadersListView mListView;
    /**
     * After a bind this is the filtered, sorted list the adapter holds, so a row position is also
     * an index here.
     */
    private List<Event> mEvents;
	ImageView addEventImage;
	boolean longClick = false;
	
    public EventsListFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // refreshEvents needs mListView, which onCreateView has set by now; it runs again in
        // onResume, so the first display loads twice.
        refreshEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_events_fragments, container, false);

        // This view replaces the list while the adapter has no rows, and offers the same create
        // action as the add image.
        View empty = view.findViewById(R.id.empty_event);

        Button button = (Button) empty.findViewById(R.id.empty_create_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventsListFragment.this.getActivity(), CreateEventActivity_Generated.class);
                EventsListFragment.this.startActivity(intent);
            }
        });
        mListView = (StickyListHeadersListView) view.findViewById(R.id.list);
        // Short taps open the detail screen; long presses open the action menu.
        mListView.setOnItemClickListener(this);

        //Add longClick Listener
        LongItemClick listener = new LongItemClick();
        mListView.setOnItemLongClickListener(listener);
        mListView.setEmptyView(empty);
        
        addEventImage = (ImageView) view.findViewById(R.id.add_event);
        addEventImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), CreateEventActivity_Generated.class);
                startActivity(intent);
				
			}
		});
        return view;
    }
    
    private void refreshEvents() {
        final KameApplication kameApplication = KameApplication.getApplication();
        if (kameApplication != null) {
            // The cached list is bound only when the stored events preference is non-empty, so
            // events can show before the network answers.
            String events_data = Preferences.getString(Preferences.KEY_EVENTS);
            if (!Strings.isNullOrEmpty(events_data)) {
                mEvents = kameApplication.getEventsService().findAll();                
                setEventToEventsAdapter();
            }

            // The host must be a BaseActivity; the indicator turned on here is turned off in both
            // callbacks.
            final BaseActivity activity = (BaseActivity) getActivity();
            activity.setSupportProgressBarIndeterminateVisibility(true);
            kameApplication.getKameService().getEvents(new Callback<List<Event>>() {
                @Override
                public void success(List<Event> events, Response response) {
                    mEvents = events;
                    // The cache gets the full server list; hidden events are removed only from the
                    // copy that setEventToEventsAdapter binds.
                    kameApplication.getEventsService().replaceAll(mEvents);
                    setEventToEventsAdapter();
                    activity.setSupportProgressBarIndeterminateVisibility(false);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.e("RETROFIT", retrofitError.toString());
                    activity.setSupportProgressBarIndeterminateVisibility(false);
                }
            });
        }
    }

    private void setEventToEventsAdapter() {
        KameApplication kameApplication = KameApplication.getApplication();
        // Null until the cache or the server has supplied a list; until then nothing is bound.
        if (mEvents != null) {
            // getNotHiddenEvents returns a new list, so the sorts below do not reorder the list
            // held by the events service or the callback.
            mEvents = getNotHiddenEvents();
            Collections.sort(mEvents, new Comparator<Event>() {
                @Override
                public int compare(Event event1, Event event2) {
                    // Later times sort first; for example 20:00 comes before 18:00. Equal times
                    // compare equal.
                    return event2.getEvent_time().compareTo(event1.getEvent_time());
                }
            });
            mEventsAdapter = new EventsAdapter(kameApplication, mEvents);
            // ArrayAdapter sorts the list it was given, which is mEvents. This moves past events
            // below upcoming ones so each header id forms one contiguous section and positions
            // still match mEvents. Upcoming events run soonest first; past ones keep the
            // latest-first order above.
            mEventsAdapter.sort(new Comparator<Event>() {
				@Override
				public int compare(Event lhs, Event rhs) {
					if (lhs.isPastEvent() != rhs.isPastEvent()) {
						return lhs.isPastEvent() ? 1 : -1;
					}
					// Example: upcoming events at 20:00 and 18:00 end up 18:00 then 20:00. Two
					// past events compare as 0, and because ArrayAdapter sorts with
					// Collections.sort, which is stable, they keep the order from the first sort.
					return lhs.isPastEvent() ? 0 : lhs.getEvent_time().compareTo(rhs.getEvent_time());
				}
			});
            mListView.setAdapter(mEventsAdapter);
        }
    }

    private ArrayList<Event> getNotHiddenEvents() {
        return Lists.newArrayList(Iterables.filter(mEvents, new Predicate<Event>() {
            @Override
            public boolean apply(Event event) {
                // The user's own invitation is found by the phone stored in preferences; events
                // with no such invitation are kept.
                Invitation invitation = event.getInvitationForPhoneNumber(Preferences.getString(Preferences.KEY_PHONE));
                return invitation == null || !invitation.isHidden();
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded each time the fragment returns to the foreground.
        refreshEvents();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Relies on mEvents matching the adapter's order; the event goes to the detail screen as a
        // parcelable extra.
        Event event = mEvents.get(i);

        Intent intent = new Intent(getActivity(), EventDetailActivity.class);
        intent.putExtra("com.vellator.extras.EVENT", event);
        startActivity(intent);
    }

    @Override
    public int getMenu() {
        return R.menu.landing;
    }

    @Override
    public int getLabel() {
        return R.string.analytics_screen_event_list;
    }


    private void cloneEventAtRow(final int rowTaped){

		// Cloning works on a copy of the event at this row, so the shown event keeps its
		// invitations and time. The copy's invitations are cleared and its time is overwritten
		// before it is sent as a new event.
		Parcel parcel = Parcel.obtain();
		// Writing and reading back through a Parcel gives a separate Event; the position must be
		// reset to 0 before reading, and the parcel is recycled once the copy exists.
		mEvents.get(rowTaped).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		final Event event = Event.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		event.setInvitationsObjects(null);

		DatePickerFragment dateFragment = new DatePickerFragment();
		Bundle bundle = new Bundle();
		// Passes the current time in milliseconds as the minimum date argument.
		bundle.putLong("com.vellator.extras.MIN_DATE", new Date().getTime());
		dateFragment.setArguments(bundle);
		// Choosing a date opens the time picker; choosing a time sets the copy's event time and
		// sends it to the server. Year, month and day reach the inner listener through the final
		// parameters.
		dateFragment.setListener(new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {

                // monthOfYear is zero-based as DatePicker reports it, which is also what
                // Calendar.set expects.
                Log.d("DATE", String.format("%d/%d/%d", dayOfMonth, monthOfYear, year));


                TimePickerFragment timePickerFragment = new TimePickerFragment();
                timePickerFragment.show(getActivity().getSupportFragmentManager(), "timePicker");

                timePickerFragment.setListener(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        // set replaces year through minute only, so seconds and milliseconds stay
                        // those of the current moment; picking 18:30 gives 18:30 plus the current
                        // seconds.
                        Calendar cal = Calendar.getInstance();
                        cal.set(year, monthOfYear, dayOfMonth, hourOfDay, minute);
                        Date date = cal.getTime();


                        event.setEvent_time(date);

                        final BaseActivity activity = (BaseActivity) getActivity();
                        activity.setSupportProgressBarIndeterminateVisibility(true);

                        KameApplication app = activity.getKameApplication();

                        // On success the list reloads and an UpdateName event is posted on the
                        // shared bus; on failure a toast reports the error. The indicator is
                        // cleared in both.
                        app.getKameService().createEvent(new CreateEventAuthParam(event), new Callback<Object>() {
                            @Override
                            public void success(Object o, Response response) {
                                refreshEvents();
                                activity.setSupportProgressBarIndeterminateVisibility(false);
                                
                                BaseActivity.bus.post(new UpdateName());
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                activity.setSupportProgressBarIndeterminateVisibility(false);
                                Toast.makeText(activity, R.string.error_while_creating, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });

            }
        });
		dateFragment.show(getActivity().getSupportFragmentManager(), "datePicker");	
    }
    
    /**
     * Asks the server to change the event's visibility by id; the reload that follows drops it
     * once the user's invitation comes back hidden. Failure only clears the indicator.
     */
    private void hideEventAtRow(final int rowTaped){
		final Event event = mEvents.get(rowTaped);
        final BaseActivity activity = (BaseActivity) getActivity();
        activity.setSupportProgressBarIndeterminateVisibility(true);
        KameApplication app = activity.getKameApplication();

        app.getKameService().updateEventVisbility(String.valueOf(event.getId()), new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                refreshEvents();
                activity.setSupportProgressBarIndeterminateVisibility(false);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                activity.setSupportProgressBarIndeterminateVisibility(false);
            }
        });	
    }
    
    
    /**
     * On success the event is dropped from mEvents and from the events service cache before
     * refreshEvents, so the cached pass does not bind it again while the network request runs.
     */
    private void deleteEventOnRow(final int rowTaped){
		final Event event = mEvents.get(rowTaped);
        final BaseActivity activity = (BaseActivity) getActivity();
        activity.setProgressBarIndeterminateVisibility(true);
        
        activity.getKameService().deleteEvent(
        		event.getId().toString(), 
        		new Callback<Object>(){
					@Override
					public void success(Object object, Response response){
						activity.setProgressBarIndeterminateVisibility(false);
						mEvents.remove(event);
						activity.getKameApplication().getEventsService().remove(event);
						refreshEvents();
						BaseActivity.bus.post(new UpdateName());
					}
					@Override
					public void failure(RetrofitError retrofitError) {
						activity.setProgressBarIndeterminateVisibility(false);
						Toast.makeText(activity, "No se ha podido eliminar el evento", Toast.LENGTH_LONG).show();
					}
				});

    }
    
    /**
     * Builds the action menu for a long-pressed row. Options map by index: 0 hide, 1 clone, 2
     * delete, and delete is offered only for upcoming events the local user owns, so index 2 never
     * arrives otherwise.
     */
    private class LongItemClick implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View arg1,	final int rowTaped, long id) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			alertDialog.setTitle(R.string.select_action);
			
			Event event = mEvents.get(rowTaped);
			final boolean showDeleteOption = 
					event.ownerIsLocalUser() && !event.isPastEvent(); 
			
			CharSequence[] options;
			
			if (showDeleteOption) {
				options = new CharSequence[] {
						getString(R.string.hide),
						getString(R.string.clone),
						getString(R.string.delete)};
			} else {
				options = new CharSequence[] {
						getString(R.string.hide),
						getString(R.string.clone)
					};
			}
				
			alertDialog.setItems(options,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int rowClicked) {
					switch (rowClicked) {
					case 0:
						hideEventAtRow(rowTaped);
						break;
					case 1:
						cloneEventAtRow(rowTaped);
						break;
					case 2:
						deleteEventOnRow(rowTaped);
						break;
					default:
						break;
					}
				}
			});
			AlertDialog dialog = alertDialog.create();
			dialog.setOwnerActivity(getActivity());
			dialog.show();
			// Returning true marks the long press as handled, so the normal item click does not
			// also fire.
			return true;
		}
    }
    
}
