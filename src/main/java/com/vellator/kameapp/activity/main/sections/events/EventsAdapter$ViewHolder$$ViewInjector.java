/*
 * Binds the six row views of an events list item into an EventsAdapter.ViewHolder and clears them
 * again. inject looks each view up by id in the given source, casts it to TextView or ImageView
 * and stores it in the holder's field, while reset sets every one of those fields back to null.
 */
package com.vellator.kameapp.activity.main.sections.events;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellator.kameapp.R;

public class EventsAdapter$ViewHolder$$ViewInjector<T extends EventsAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the row, so every layout inflated for an
    // event row must contain all six ids.
    view = (View) finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) finder.castView(view, R.id.name, "field 'name'");
    // The attendees field is bound to the answers id; the quoted text names the field and only
    // appears in failure messages.
    view = (View) finder.findRequiredView(source, R.id.answers, "field 'attendees'");
    target.attendees = (TextView) finder.castView(view, R.id.answers, "field 'attendees'");
    view = (View) finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = (TextView) finder.castView(view, R.id.date, "field 'date'");
    view = (View) finder.findRequiredView(source, R.id.event_creator, "field 'creatorEvent'");
    target.creatorEvent = (TextView) finder.castView(view, R.id.event_creator, "field 'creatorEvent'");
    view = (View) finder.findRequiredView(source, R.id.sport_logo, "field 'sportLogo'");
    target.sportLogo = (ImageView) finder.castView(view, R.id.sport_logo, "field 'sportLogo'");
    view = (View) finder.findRequiredView(source, R.id.status, "field 'statusImage'");
    target.statusImage = (ImageView) finder.castView(view, R.id.status, "field 'statusImage'");
  }

  @Override public void reset(T target) {
    target.name = null;
    target.attendees = null;
    target.date = null;
    target.creatorEvent = null;
    target.sportLogo = null;
    target.statusImage = null;
  }
}
