/*
 * Shows one traffic violation record as a list row. setData copies the record's JSON fields into
 * the text views in a fixed order: time, place, offence, fine with a 元 suffix, score with a 分
 * suffix, and handling status. The status text also picks the color of the last view. A missing
 * string key ends the copying at that point.
 */
package com.dalrerio.android.driver.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrerio.android.driver.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 违章记录 列表上的每个item 的布局
 *
 */
public class ViolatonOfLawsListItemView extends RelativeLayout{
	TextView dateText;
	TextView roadText;
	TextView projectText;
	TextView moneyText;
	TextView scoreText;
	TextView operateText;

	public ViolatonOfLawsListItemView(Context context) {
		this(context,null);
	}
	public ViolatonOfLawsListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	private void initViews (Context ctx){
		View view = LayoutInflater.from(ctx).inflate(R.layout.violation_of_laws_list_item_view, this);
		dateText=(TextView)view.findViewById(R.id.date);
		roadText=(TextView)view.findViewById(R.id.road);
		projectText=(TextView)view.findViewById(R.id.project);
		moneyText=(TextView)view.findViewById(R.id.money);
		scoreText=(TextView)view.findViewById(R.id.fen);
		operateText =(TextView)view.findViewById(R.id.caozuo);
	}
	/**
	 * getString throws JSONException for a missing key, so the fields before it are already
	 * written when the copying stops.
	 */
	public void setData(JSONObject jsonObject){
		try {
			//违章时间
			dateText.setText(jsonObject.getString("illegalityTime"));
			//违章地点
			roadText.setText(jsonObject.getString("illegalityPosition"));
			//违章内容
			projectText.setText(jsonObject.getString("illegalityBehaviour"));
			//罚款
			moneyText.setText(jsonObject.getString("deductAmount")+"元");
			//罚分
			double score = jsonObject.optDouble("deductScore", 0);
			// The score is truncated toward zero: "3.0" shows 3分 and "2.5" shows 2分; an empty or
			// non-numeric score shows 0分.
			scoreText.setText((int)score+"分");
			// handleStatus is required; if it is missing, the jump to the catch skips both the
			// text and the color, so the last view keeps its previous contents.
			String op = jsonObject.getString("handleStatus");
			//操作
			operateText.setText(op);
			// Only an exact match of "未处理" gets the first color; any other status, including an
			// empty string, gets the second.
			if (op.equals("未处理")) {
				operateText.setTextColor(Color.parseColor("#ff4343"));
			}else {
				operateText.setTextColor(Color.parseColor("#4fd46b"));
			}
		} catch (JSONException e) {
			// After a failure, the views written before the missing key hold the new record and
			// the rest keep what they showed before, which matters when the row is reused.
			e.printStackTrace();
		}
	}
}
