/*
 * Shows the status of one event: a large status icon and a matching sentence. It also has a change
 * button that notifies the host activity through OnFragmentInteractionListener. For league events
 * that are not yet past, a defer button opens an email chooser with a deferral request addressed
 * to the league owners. The event arrives through the arguments bundle built by newInstance and is
 * read in onCreate, before onCreateView uses it. The host activity must implement the listener, or
 * onAttach throws.
 */
package com.vellator.kameapp.activity.detail;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellator.kameapp.R;
import com.vellator.kameapp.model.Event;
import com.vellator.kameapp.model.Status;
import com.vellator.kameapp.util.UtilityDate;

public class AttendeeResultFragment extends Fragment {

   private static final String EVENT_PARAM = "event1";

   protected Button mButton;
   protected Button mDeferEventButton;
   private Event mEvent;
   private OnFragmentInteractionListener mListener;

   /**
    * Passing the event through arguments, rather than a constructor, lets it survive fragment
    * recreation, since the framework restores arguments.
    */
   public static AttendeeResultFragment newInstance(final Event event) {
      final AttendeeResultFragment fragment = new AttendeeResultFragment();
      final Bundle args = new Bundle();
      args.putParcelable(EVENT_PARAM, event);
      fragment.setArguments(args);
      return fragment;
   }

   public AttendeeResultFragment() {
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (getArguments() != null) {
         mEvent = getArguments().getParcelable(EVENT_PARAM);
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
      final View view = inflater.inflate(R.layout.fragment_attendee_result, container, false);
      // With no event, the bare layout is returned with no listeners. mButton then stays null, and
      // setVisibilityChangeButton does nothing.
      if (mEvent != null) {
         final TextView textView = (TextView) view.findViewById(R.id.statusEventText);
         final ImageView imageView = (ImageView) view.findViewById(R.id.statusEvent);
         final int imageId = mEvent.getRealStatus().getBigResource();
         imageView.setImageDrawable(getResources().getDrawable(imageId));
         String textStatus;
         
         // Three cases: ACCEPTED and DECLINED get their own text, and every other status falls to
         // the past-event text.
         if (mEvent.getRealStatus() == Status.ACCEPTED) {
            textStatus = getResources().getString(R.string.attend_to_event); 
         } else if (mEvent.getRealStatus() == Status.DECLINED) {
            textStatus = getResources().getString(R.string.wont_attend_to_event);
         } else {
            textStatus = getString(R.string.past_dont_attend_to_event);
         }
         textView.setText(textStatus);

         mButton = (Button) view.findViewById(R.id.changeButton);
         mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The listener is cleared in onDetach, so a click arriving after detachment is
               // ignored.
               if (mListener != null) {
                  mListener.onChangedButtonClick();
               }
            }
         });

         mDeferEventButton = (Button) view.findViewById(R.id.deferButton);

         // The defer button is shown only for events that belong to a league and are not past.
         // Otherwise it keeps whatever visibility the layout gives it.
         if (mEvent.getLeague() != null && !mEvent.isPastEvent()) {
            mDeferEventButton.setVisibility(View.VISIBLE);

            mDeferEventButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  // Each part of the message comes from a string resource. The event's name, team
                  // name, and event time (as time and as date, through UtilityDate) are filled
                  // into those templates.
                  String subject = String
                        .format(getResources().getString(R.string.deferral_request),
                              mEvent.getName());
                  String team = String.format(getResources().getString(R.string.team),
                        mEvent.getTeam().getName());
                  String hourComplete = new UtilityDate().withTime().format(
                        mEvent.getEvent_time());
                  String hour = String.format(getResources().getString(R.string.hourEvent),
                        hourComplete);
                  String dayComplete = new UtilityDate().withOnlyDate()
                        .format(mEvent.getEvent_time());
                  String day = String.format(getResources().getString(R.string.day), dayComplete);
                  String causes = String.format(getResources().getString(R.string.causes));
                  String footer = String
                        .format(getResources()
                              .getString(
                                    R.string.no_changes_done_until_official_confirmation_has_been_received));

                  // All league owner addresses are joined into one string, used both in the mailto
                  // URI and as the recipient extra.
                  String ownerEmail = emailsArrayToString(mEvent.getLeague().getOwnerEmails());

                  Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri
                        .parse("mailto:" + ownerEmail));

                  emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                  emailIntent.putExtra(Intent.EXTRA_EMAIL, ownerEmail);
                  // Html.fromHtml turns the br tags into line breaks and italicises the footer.
                  // The body order is: subject, team, hour, day, causes, footer.
                  emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<br/>" + subject + "<br/><br/>"
                                                               + team + "<br/>" + hour + "<br/>" + day
                                                               + "<br/><br/>" + causes 
                                                               + "<br/><br/><i>" + footer + "</i><br/>"));
                  // If starting the chooser throws, the trace is printed and the user sees
                  // nothing.
                  try {
                     startActivity(Intent
                           .createChooser(emailIntent, "Send mail..."));
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

               }
            });
         }
      }
      return view;
   }

   /**
    * Joins addresses with ", ", so {"a@x", "b@y"} becomes "a@x, b@y". Element 0 is read before the
    * loop, so a one-element array is returned unchanged.
    */
   private String emailsArrayToString(String[] emailArrays) {
      StringBuilder emailsArrayString = new StringBuilder();
      emailsArrayString.append(emailArrays[0]);
      for (int i = 1; i < emailArrays.length; i++) {
         emailsArrayString.append(", ");
         emailsArrayString.append(emailArrays[i]);
      }
      return emailsArrayString.toString();
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      // Failing the cast is rethrown with the activity's name, so a host that doesn't implement
      // the listener fails at attach time.
      try {
         mListener = (OnFragmentInteractionListener) activity;
      } catch (ClassCastException e) {
         throw new ClassCastException(activity.toString()
                        + " must implement OnFragmentInteractionListener");
      }
   }

   @Override
   public void onDetach() {
      super.onDetach();
      mListener = null;
   }

   /**
    * INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
    */
   public void setVisibilityChangeButton(boolean condition) {
      if (mButton != null) {
         mButton.setVisibility(condition ? View.VISIBLE : View.INVISIBLE);
      }
   }

   public interface OnFragmentInteractionListener {
      public void onChangedButtonClick();
   }
}
