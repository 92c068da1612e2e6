/*
 * Host part: stands in for the phone around the app: an SD card that is mounted, the media store,
 * the contacts, the media player knowing how long each file plays, the microphone, and the media
 * scanner. setUp() runs inside a Robolectric test (or the start) before the app is launched.
 */
package com.ring3.host;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class Phone {
	// The providers of the last setUp, held and closed at the next one, so no open database is left
	// for the garbage collector to complain about.
	private static MediaStoreProvider media;
	private static ContactsProvider contacts;

	/**
	 * Mounts the SD card, puts the media store (in place of Robolectric's FakeMediaProvider) and the
	 * contacts in (both empty), lets MediaPlayer read each file's duration from the file, and feeds
	 * AudioRecord from the microphone, at its default level.
	 */
	public static void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (media != null) {
			media.shutdown();
			contacts.shutdown();
		}
		media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		contacts = Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		ShadowMediaPlayer.setMediaInfoProvider(Phone::mediaInfo);
		Microphone.level = Microphone.DEFAULT_LEVEL;
		ShadowAudioRecord.setSourceProvider(Microphone::source);
	}

	/**
	 * Indexes the .mp3 and .amr files of every folder under <SD card>/MagicRing into the external
	 * audio table, as the phone's media scanner would; files already there are skipped.
	 */
	public static void scanMedia() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		scan(new File(Environment.getExternalStorageDirectory(), "MagicRing"), resolver);
	}

	private static void scan(File dir, ContentResolver resolver) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				scan(file, resolver);
				continue;
			}
			String name = file.getName();
			String lower = name.toLowerCase(Locale.ROOT);
			String mime = lower.endsWith(".mp3") ? "audio/mpeg" : lower.endsWith(".amr") ? "audio/amr" : null;
			if (mime == null) {
				continue;
			}
			String path = file.getAbsolutePath();
			try (Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"},
					"_data=?", new String[] {path}, null)) {
				if (cursor.getCount() > 0) {
					continue;
				}
			}
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, path);
			values.put(MediaStore.MediaColumns.TITLE, name.substring(0, name.lastIndexOf('.')));
			values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
			values.put(MediaStore.MediaColumns.SIZE, file.length());
			values.put(MediaStore.Audio.Media.IS_MUSIC, true);
			resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		}
	}

	/** The file's own duration; a file that holds no audio fails as on a phone, with an IOException. */
	private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
		String path = ReflectionHelpers.getField(source, "dataSource");
		try {
			return new ShadowMediaPlayer.MediaInfo(MediaDuration.millis(new File(path)), 0);
		} catch (IOException e) {
			throw Phone.<RuntimeException>sneak(e);
		}
	}

	/** Throws a checked exception where the interface declares none (MediaInfoProvider.get). */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> T sneak(Throwable e) throws T {
		throw (T) e;
	}
}
