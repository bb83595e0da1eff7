/*
 * Creates the local database file for the provider and defines the user_info table with an
 * autoincrement _id key the first time the file is opened; passing a null cursor factory gives
 * default cursors.
 */
package com.dalrerio.android.driver.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vellavex.utilslibrary.utils.LogUtil;

public class DbOpenHelper extends SQLiteOpenHelper {

    public DbOpenHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		
		LogUtil.YJJOut("DBOpenHelper create table !");
		
		db.execSQL("create table user_info(_id INTEGER PRIMARY KEY autoincrement,"
				+ "name varchar(20),"
				+ "title varchar(20)," 
				+ "phone varchar(20)," 
				+ "pwd varchar(1000),"
				+ "sex boolean);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
