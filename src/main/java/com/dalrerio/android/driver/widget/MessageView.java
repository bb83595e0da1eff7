/*
 * Shows a message entry from the message_view layout with an icon, a title, content and an
 * unread-count badge. The XML attributes set the first three. At runtime, setMesUnread updates the
 * badge and setBackground changes the inner layout's background.
 */
package com.dalrerio.android.driver.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrerio.android.driver.R;

/**
 * 消息项的显示，包括图标、标题、内容和未读数
 *
 */
public class MessageView extends RelativeLayout {

    public MessageView(Context context) {
        this(context, null);
    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        //获取属性
        TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.MessageView);

        int resId = types.getResourceId(R.styleable.MessageView_mesIcon, -1);
        if (resId != -1) {
            icon.setImageResource(resId);
        }
        String text = types.getString(R.styleable.MessageView_mesTitle);
        if (text != null) {
            // The local text shadows the title field, hence this.text.
            this.text.setText(text);
        }
        text = types.getString(R.styleable.MessageView_mesContent);
        if (text != null) {
            content.setText(text);
        }

        types.recycle();
    }

    ImageView icon;

    TextView text;

    TextView content;

    TextView unread;

    RelativeLayout layout;

    private void initViews(Context context) {
        View root = LayoutInflater.from(context)
                .inflate(R.layout.message_view, this);
        icon = (ImageView) root.findViewById(R.id.mes_icon);
        text = (TextView) root.findViewById(R.id.mes_text);
        content = (TextView) root.findViewById(R.id.mes_cont);
        unread = (TextView) root.findViewById(R.id.mes_unread);
        layout = (RelativeLayout)root.findViewById(R.id.mes_layout);
    }

    /**
     * Overloads the View background setters with a resource id, and applies it to the inner
     * mes_layout rather than to this view.
     */
    public void setBackground(int resId) {
        layout.setBackgroundResource(resId);
    }

    /**
     * 设置未读消息数，消息数大于9条显示9+
     * @param number
     */
    public void setMesUnread(int number) {
        // Counts from 1 to 9 show as the number, so 5 gives "5" and 12 gives "9+". Zero or a
        // negative count hides the badge with INVISIBLE, so its space stays.
        if (number > 0) {
            unread.setVisibility(View.VISIBLE);
            if (number > 9) {
                unread.setText("9+");
            } else
                unread.setText(number + "");
        } else {
            unread.setVisibility(View.INVISIBLE);
        }
    }

}
