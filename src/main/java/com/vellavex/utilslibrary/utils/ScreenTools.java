/*
 * Reads the display metrics from the given context's resources to report the screen size in pixels
 * or dp and the density dpi, and to convert values between dp and px.
 */
package com.vellavex.utilslibrary.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenTools {
	
	public static int GetIntScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	public static int GetIntScreenHeight(Context context){
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	
	/**
	* 获取以 dp 为单位的屏幕宽度
	*/ 
	public static int GetDPScreenWidth(Context context) {
	DisplayMetrics dm = context.getResources().getDisplayMetrics();
	float scale = context.getResources().getDisplayMetrics().density;
	// Dividing pixels by density converts them to dp, and adding 0.5 before the int cast rounds to
	// the nearest dp; for example, 1080 px at density 3.0 gives 360.5, which truncates to 360.
	return (int) (dm.widthPixels/ scale + 0.5f);
	} 

	public static int GetDPScreenHeight(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dm.heightPixels/ scale + 0.5f);
	}
	
	public static int GetDensityDpi(Context context){
		return context.getResources().getDisplayMetrics().densityDpi;
	}
	
	public static float dip2px(Context context, float dipValue) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The 0.5 is added so that a caller who casts the result to int gets it rounded; for
		// example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0.
		return dipValue * dm.density + 0.5f;
	}
	
	public static float px2dip(Context context,float pxValue) {  
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
	    return pxValue / dm.density + 0.5f;  
	}  
}
