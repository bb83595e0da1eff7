/*
 * Displays one message from a JSON object in the message_item layout. It shows the title, content
 * and send time, an unread marker, and an icon chosen by message type. setUnreadNoteVisibility
 * lets callers toggle the marker without new data.
 */
package com.dalrerio.android.driver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrerio.android.driver.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageItem extends RelativeLayout {

    ImageView icon;
    ImageView closeButton;
    TextView title;
    TextView date;
    TextView unreadNote;
    TextView content;

    public MessageItem(Context context) {
        this(context, null);
    }

    public MessageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.message_item, this);
        icon = (ImageView) root.findViewById(R.id.icon);
        closeButton = (ImageView) root.findViewById(R.id.close);

        title = (TextView) root.findViewById(R.id.item_tiele);
        date = (TextView) root.findViewById(R.id.date);
        unreadNote = (TextView) root.findViewById(R.id.unread_note);
        content = (TextView) root.findViewById(R.id.content);
    }

    /**
     * Fields are filled in order, and the first missing key throws JSONException, which is printed
     * and ends the update. Views set before that point keep their new values, and the rest keep
     * their old ones.
     */
    public void setData(JSONObject data) {
        try {
            title.setText(data.getString("title"));
            content.setText(data.getString("content"));
            date.setText(data.getString("sendTime"));
            // Only an exact, case-sensitive "YES" counts as read; any other readTag shows the
            // unread marker.
            if (data.getString("readTag").equals("YES")) {
                unreadNote.setVisibility(View.GONE);
            } else {
                unreadNote.setVisibility(View.VISIBLE);
            }
            // A messageType other than HY, QY or SYSTEM leaves the icon as it was.
            if (data.getString("messageType").equals("HY")) {
                icon.setImageResource(R.drawable.hangye_icon);
            } else if (data.getString("messageType").equals("QY")) {
                icon.setImageResource(R.drawable.qiye_icon);
            } else if (data.getString("messageType").equals("SYSTEM")) {
                icon.setImageResource(R.drawable.sys_icon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setUnreadNoteVisibility(boolean visible) {
        if (visible) {
            unreadNote.setVisibility(View.VISIBLE);
        } else {
            unreadNote.setVisibility(View.GONE);
        }
    }
}
