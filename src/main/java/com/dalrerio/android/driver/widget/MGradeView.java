/*
 * Shows a rating as a horizontal row of five star images. initStars adds five empty stars at
 * construction, and setGrade stores a value and has updateStars redraw them. getGrade returns the
 * last value set, or -1 before any call.
 */
package com.dalrerio.android.driver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrerio.android.driver.R;

public class MGradeView extends LinearLayout {

	public MGradeView(Context context) {
		super(context);
		initStars(context);
	}

	public MGradeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initStars(context);
	}

	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;
	// 宿主传进来的评分
	private float grade = -1;
	// 本地图片资源

	private void initStars(Context context) {
		// One params object is shared by all five stars, giving each a left margin of 5 pixels.
		LayoutParams ivparams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ivparams.setMargins(5, 0, 0, 0);
		// 获得程序的本地对象

		// 为存放星星的容器创建子节点
		star1 = new ImageView(context);
		star1.setImageResource(R.drawable.star_empty);
		this.addView(star1, ivparams);
		star2 = new ImageView(context);
		star2.setImageResource(R.drawable.star_empty);
		this.addView(star2, ivparams);
		star3 = new ImageView(context);
		star3.setImageResource(R.drawable.star_empty);
		this.addView(star3, ivparams);
		star4 = new ImageView(context);
		star4.setImageResource(R.drawable.star_empty);
		this.addView(star4, ivparams);
		star5 = new ImageView(context);
		star5.setImageResource(R.drawable.star_empty);
		this.addView(star5, ivparams);
	}

	/**
	 * Each star is reset to empty, then the checks run in rising order, so a later full-star image
	 * overwrites an earlier half-star one. For 3.7, stars 1 to 3 end full, star 4 is half (3.5 ≤
	 * 3.7 < 4.0) and star 5 stays empty. Any value above 0 and below 1 gives star 1 a half star,
	 * and values of 5 or more fill all five.
	 */
	private void updateStars() {
		// A negative grade returns before the reset, so the stars keep whatever they showed
		// before.
		if (grade < 0) {
			return;
		}
		// 默认为空星
		star1.setImageResource(R.drawable.star_empty);
		star2.setImageResource(R.drawable.star_empty);
		star3.setImageResource(R.drawable.star_empty);
		star4.setImageResource(R.drawable.star_empty);
		star5.setImageResource(R.drawable.star_empty);

		// 大于0.0则星星1 半满星
		if (grade > 0.0) {
			star1.setImageResource(R.drawable.ic_star_half);
		}
		// 大于等于1.0则星星1 满星
		if (grade >= 1.0) {
			star1.setImageResource(R.drawable.star_full);
		}
		// 大于等于1.5则星星2 半满星
		if (grade >= 1.5) {
			star2.setImageResource(R.drawable.ic_star_half);
		}
		// 大于等于2.0则星星2 满星
		if (grade >= 2.0) {
			star2.setImageResource(R.drawable.star_full);
		}
		// 大于等于2.5则星星3 半满星
		if (grade >= 2.5) {
			star3.setImageResource(R.drawable.ic_star_half);
		}
		// 大于等于3.0则星星3 满星
		if (grade >= 3.0) {
			star3.setImageResource(R.drawable.star_full);
		}
		// 大于等于3.5则星星4 半满星
		if (grade >= 3.5) {
			star4.setImageResource(R.drawable.ic_star_half);
		}
		// 大于等于4.0则星星4 满星
		if (grade >= 4.0) {
			star4.setImageResource(R.drawable.star_full);
		}
		// 大于等于4.5则星星5 半满星
		if (grade >= 4.5) {
			star5.setImageResource(R.drawable.ic_star_half);
		}
		// 大于等于5.0则星星5 满星
		if (grade >= 5.0) {
			star5.setImageResource(R.drawable.star_full);
		}
	}

	/**
	 * 获得宿主传过来的评分，并用于UI 界面的刷新，显示
	 * 
	 * @param grade
	 */
	public void setGrade(float grade) {
		this.grade = grade;
		updateStars();
	}

	public float getGrade() {
		return grade;
	}

}
