/*
 * Builds a list row from the select_item layout with a left label, a right label, an image and a
 * divider line. Each of these is then overridden from the ArrowItemView XML attributes when that
 * attribute is given.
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
 * 记录项的显示，包括 左边的文字、右边的文字和图标
 *
 */
public class ArrowItemView extends RelativeLayout {

    TextView leftText;
    TextView rightText;
    ImageView arrow;
    View line;

    /**
     * initViews binds the views before any attribute is read, because every override below writes
     * into those fields.
     */
    public ArrowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        // A string that is not set keeps the layout's own text.
        TypedArray types = context.obtainStyledAttributes(attrs,
                R.styleable.ArrowItemView);
        String text = types.getString(R.styleable.ArrowItemView_arrowLeftText);
        if (text != null) {
            leftText.setText(text);
        }
        text = types.getString(R.styleable.ArrowItemView_arrowRightText);
        if (text != null) {
            rightText.setText(text);
        }
        // The divider is hidden by default, and INVISIBLE rather than GONE keeps the line's space
        // in the layout.
        boolean visible = types.getBoolean(R.styleable.ArrowItemView_arrowLineVisible, false);
        if (visible) {
            line.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.INVISIBLE);
        }
        // -1 marks an unset image and leaves the layout's own drawable in place.
        int resId = types.getResourceId(R.styleable.ArrowItemView_arrowImage, -1);
        if (resId != -1) {
            arrow.setImageResource(resId);
        }
        // Recycling hands back the attribute array, so no reads may follow this call.
        types.recycle();
    }

    private void initViews(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.select_item,
                this);
        leftText = (TextView) root.findViewById(R.id.left_text);
        rightText = (TextView) root.findViewById(R.id.right_text);
        arrow = (ImageView) root.findViewById(R.id.right_arrow);
        line = root.findViewById(R.id.line);
    }

}
