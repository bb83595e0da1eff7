/*
 * Shows one line of text with an optional action button, both inflated from bankinfo_view. Callers
 * set the text, and the button's label, click listener and visibility.
 */
package com.dalrerio.android.driver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrerio.android.driver.R;

public class BankInfoView extends RelativeLayout {

	public BankInfoView(Context context) {
		this(context, null);
	}

	public BankInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View bankInfoView = inflater.inflate(R.layout.bankinfo_view, this);
		bindViews(bankInfoView);
	}

	TextView content;
	TextView changeButton;

	private void bindViews(View root) {
		content = (TextView) root.findViewById(R.id.content);
		changeButton = (TextView) root.findViewById(R.id.btn_change);
	}

	public void setContent(String c) {
		content.setText(c);
	}

	public String getContent() {
		return content.getText().toString();
	}

	/**
	 * Overloads View.setVisibility(int) but toggles only the change button, leaving the view
	 * itself as it is. Passing false uses GONE, so the button gives up its space.
	 */
	public void setVisibility(boolean option) {
		if (option) {
			changeButton.setVisibility(View.VISIBLE);
		} else {
			changeButton.setVisibility(View.GONE);
		}
	}

	public void setButton(String t, OnClickListener l) {
		changeButton.setText(t);
		changeButton.setOnClickListener(l);
	}
}
