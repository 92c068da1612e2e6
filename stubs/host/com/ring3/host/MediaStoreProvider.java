/*
 * Host part: stands in for the phone's media store (authority "media"): its audio files
 * (content://media/<volume>/audio/media), in SQLite. Both volumes reach the one table of files: here
 * getContentUriForPath gives the internal volume for the SD card's files, which a phone keeps on the
 * external one.
 */
package com.ring3.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
	private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
			+ " _size INTEGER, mime_type TEXT, is_ringtone INTEGER, is_alarm INTEGER, is_notification INTEGER,"
			+ " is_music INTEGER";
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (" + COLUMNS + ")");
		return true;
	}

	@Override
	public void shutdown() {
		db.close();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = db.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (isRow(uri)) {
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		long id = db.insertOrThrow(table(uri), null, values);
		Uri row = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("update is not used by the apps");
	}

	/** A row's type is its mime_type; the table's is the directory of audio. */
	@Override
	public String getType(Uri uri) {
		if (!isRow(uri)) {
			table(uri);
			return "vnd.android.cursor.dir/audio";
		}
		try (Cursor cursor = query(uri, new String[] {"mime_type"}, null, null, null)) {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}

	/** The table of content://media/<volume>/audio/media[/<id>]. */
	private static String table(Uri uri) {
		List<String> path = uri.getPathSegments();
		if (path.size() < 3 || path.size() > 4 || !path.get(1).equals("audio") || !path.get(2).equals("media")
				|| !(path.get(0).equals("internal") || path.get(0).equals("external"))) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return "audio";
	}

	private static boolean isRow(Uri uri) {
		return uri.getPathSegments().size() == 4;
	}

	/** The selection, narrowed to the row's _id when the URI names one. */
	private static String where(Uri uri, String selection) {
		if (!isRow(uri)) {
			return selection;
		}
		return selection == null ? "_id=?" : "(" + selection + ") AND _id=?";
	}

	/** The selection's arguments, and the row's _id last when the URI names one. */
	private static String[] args(Uri uri, String[] selectionArgs) {
		if (!isRow(uri)) {
			return selectionArgs;
		}
		List<String> args = new ArrayList<>();
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		args.add(uri.getLastPathSegment());
		return args.toArray(new String[0]);
	}
}
