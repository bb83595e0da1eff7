/*
 * Builds one row of a settings screen from set_item_view. The icon and the two texts can be set
 * from the SetItemView XML attributes, and each one that is absent keeps the layout's own value.
 * setContent later replaces the second text.
 */
package com.dalrerio.android.driver.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrerio.android.driver.R;

/**
 * 设置页面主布局组件
 */
public class SetItemView extends LinearLayout {
    TextView phoneText;
    TextView rangeText;
    RelativeLayout layout;
    ImageView icon;

    public SetItemView(Context context) {
        this(context, null);
    }

    public SetItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout here, so the view returned is this row
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.set_item_view, this);
        bindViews(view);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SetItemView);
        // -1 stands for an icon attribute that is not set, which keeps whatever image the layout
        // defines.
        int iconRes = attributes.getResourceId(R.styleable.SetItemView_setIcon, -1);
        if (iconRes != -1){
            icon.setImageResource(iconRes);
        }

        // getString returns null when the attribute is absent. The local name hides the field, so
        // the field is reached through this.
        String phoneText = attributes.getString(R.styleable.SetItemView_setPhoneText);
        if (phoneText != null){
            this.phoneText.setText(phoneText);
        }

        String rangeText = attributes.getString(R.styleable.SetItemView_setRangeText);
        if (rangeText!=null){
            this.rangeText.setText(rangeText);
        }
        // The TypedArray is recycled only after every read, since it must not be used once
        // recycled.
        attributes.recycle();

    }

    private void bindViews(View view) {
        phoneText = (TextView) view.findViewById(R.id.phoneChange);
        rangeText = (TextView) view.findViewById(R.id.rangetext);
        layout = (RelativeLayout) view.findViewById(R.id.set_layout);
        icon = (ImageView) view.findViewById(R.id.img_icon);
    }

    /**
     * This writes the same view that the setRangeText attribute fills, replacing any XML value.
     */
    public void setContent(String content) {
        rangeText.setText(content);
    }
}
