/*
 * Host part: stands in for the phone's contacts (authority "com.android.contacts", path "contacts"):
 * one SQLite table of contacts with their name, star, how often and when last contacted, and
 * custom ringtone. It starts empty; runs put their contacts in through ContentResolver.insert.
 */
package com.ring3.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class ContactsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
				+ " starred INTEGER NOT NULL DEFAULT 0, times_contacted INTEGER NOT NULL DEFAULT 0,"
				+ " last_time_contacted INTEGER NOT NULL DEFAULT 0, custom_ringtone TEXT)");
		return true;
	}

	@Override
	public void shutdown() {
		db.close();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		check(uri);
		Cursor cursor = db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		check(uri);
		Uri row = ContentUris.withAppendedId(uri, db.insertOrThrow("contacts", null, values));
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		check(uri);
		int count = db.update("contacts", values, selection, selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("delete is not used by the apps");
	}

	@Override
	public String getType(Uri uri) {
		check(uri);
		return "vnd.android.cursor.dir/contact";
	}

	/** Only content://com.android.contacts/contacts is served. */
	private static void check(Uri uri) {
		if (!uri.getPathSegments().equals(List.of("contacts"))) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}
}
