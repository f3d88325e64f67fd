/*
 * Adapts a list of Push items to list rows. For each position, getView inflates a new row and
 * wraps it in a ViewHolder that finds the icon, message and date views. It then assigns the item
 * and calls fillData to fill those views. The row count and the items come from the list passed to
 * the constructor, not from the ArrayAdapter's own storage, so the caller can change that list in
 * place and call notifyDataSetChanged to redraw.
 */
package com.vellator.kameapp.activity.main.sections.news;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellator.kameapp.R;
import com.vellator.kameapp.model.Push;
import com.vellator.kameapp.util.UtilityDate;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyNewsFeedRecyclerViewAdapter extends ArrayAdapter<MyNewsFeedRecyclerViewAdapter.ViewHolder> {

    /**
     * This is the caller's own list instance, kept by reference, so changes made outside show up
     * on the next refresh.
     */
    private final List<Push> mValues;

    public MyNewsFeedRecyclerViewAdapter(Context context, int resource, List<Push> items) {
        super(context, resource);
        mValues = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so every call inflates and binds a brand-new row.
        ViewHolder newsHolder = createViewHolder(parent);
        newsHolder.mItem = mValues.get(position);
        newsHolder.fillData();
        return newsHolder.mView;
    }

    @Override
    public int getCount() {
        // Overridden because super was constructed without items; without this override the
        // ArrayAdapter would report zero rows.
        return mValues.size();
    }

    public ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_newsfeed, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mLeagueImageView;
        public final TextView mNewsLabel;
        public final TextView mNewsDate;
        public Push mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mLeagueImageView = (ImageView) view.findViewById(R.id.league_icon);
            mNewsLabel = (TextView) view.findViewById(R.id.message);
            mNewsDate = (TextView) view.findViewById(R.id.message_date);
        }

        /**
         * Also sets the date text. The league logo is used only when the league, its URL and a
         * non-empty URL all exist; otherwise the bundled app logo loads, both fitted and
         * center-cropped. With no creation date, the date view keeps whatever the layout defines.
         */
        public void setImageOfLeague() {
            String urlImage = null;
            if (mItem.getLeague() != null && mItem.getLeague().getLogoURL() != null) {
                urlImage = mItem.getLeague().getLogoURL();
            }

            if (mItem.getCreation_date() != null) {
                mNewsDate.setText(new UtilityDate().withDate().withTime().format(mItem.getCreation_date()));
            }

            final Picasso picasso = Picasso.with(mLeagueImageView.getContext());

            if (urlImage != null && !urlImage.isEmpty()) {
                picasso.load(urlImage).fit().centerCrop().into(mLeagueImageView);
            } else {
                picasso.load(R.drawable.logo_kame_without_title).fit().centerCrop().into(mLeagueImageView);
            }
        }

        public void fillData() {
            // Without a bound item, the row keeps its layout defaults.
            if (mItem != null) {
                setImageOfLeague();
                mNewsLabel.setText(mItem.getMessage());
            }
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
