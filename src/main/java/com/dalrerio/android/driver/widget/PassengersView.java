/*
 * Inflates the passengers_view layout into itself; with only the two-argument constructor, it is
 * meant to be created from XML layouts.
 */
package com.dalrerio.android.driver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dalrerio.android.driver.R;

/**
 * 乘客列表布局
 */
public class PassengersView extends RelativeLayout {

	public PassengersView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.passengers_view,this);
	}


}
