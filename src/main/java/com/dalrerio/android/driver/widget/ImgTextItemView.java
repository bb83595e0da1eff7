/*
 * Builds a row from the img_text_item layout with an icon, a text and a trailing arrow. The
 * two-argument constructor applies the ImgTextItemView XML attributes for the text, icon, text
 * colour and arrow.
 */
package com.dalrerio.android.driver.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrerio.android.driver.R;

public class ImgTextItemView extends RelativeLayout {

	public ImgTextItemView(Context context) {
		super(context);
	}
	public ImgTextItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		//获取资源文件中的属性
		TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.ImgTextItemView);
		String text = types.getString(R.styleable.ImgTextItemView_itemText);
		if(text != null)
			content.setText(text);
		// -1 means no icon was given, so the layout's image stays.
		int resId = types.getResourceId(R.styleable.ImgTextItemView_itemIcon, -1);
		if(resId != -1)
			icon.setImageResource(resId);
		// The colour is always applied: without itemTextColor the text becomes #eeeeee, replacing
		// any colour set in the layout.
		int color =  types.getColor(R.styleable.ImgTextItemView_itemTextColor, Color.parseColor("#eeeeee"));
		content.setTextColor(color);
		// The arrow shows unless itemShowArrow is false, in which case GONE removes its space.
		// itemArrow below only swaps the image and never changes visibility.
		boolean showArrow = types.getBoolean(R.styleable.ImgTextItemView_itemShowArrow, true);
		if(showArrow) {
			arrow.setVisibility(View.VISIBLE);
		} else {
			arrow.setVisibility(View.GONE);
		}
		resId = types.getResourceId(R.styleable.ImgTextItemView_itemArrow, -1);
		if(resId != -1)
			arrow.setImageResource(resId);
		types.recycle();
	}

	ImageView icon; // 图标
	TextView content; // 文字
	ImageView arrow; // 箭头

	private void initViews(Context context) {
		View root = LayoutInflater.from(context).inflate(R.layout.img_text_item, this);
		icon = (ImageView) root.findViewById(R.id.icon);
		content = (TextView) root.findViewById(R.id.content);
		arrow = (ImageView) root.findViewById(R.id.arrow);
	}

}
