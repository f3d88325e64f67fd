/*
 * Renders posts in a list, with one inflated row per post reused through a view holder. A post
 * whose user equals the id stored in Preferences is pushed to the right and labelled with a fixed
 * text. Any other post is left-aligned and labelled with the sender's name.
 */
package com.vellator.kameapp.activity.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.vellator.kameapp.R;
import com.vellator.kameapp.model.Post;
import com.vellator.kameapp.util.Preferences;

import java.util.List;

public class PostsAdapter extends ArrayAdapter<Post> {

    public PostsAdapter(Context mContext, List<Post> posts) {
        // Passes -1 as the layout id, because getView inflates list_item_post itself.
        super(mContext, -1, posts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows keep their holder in the tag, so the views are looked up only once per
        // row.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_post, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        Post post = getItem(position);
        holder.message.setText(post.getMessage());
        // A post is the user's own when its user equals the id saved in Preferences.
        if (post.get_user().equals(Preferences.getString(Preferences.KEY_ID))) {
            holder.date.setText("Yo");
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.container.setLayoutParams(lp);
        } else {
            // A recycled row may still carry the right alignment of an own post
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            holder.container.setLayoutParams(lp);
            // The user data's name is used only when the user data is present and its name is not
            // the default one; otherwise the post's stored user name is shown.
            if(post.getUserData() !=null && !post.getUserData().hasDefaulName()) {
                holder.date.setText(post.getUserData().getName());
            } else {
                holder.date.setText(post.getUser_name());
            }
        }
        return convertView;
    }

    static class ViewHolder {
        @InjectView(R.id.message)
        TextView message;

        @InjectView(R.id.container)
        LinearLayout container;

        @InjectView(R.id.date)
        TextView date;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
