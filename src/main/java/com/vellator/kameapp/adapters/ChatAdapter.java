/*
 * Renders chat posts, choosing a sender or recipient layout by comparing each post author's id
 * with the stored user id, ignoring case. Recipient rows show the author's name in a random color
 * that mColors keeps per user id for the adapter's lifetime, so each author keeps one color on
 * every row. Every row loads a circular avatar with Picasso: a league post uses its league logo
 * appended to a fixed media host, and any other post uses KameServer's image URL for the author.
 */
package com.vellator.kameapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.Maps;
import com.vellator.kameapp.R;
import com.vellator.kameapp.config.KameServer;
import com.vellator.kameapp.model.Post;
import com.vellator.kameapp.util.CircleTransform;
import com.vellator.kameapp.util.Preferences;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class ChatAdapter extends ArrayAdapter<Post> {

    /**
     * Keyed by post.get_user(). A color is generated once per key and then reused, so redrawing a
     * row keeps its color.
     */
    HashMap<String, Integer> mColors = Maps.newHashMap();

    public ChatAdapter(Context context, List<Post> posts) {
        super(context, -1, posts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        Post post = getItem(position);

        boolean userIsSender = (post.getUserData().get_id().equalsIgnoreCase(Preferences.getUserId()));
        int layout;
        if (userIsSender) {
            layout = R.layout.item_chat_sender;
        } else {
            layout = R.layout.item_chat_recipient;
        }

        // Each call inflates a new row of the chosen layout; convertView is not read.
        View view = inflater.inflate(layout, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.text_message);
        textView.setText(post.getMessage());

        if (!userIsSender) {
            int color;
            if (mColors.get(post.get_user()) == null) {
                color = generateColor();
                mColors.put(post.get_user(), color);
            } else {
                color = mColors.get(post.get_user());
            }
            TextView senderName = (TextView) view.findViewById(R.id.name);
            senderName.setTextColor(color);

            senderName.setText(post.getUserData().getName());
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.image_user);
        String avatarURL;
        if (post.isUser_is_league()) {
            avatarURL = "http://media.chatservice.example/" + post.getLeague_logo();
        } else {
            avatarURL = KameServer.getImageURLForUserId(post.get_user());
        }
        Picasso.with(getContext())
                .load(avatarURL).transform(new CircleTransform())
                .placeholder(R.drawable.avatar_male).fit().into(imageView);

        return view;
    }

    private int generateColor() {
        Random rnd = new Random();
        // Alpha is fixed at 255, so names are fully opaque. Each channel is drawn from 0 to 255;
        // for example, channels 12, 200 and 90 give 0xFF0CC85A.
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        return color;
    }
}
