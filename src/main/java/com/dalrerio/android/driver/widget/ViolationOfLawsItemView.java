/*
 * Shows one line of a violations summary, with a label text and a number text filled from the
 * violation_of_laws_item_view layout. Its setters change both texts and the number's color.
 */
package com.dalrerio.android.driver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrerio.android.driver.R;

public class ViolationOfLawsItemView extends RelativeLayout{
	TextView projectText;
	TextView numberText;
	/**
	 * Delegates with null attributes; the layout is inflated the same way either way.
	 */
	public ViolationOfLawsItemView(Context context) {
		this(context,null);
	}
	public ViolationOfLawsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	private void initViews (Context ctx){
		View view = LayoutInflater.from(ctx).inflate(R.layout.violation_of_laws_item_view, this);
		projectText=(TextView)view.findViewById(R.id.project);
		numberText=(TextView)view.findViewById(R.id.number);
	}
	public void setProject(String project){
		projectText.setText(project);
	}
	public void setNumber(String number){
		numberText.setText(number);
	}
	/**
	 * color is a packed ARGB value, as from Color.parseColor, not a color resource id.
	 */
	public void setNumberColor(int color){
		numberText.setTextColor(color);
	}
}
