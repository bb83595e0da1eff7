/*
 * Wraps one private preferences file, "yy_Preferences", to read and write long, String and int
 * values by key. Each setter takes a fresh editor from initEditor and commits it synchronously
 * before returning.
 */
package com.vellavex.utilslibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	final String preferencesName = "yy_Preferences";

	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;

	public SharedPreferencesUtil(Context ct) {
		sharedPreferences = ct.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
	}

	public long getLongContent(String key){
		// A missing key reads as 0.
		return sharedPreferences.getLong(key, 0);
	}

	public void setLongContent(String key,long value){
		initEditor();
		editor.putLong(key,value);
		editor.commit();
	}

	public String getStringContent(String key) {
		return sharedPreferences.getString(key, "");
	}

	public void setStringContent(String key,String value){
		initEditor();
		editor.putString(key, value);
		editor.commit();
	}

	public int getIntContent(String key){
		// A missing key reads as -100 rather than 0.
		return sharedPreferences.getInt(key, -100);
	}

	public void setIntContent(String key,int value){
		initEditor();
		editor.putInt(key,value);
		editor.commit();
	}

	/**
	 * Throws a NullPointerException with a message if the preferences were never obtained.
	 * Otherwise it replaces the editor field with a new editor for the write that follows.
	 */
	private void initEditor() {
		if (sharedPreferences == null) {
			throw new NullPointerException("sharedPreferences not init.");
		} else {
			editor = sharedPreferences.edit();
		}
	}
}
