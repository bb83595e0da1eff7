/*
 * Exposes the single SQLite table user_info through a content provider, recognising two URI
 * shapes: the whole table (match code 1) and one row addressed by a numeric id (match code 2).
 * Each query, insert, update and delete call opens the database through the helper created in
 * onCreate and switches on the matcher result. Any other URI throws IllegalArgumentException. For
 * the row form, the id from the last path segment is ANDed with any selection the caller passes.
 * Insert, update and delete notify observers of the passed URI after writing.
 */
package com.dalrerio.android.driver.databases;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.vellavex.utilslibrary.utils.LogUtil;

/**
 * 供应者
 * 
 */
public class DalreRioProvider extends ContentProvider {
	/**
	 * ContentProvider的主机名
	 */
	private static String AUTHORITY = "com.dalrerio.android.driver";
	/**
	 * Bare authority URI; callers append "user_info" or "user_info/<id>" to reach the two
	 * registered paths.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	/**
	 * Unregistered URIs make match return NO_MATCH (-1), which every switch below sends to its
	 * default throw.
	 */
	public static UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	private DbOpenHelper dbHelper = null;

	static{
		uriMatcher.addURI(AUTHORITY, "user_info", 1);
		// "#" matches only a numeric segment, so "user_info/abc" gets no match and is rejected.
		uriMatcher.addURI(AUTHORITY, "user_info/#", 2);
	}


	@Override
	public boolean onCreate() {
		// The helper opens the file lazily on the first get*Database call, so the table is created
		// then rather than here; returning true reports a successful load.
		dbHelper = new DbOpenHelper(getContext(), "dalrerio.db", 1);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		String where;
		switch (uriMatcher.match(uri)) {
		case 1:
			cursor = db.query("user_info", projection, selection, selectionArgs, null, null, sortOrder);
			break;

		// Example: URI ".../user_info/7" with selection "name=?" gives "_ID=7 and (name=?)"; the
		// id is inlined, so selectionArgs bind only the caller's placeholders, and the parentheses
		// keep an OR inside the caller's selection from widening the id restriction.
		case 2:
			where = "_ID=" + ContentUris.parseId(uri);
			where += !TextUtils.isEmpty(selection) ? (" and (" + selection + ")")
					: "";
			cursor = db.query("user_info", projection, where, selectionArgs, null, null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		LogUtil.YJJOut(uri.toString());
		String mime = null;
		switch (uriMatcher.match(uri)) {
		case 1:
			// The dir type marks a multi-row result and the item type a single row, following
			// Android's cursor MIME convention.
			mime = "vnd.android.cursor.dir/user_info";
			break;
		case 2:
			mime = "vnd.android.cursor.item/user_info";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return mime;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long id = 0;
		Uri insertUri = null;
		switch (uriMatcher.match(uri)) {
		case 1:
			// db.insert returns the new row id, or -1 on failure, and that value is appended to
			// the URI unchanged.
			id = db.insert("user_info", null, values);
			insertUri = ContentUris.withAppendedId(uri, id);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		case 2:
			// The id already in the incoming URI does not choose the row; the table's
			// autoincrement key assigns a new one.
			id=db.insert("user_info", null, values);
			String strUri = uri.toString();
			getContext().getContentResolver().notifyChange(uri, null);
			// replace the trailing id segment with the new row id
			insertUri = Uri.parse(strUri.substring(0,strUri.lastIndexOf("/") + 1)+id);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return insertUri;
	}


	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int delNum = 0;
		switch (uriMatcher.match(uri)) {
		case 1:
			delNum = db.delete("user_info", selection, selectionArgs);
			break;
		case 2:
			// Same id-plus-selection clause as in query, so a caller selection can only narrow the
			// single-row delete.
			String where = "_ID=" + ContentUris.parseId(uri);
			where += !TextUtils.isEmpty(selection) ? (" and (" + selection + ")")
					: "";
			delNum = db.delete("user_info", where, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers are notified even when no row matched and delNum is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return delNum;
	}


	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int updateNum = 0;
		String where;
		switch (uriMatcher.match(uri)) {
		case 1:
			// The table form updates every row matching the caller's selection, or all rows when
			// the selection is null.
			updateNum = db.update("user_info", values, selection, selectionArgs);
			break;
		case 2:
			where = "_ID=" + ContentUris.parseId(uri);
			where += !TextUtils.isEmpty(selection) ? (" and (" + selection + ")")
					: "";
			updateNum = db.update("user_info", values, where, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return updateNum;
	}
}
