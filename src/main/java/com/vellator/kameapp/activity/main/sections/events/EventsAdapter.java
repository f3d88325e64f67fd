/*
 * Turns a list of events into list rows and sticky section headers. getView picks one of four row
 * layouts from the short-view flag and whether the event is past, fills it through a ViewHolder,
 * and greys out past events. getItemViewType and getHeaderId both split rows into upcoming (0) and
 * past (1). The adapter holds the caller's list itself, so the caller's sort order decides row
 * positions and how headers group.
 */
package com.vellator.kameapp.activity.main.sections.events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.vellator.kameapp.KameApplication;
import com.vellator.kameapp.R;
import com.vellator.kameapp.model.Event;
import com.vellator.kameapp.model.InvitedPeople;
import com.vellator.kameapp.model.Sport;
import com.vellator.kameapp.model.Status;
import com.vellator.kameapp.util.UtilityDate;

import java.text.SimpleDateFormat;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class EventsAdapter extends ArrayAdapter<Event> implements StickyListHeadersAdapter {
    /**
     * When true, the compact layouts are used and the date part is left out of the row's time
     * text.
     */
    private boolean mShortView;
    private final Context mContext;
    private final List<Event> mEvents;
    /**
     * Set the first time a row with sport id 0 is bound, so the update toast appears at most once
     * per adapter instance.
     */
    private boolean mUpdateToastShown;
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    public EventsAdapter(Context context, List<Event> events, boolean shortView) {
        super(context, R.layout.list_item_event, events);
        this.mContext = context;
        this.mEvents = events;
        this.mShortView = shortView;
    }

    public EventsAdapter(Context context, List<Event> events) {
        this(context, events, false);
    }

    @SuppressWarnings("deprecation")
	@Override
    public View getView(int position, View view, ViewGroup parent) {
    	// Reuses the holder stored in the view's tag. The layout is chosen when a new row is
    	// inflated; getItemViewType keeps past and upcoming rows apart when rows are recycled.
    	ViewHolder holder;
    	Event event = mEvents.get(position);
    	if (view != null) {
			holder = (ViewHolder) view.getTag();
		} else {
        	// Example: with short view on and a past event the row uses
        	// list_item_event_little_past; with it off and an upcoming event, list_item_event.
        	int layout;
            if (mShortView) {
                if (event.isPastEvent()) {
                    layout = R.layout.list_item_event_little_past;
                } else {
                    layout = R.layout.list_item_event_little;
                }
            } else {
                if (event.isPastEvent()) {
                    layout = R.layout.list_item_event_past;
                } else {
                    layout = R.layout.list_item_event;
                }
            }
            view = LayoutInflater.from(mContext).inflate(layout, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }


        int sport_id = event.getSport_id();

        Status status = event.getRealStatus();
        
        // Rows with sport id 0 are hidden and show a toast instead, once per adapter.
        view.setVisibility(sport_id != 0 ? View.VISIBLE : View.INVISIBLE);
        if (sport_id != 0) {
            holder.name.setText(event.getName());
            // Two-digit padding: 5 accepted attendees show as 05, while 123 shows as 123.
            holder.attendees.setText(String.format("%02d", event.getAcceptedAttendees()));

            // The time part is always formatted; the date part is added only for the full view.
            UtilityDate dateUtility = new UtilityDate().withTime();
            if (!mShortView) {
                dateUtility.withDate();
            }

            holder.date.setText(dateUtility.format(event.getEvent_time()));
            // Prefers the name of a known contact matched on the owner's phone; with no phone, no
            // matching contact or a contact without a name, it falls back to getOwnerValidName.
            if (event.getOwnerUser().getPhone() != null){
                InvitedPeople contactPeople = KameApplication.getApplication().getInvitedPeopleForPhoneNumber(event.getOwnerUser().getPhone());
                if (contactPeople != null) {
                    if (contactPeople.getName() != null) {
                        holder.creatorEvent.setText(String.format(mContext.getString(R.string.event_created_by), contactPeople.getName()));
                    }else{
                        holder.creatorEvent.setText(String.format(mContext.getString(R.string.event_created_by), event.getOwnerValidName()));
                    }
                }else{
                    holder.creatorEvent.setText(String.format(mContext.getString(R.string.event_created_by), event.getOwnerValidName()));
                }
            }else {
                holder.creatorEvent.setText(String.format(mContext.getString(R.string.event_created_by), event.getOwnerValidName()));
            }
            // getImageForId maps the sport id to a drawable resource id for the logo.
            holder.sportLogo.setImageDrawable(getContext().getResources().getDrawable(Sport.getImageForId(sport_id)));

            // Status badge: new event, new chat messages or updates
            TextView status_event = (TextView) view.findViewById(R.id.statusEvent);
            // Not every row layout has this view, so it is looked up each time and skipped when
            // absent. New outranks chat messages, which outrank updates; with none, the badge is
            // hidden but keeps its space.
            if (status_event != null){
                status_event.setVisibility(View.VISIBLE);
                if(event.isNewEvent()) {
                    status_event.setText(R.string.new_badge);
                    status_event.setBackgroundColor(mContext.getResources().getColor(R.color.scarlet));
                }else if (event.hasNewChatMessages()){
                    status_event.setText(R.string.action_chat);
                    status_event.setBackgroundColor(mContext.getResources().getColor(R.color.robins_egg_blue));
                } else if (event.isUpdatedEvent()){
                    status_event.setText(R.string.updates);
                    status_event.setBackgroundColor(mContext.getResources().getColor(R.color.robins_egg_blue));
                }else{
                    status_event.setVisibility(View.INVISIBLE);
                }
            }

            // Past events get the grey status icon and a grey tint on the sport logo; upcoming
            // ones get the coloured icon and any tint cleared.
            if(status != null && holder.statusImage != null) {
                if(event.isPastEvent()){

                    holder.statusImage.setImageDrawable(mContext.getResources().getDrawable(status.getGreyResource()));
                    holder.sportLogo.setColorFilter(mContext.getResources().getColor(R.color.dove_gray));
                } else {
                    holder.statusImage.setImageDrawable(mContext.getResources().getDrawable(status.getResource()));
                    holder.sportLogo.clearColorFilter();
                }
            }



        } else if (!mUpdateToastShown) {
            mUpdateToastShown = true;
            Toast.makeText(this.getContext(), "Actualiza la app para poder ver todos los eventos", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching the 0 and 1 returned by getItemViewType.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The list hands back recycled views only of the same type, so a view inflated with a past
        // layout is never reused for an upcoming event; getView relies on this when it picks the
        // layout only on inflation.
        return mEvents.get(position).isPastEvent() ? 1 : 0;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        // A new header is inflated on every call; the passed view is not reused.
        view = LayoutInflater.from(mContext).inflate(R.layout.header_section_event, viewGroup, false);
        TextView textView = (TextView) view.findViewById(R.id.headerTextView);
        if (getHeaderId(i) == 0) {
            textView.setText(mContext.getResources().getText(R.string.next_events));
        } else {
            textView.setText(mContext.getResources().getText(R.string.past_events));
        }
        return view;
    }

    @Override
    public long getHeaderId(int i) {
        // Headers group consecutive rows with equal ids, so there is one upcoming and one past
        // section only when every upcoming event comes before every past one.
        Event event = mEvents.get(i);
        return event.isPastEvent() ? 1 : 0;
    }

    /**
     * Keeps one row's views so getView fills them without searching the layout again; the injector
     * assigns these fields directly, which needs them to be non-private.
     */
    static class ViewHolder {
        @InjectView(R.id.name) TextView name;
        @InjectView(R.id.answers) TextView attendees;
        @InjectView(R.id.date) TextView date;
        @InjectView(R.id.event_creator) TextView creatorEvent;
        @InjectView(R.id.sport_logo) ImageView sportLogo;
        @InjectView(R.id.status) ImageView statusImage;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
