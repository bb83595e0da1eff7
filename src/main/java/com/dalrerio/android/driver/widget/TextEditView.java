/*
 * Shows a label on the left and a text input on the right, with an optional icon that is hidden by
 * default. The label, the hint, the icon image and its visibility come from the TextEditView XML
 * attributes when the view is built. The public methods then read or set the input text, restrict
 * input, and attach a click listener to the icon.
 */
package com.dalrerio.android.driver.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrerio.android.driver.R;

/**
 * 左边文字，右边输入框布局
 */
public class TextEditView extends RelativeLayout {

	/**
	 * With null attributes, obtainStyledAttributes gives default values, so the label and hint
	 * stay as in the layout and the icon is hidden.
	 */
	public TextEditView(Context context) {
		this(context, null);
	}

	EditText contentEdit;
	TextView nameText;
	ImageView iconView;

	public TextEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The views are looked up first, because every attribute read below writes into them.
		initViews(context);
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TextEditView);
		// The local nameText hides the field, so the field is reached through this.
		String nameText = attributes.getString(R.styleable.TextEditView_editName);
		if (nameText != null) {
			this.nameText.setText(nameText);
		}
		
		String hintString =  attributes.getString(R.styleable.TextEditView_editHint);
		if (hintString!= null) {
			this.contentEdit.setHint(hintString);
		}
		int iconRes = attributes.getResourceId(R.styleable.TextEditView_editIcon, -1);
		if (iconRes != -1) {
			this.iconView.setImageResource(iconRes);
		}
		// The icon shows only when editIconVisible is true; when the attribute is missing it
		// defaults to false and the icon is GONE.
		boolean iconVisible = attributes.getBoolean(R.styleable.TextEditView_editIconVisible, false);
		if (iconVisible) {
			this.iconView.setVisibility(VISIBLE);
		}else{
			this.iconView.setVisibility(View.GONE);
		}
		attributes.recycle();
	}

	private void initViews(Context ctx) {
		View view = LayoutInflater.from(ctx).inflate(R.layout.text_edit_view, this);
		nameText = (TextView) view.findViewById(R.id.name);
		contentEdit = (EditText) view.findViewById(R.id.content);
		iconView = (ImageView) view.findViewById(R.id.icon);
	}

	/**
	 * 获取输入框内容的方法
	 * 
	 * @return 输入框内容
	 */
	public String getContent() {
		// Returns the current input as a String, which is "" when the field is empty.
		return contentEdit.getText().toString();
	}

	/**
	 * 输入框是否可编辑
	 * 
	 * @param enable
	 */
	@Override
	public void setEnabled(boolean enable) {
		// Only the input is enabled or disabled. super is not called, so this layout's own enabled
		// state stays as it was.
		contentEdit.setEnabled(enable);
	}

	/**
	 * 设定输入框默认的文字
	 * 
	 * @param text
	 */
	public void setContent(String text) {
		contentEdit.setText(text);
	}

	/**
	 * 设置输入框为电话号码输入类型
	 */
	public void setNumericInput() {
		// TYPE_CLASS_PHONE brings up the phone keypad, which offers digits and dial symbols.
		contentEdit.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	/**
	 * 设置输入最大长度
	 * 
	 * @param maxLength 最大长度
	 */
	public void setMaxLength(int maxLength) {
		// setFilters replaces any earlier filters. For example, a value of 11 stops the input at
		// 11 characters.
		contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	public void setIconOnClickListener(OnClickListener listener) {
		// The icon is GONE unless editIconVisible was set, and a GONE icon cannot receive taps.
		iconView.setOnClickListener(listener);
	}
}
