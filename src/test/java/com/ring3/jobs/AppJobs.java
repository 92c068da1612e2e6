/*
 * Drives an app under Robolectric as a person and the phone would, through its splash, ring list,
 * set-as popup, contact chooser, recorder and PCM test screen. Before each test, phone() sets up
 * the fake phone, resolves the ring folder on external storage and starts collecting every
 * MediaPlayer the app creates. Tests fill the folder and contacts with the ring, amr and contact
 * helpers, then open the list through listController, which launches the splash, idles past its
 * delay and starts the activity it names. They then tap views and assert on rows, content-resolver
 * rows, started intents and shadow state. The three pcmTest methods carry no @Test; subclasses
 * call them.
 */
package com.ring3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TorleBex.R;
import com.google.ads.AdView;
import com.ring3.host.HostRunner;
import com.ring3.host.Microphone;
import com.ring3.host.Phone;
import com.ring3.util.OtherUtil;
import com.ring3.util.RingInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The jobs of shared/JOBS.md, run in each app through its own classes, from its launcher or the
 * screen the job starts on; each app's JobsTest runs them.
 */
@RunWith(HostRunner.class)
public abstract class AppJobs {
	/**
	 * The contacts table that contact() inserts into and that J5 searches for the custom_ringtone
	 * it expects the chooser to write.
	 */
	private static final Uri CONTACTS = Uri.parse("content://com.android.contacts/contacts");

	/**
	 * The application under test, fetched again before every test.
	 */
	protected Application app;
	/**
	 * <external storage>/MagicRing/<package>, the same path RingUtil.getSubFolder builds once
	 * setSubFolder has been given the package name. The helpers write rings here, and tests check
	 * what the app left behind.
	 */
	protected File ringDir;
	/**
	 * Every player the app has made, in creation order. It is copy-on-write so tests can stream
	 * over it while another thread adds a player.
	 */
	private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();

	@Before
	public void phone() {
		Phone.setUp();
		app = RuntimeEnvironment.getApplication();
		ringDir = new File(Environment.getExternalStorageDirectory(), "MagicRing/" + app.getPackageName());
		// Collecting each player as it is created lets the playback tests find the one that is
		// playing, and check that the stopped ones reached END.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	// J1
	@Test
	public void startInstallsTheBundledRingsThenOpensTheList() throws Exception {
		// The splash swallows Back: onKeyDown returns true, and the activity keeps running until
		// its one-second delay has passed on the main looper.
		ActivityController<? extends Activity> splash = controller(launcher()).setup();
		assertTrue(splash.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(splash.get().isFinishing());
		idle(1000);
		assertTrue(splash.get().isFinishing());
		// Each bundled asset must land in the ring folder with the same length as the APK asset it
		// came from.
		for (String asset : new String[] {"sample_ring.mp3", "list_icon_mp3.png", "list_icon_amr.png"}) {
			assertEquals(asset, bytes(app.getAssets().open(asset)).length, new File(ringDir, asset).length());
		}
		// Only the mp3 becomes a row; the two icon files installed beside it are not listed.
		Activity list = launch(next());
		assertEquals(1, rows(list).getCount());
		assertEquals("sample_ring.mp3", text(row(list, 0), R.id.tv_ring_title));
	}

	@Test
	public void startLeavesAFolderThatHoldsRingsAlone() throws Exception {
		// A folder that already holds a ring gets no bundled files. It keeps exactly this one
		// file, and the file's size is unchanged.
		File own = ring("own.mp3", 0);
		byte[] before = bytes(new FileInputStream(own));
		startList();
		assertEquals(1, ringDir.list().length);
		assertEquals(before.length, own.length());
	}

	// J2
	@Test
	public void listShowsTheRingsNewestFirstWithSecondsAndSize() throws Exception {
		// old.mp3 is 20 s older than new.AMR, so new.AMR comes first. The text file and the
		// directory named like an mp3 are not counted as rows.
		ring("old.mp3", 20000);
		// 3000 ms of AMR is 150 frames of 20 ms each, so the row shows 3s.
		amr("new.AMR", 3000, 0);
		new File(ringDir, "notes.txt").createNewFile();
		new File(ringDir, "folder.mp3").mkdirs();
		ActivityController<? extends Activity> controller = listController();
		Activity list = controller.get();
		assertEquals(2, rows(list).getCount());
		assertEquals("new.AMR", text(row(list, 0), R.id.tv_ring_title));
		File old = new File(ringDir, "old.mp3");
		// The sample ring is listed at 2 seconds, and its size is the same FormatFileSize text the
		// app produces.
		assertEquals("( 2s, " + OtherUtil.FormatFileSize(old.length()) + " )", text(row(list, 1), R.id.tv_ring_info));
		assertEquals("( 3s, " + OtherUtil.FormatFileSize(new File(ringDir, "new.AMR").length()) + " )",
				text(row(list, 0), R.id.tv_ring_info));

		ring("newer.mp3", 0);
		// A ring added while the list is in the background must appear once the list comes back
		// through restart, start and resume, not only on create.
		controller.pause().stop().restart().start().resume();
		assertEquals(3, rows(list).getCount());
	}

	@Test
	public void listIconIsTheRingsOwnPictureElseTheFolderIcon() throws Exception {
		ring("a.mp3", 0);
		new File(ringDir, "a.jpg").createNewFile();
		ring("b.Mp3", 1000);
		new File(ringDir, "b.png").createNewFile();
		ring("c.mp3", 2000);
		amr("d.amr", 1000, 3000);
		new File(ringDir, "d.png").createNewFile();
		Activity list = listController().get();
		// Rows run newest first: a, b, c, d. The mp3 rings a and b take the picture that shares
		// their base name, even with b's mixed-case extension; c has no picture and gets the mp3
		// icon. d.amr still gets the amr icon, even though d.png sits beside it.
		String[] icons = {"a.jpg", "b.png", "list_icon_mp3.png", "list_icon_amr.png"};
		for (int i = 0; i < icons.length; i++) {
			assertEquals(new File(ringDir, icons[i]).getPath(), ring(list, i).strImgIcon);
		}
	}

	@Test
	public void eachStorageStateShowsItsAlertWhoseOkClosesTheList() throws Exception {
		ring("a.mp3", 0);
		// The list activity's class, read from the intent the splash starts. This lets the list be
		// rebuilt directly for each storage state.
		Class<?> main = mainClass();
		String[][] states = {{Environment.MEDIA_MOUNTED_READ_ONLY, "sdcard_readonly"},
				{Environment.MEDIA_SHARED, "sdcard_shared"}, {Environment.MEDIA_REMOVED, "no_sdcard"}};
		for (String[] state : states) {
			// Set before each fresh list is built, so onCreate sees this state.
			ShadowEnvironment.setExternalStorageState(state[0]);
			Activity list = controller(new Intent(app, main)).setup().get();
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			// Each state's alert message is the string resource named for it, looked up in the
			// app's own package.
			assertEquals(state[0], app.getString(app.getResources().getIdentifier(state[1], "string", app.getPackageName())),
					shadowOf(alert).getMessage().toString());
			// only a card that is neither read-only nor shared is still scanned
			assertEquals(state[0], state[0].equals(Environment.MEDIA_REMOVED) ? 1 : 0, rows(list).getCount());
			// OK closes the list in every one of the three states.
			click(alert, DialogInterface.BUTTON_POSITIVE);
			assertTrue(list.isFinishing());
		}
	}

	// J3
	@Test
	public void playShowsPauseAndPlayingAnotherStopsTheFirst() throws Exception {
		// a is made 1000 ms older than b, so b is row 0 and a is row 1.
		ring("a.mp3", 1000);
		ring("b.mp3", 0);
		Activity list = listController().get();
		row(list, 0).findViewById(R.id.btn_play).performClick();
		// Waits until exactly one player is playing, then takes it as the first.
		MediaPlayer first = awaitPlayingOtherThan(null);
		assertPlaying(list, 0);

		row(list, 1).findViewById(R.id.btn_play).performClick();
		MediaPlayer second = awaitPlayingOtherThan(first);
		// Starting a second ring must stop the player of the first.
		assertFalse(first.isPlaying());
		assertPlaying(list, 1);

		row(list, 1).findViewById(R.id.btn_pause).performClick();
		assertFalse(second.isPlaying());
		assertPlaying(list, -1);

		// Replaying row 0 and then idling 2.5 s on the main looper outlasts the 2 s ring. The
		// finished ring must put every row back to play.
		row(list, 0).findViewById(R.id.btn_play).performClick();
		awaitPlayingOtherThan(second);
		idle(2500);
		assertPlaying(list, -1);
	}

	@Test
	public void onlyTheLastTappedRingPlaysAndEveryStoppedPlayerIsReleased() throws Exception {
		ring("a.mp3", 1000);
		ring("b.mp3", 0);
		List<Runnable> workers = new ArrayList<>();
		// Queued AsyncTask runnables are held in workers instead of being run, so the test decides
		// when each play task runs relative to the taps.
		ShadowPausedAsyncTask.overrideExecutor(workers::add);
		Activity list = listController().get();
		row(list, 0).findViewById(R.id.btn_play).performClick();
		// Runs row 0's play task at once, so its player starts before the later taps.
		workers.remove(0).run();
		// b is paused, then a is tapped again, before b's task has prepared its player
		row(list, 1).findViewById(R.id.btn_play).performClick();
		row(list, 1).findViewById(R.id.btn_pause).performClick();
		row(list, 0).findViewById(R.id.btn_play).performClick();
		// The three later taps' tasks all run only now, after every tap has happened.
		workers.forEach(Runnable::run);
		// However the tasks interleave, exactly one player plays, and it belongs to row 0, the
		// last row tapped.
		List<MediaPlayer> playing = players.stream().filter(MediaPlayer::isPlaying).toList();
		assertEquals(1, playing.size());
		assertPlaying(list, 0);
		// Apart from the player the list's mMediaPlayer field holds and the one playing, every
		// player the app made must be released, shadow state END.
		Object probe = ReflectionHelpers.getField(list, "mMediaPlayer");
		for (MediaPlayer player : players) {
			if (player != probe && player != playing.get(0)) {
				assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(player)).getState());
			}
		}
	}

	// J4
	@Test
	public void setAsCopiesIntoTheTypesFolderAndMakesItTheDefault() throws Exception {
		// A fresh list holds only the bundled sample_ring.mp3, so row 0 is that ring.
		Activity list = startList();
		String[] folders = {"Ringtone", "Alarm", "Notification"};
		String[] settings = {Settings.System.RINGTONE, Settings.System.ALARM_ALERT, Settings.System.NOTIFICATION_SOUND};
		String[] flags = {"is_ringtone", "is_alarm", "is_notification"};
		for (int type = 0; type < 3; type++) {
			// A fresh popup is opened for each type.
			ViewGroup items = popup(list, 0);
			// Five items in a fixed order: ringtone, alarm, notification, contact, delete. Each
			// has its title and a non-empty icon.
			assertEquals(5, items.getChildCount());
			String[] titles = {"menu_ringtone", "menu_alarm", "menu_notification", "menu_contact_ring", "menu_delete"};
			for (int i = 0; i < 5; i++) {
				assertEquals(string(titles[i]), ((TextView) items.getChildAt(i).findViewById(R.id.title)).getText().toString());
				assertNotNull(((android.widget.ImageView) items.getChildAt(i).findViewById(R.id.icon)).getDrawable());
			}
			// Item index 0, 1 or 2 picks ringtone, alarm or notification, in the same order as
			// folders, settings and flags.
			items.getChildAt(type).performClick();
			// The copy goes to a subfolder named for the type, for example <ring
			// folder>/Alarm/sample_ring.mp3 when type is 1.
			File copy = new File(ringDir, folders[type] + "/sample_ring.mp3");
			assertEquals(new File(ringDir, "sample_ring.mp3").length(), copy.length());
			// The system setting holds a content URI. Its media row must point at the copy, and
			// only the chosen type's flag may be 1.
			String uri = Settings.System.getString(app.getContentResolver(), settings[type]);
			try (Cursor row = app.getContentResolver().query(Uri.parse(uri), null, null, null, null)) {
				assertTrue(row.moveToFirst());
				assertEquals(copy.getPath(), row.getString(row.getColumnIndexOrThrow("_data")));
				for (int flag = 0; flag < 3; flag++) {
					assertEquals(flag == type ? 1 : 0, row.getInt(row.getColumnIndexOrThrow(flags[flag])));
				}
			}
		}
	}

	@Test
	public void setPopupOpensOnScreenBesideTheSetButton() throws Exception {
		ring("a.mp3", 0);
		ring("b.mp3", 1000);
		Activity list = startList();
		// Lets the list lay out, so the set buttons have real screen positions.
		idle(0);
		int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
		// the first row's popup opens below its button; the second's, above, is taller than the room there
		for (int i = 0; i < 2; i++) {
			View set = rows(list).getChildAt(i).findViewById(R.id.btn_set);
			int[] anchor = new int[2];
			set.getLocationOnScreen(anchor);
			set.performClick();
			idle(0);
			View window = shadowOf(app).getLatestPopupWindow().getContentView().getRootView();
			WindowManager.LayoutParams at = (WindowManager.LayoutParams) window.getLayoutParams();
			// The button's horizontal centre must fall inside the popup, and the popup must fit
			// between 0 and the screen width.
			int centre = anchor[0] + set.getWidth() / 2;
			assertTrue(0 <= at.x && at.x <= centre && centre <= at.x + window.getWidth() && at.x + window.getWidth() <= screenWidth);
			// its arrow reaches 10 px over the button's edge
			assertTrue(at.y >= 0 && (at.y + window.getHeight() <= anchor[1] + 10 || at.y >= anchor[1] + set.getHeight() - 10));
		}
	}

	@Test
	public void popupShownAgainListsItsItemsOnce() throws Exception {
		Activity list = startList();
		idle(0);
		// The popup class is found through the type of the list's mQuickAction field, and
		// ActionItem is looked up in the same package, so each app's own copy is used.
		Class<?> popupClass = list.getClass().getDeclaredField("mQuickAction").getType();
		Object quick = popupClass.getConstructor(View.class).newInstance(rows(list).getChildAt(0).findViewById(R.id.btn_set));
		Class<?> itemClass = Class.forName(popupClass.getPackage().getName() + ".ActionItem");
		Object item = itemClass.getConstructor().newInstance();
		// A listener that does nothing, so the tap has only the popup's own effect.
		itemClass.getMethod("setOnClickListener", View.OnClickListener.class).invoke(item, (View.OnClickListener) v -> { });
		// shown, closed by a tap on its item, the item added again and shown again
		for (int show = 0; show < 2; show++) {
			popupClass.getMethod("addActionItem", itemClass).invoke(quick, item);
			popupClass.getMethod("show").invoke(quick);
			PopupWindow popup = shadowOf(app).getLatestPopupWindow();
			ViewGroup items = popup.getContentView().findViewById(R.id.tracks);
			// After the second add and show there is still one item view. The views from the first
			// showing must not be left in the tracks container.
			assertEquals(1, items.getChildCount());
			items.getChildAt(0).performClick();
			// Tapping an item closes the popup.
			assertFalse(popup.isShowing());
		}
	}

	// J5
	@Test
	public void contactItemGivesTheRingToTheTappedContact() throws Exception {
		// The arguments are starred, times contacted and last contacted.
		contact("Zed", 0, 1, 10);
		contact("Anna", 0, 5, 10);
		contact("Bob", 1, 0, 0);
		contact("Carl", 0, 5, 20);
		contact("Dana", 0, 5, 20);
		Activity list = startList();
		// Item 3 is the contact item.
		popup(list, 0).getChildAt(3).performClick();
		Intent chooserIntent = next();
		Uri ring;
		// The ring's media-store id, found by its file path, gives the URI that the chooser intent
		// must carry as its data.
		try (Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"},
				"_data=?", new String[] {new File(ringDir, "sample_ring.mp3").getPath()}, null)) {
			assertTrue(row.moveToFirst());
			ring = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row.getString(0));
		}
		assertEquals(ring, chooserIntent.getData());
		Activity chooser = launch(chooserIntent);
		ListView contacts = chooser.findViewById(android.R.id.list);
		// The expected order puts starred Bob first. Next come contacts reached more often before
		// fewer, then the later last contact before the earlier. Carl and Dana tie on both counts
		// and appear in name order.
		assertEquals(List.of("Bob", "Carl", "Dana", "Anna", "Zed"), names(contacts));
		// The star shows only on the starred row.
		assertEquals(View.VISIBLE, contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.row_starred).getVisibility());
		assertEquals(View.INVISIBLE, contacts.getAdapter().getView(1, null, contacts).findViewById(R.id.row_starred).getVisibility());

		((EditText) chooser.findViewById(R.id.search_filter)).setText("an");
		// Dana matches at "an"; Anna matches only at "An", so the filter must ignore case. Both
		// keep their unfiltered ranking.
		assertEquals(List.of("Dana", "Anna"), names(contacts));
		// the list draws its rows in any order: the tapped one need not be the last drawn
		View anna = contacts.getAdapter().getView(1, null, contacts);
		// Dana's row is drawn after Anna's, so Anna's row is not the last drawn when it is tapped.
		contacts.getAdapter().getView(0, null, contacts);
		contacts.performItemClick(anna, 1, 0);
		// Exactly one contact carries the ring's URI, and it is the tapped Anna.
		try (Cursor given = app.getContentResolver().query(CONTACTS, null, "custom_ringtone=?", new String[] {ring.toString()}, null)) {
			assertTrue(given.moveToFirst());
			assertEquals(1, given.getCount());
			assertEquals("Anna", given.getString(given.getColumnIndexOrThrow("display_name")));
		}
		// The toast is the success string followed by a space and the contact's name.
		assertEquals(string("success_contact_ringtone") + " Anna", ShadowToast.getTextOfLatestToast());
	}

	/** Coming back to the chooser requeries the cursors it manages; a closed one would throw. */
	@Test
	public void filteringLeavesTheChooserManagingNoClosedCursor() throws Exception {
		Activity list = startList();
		popup(list, 0).getChildAt(3).performClick();
		Activity chooser = launch(next());
		((EditText) chooser.findViewById(R.id.search_filter)).setText("an");
		// After filtering, every cursor the chooser still manages must be open.
		for (Cursor managed : shadowOf(chooser).getManagedCursors()) {
			assertFalse(managed.isClosed());
		}
	}

	// J6
	@Test
	public void deleteRemovesTheFileAndItsMediaStoreRow() throws Exception {
		ring("a.mp3", 0);
		Activity list = startList();
		File file = new File(ringDir, "a.mp3");
		// Item 4 is delete.
		popup(list, 0).getChildAt(4).performClick();
		assertFalse(file.exists());
		// The media-store row for the path must be gone as well as the file.
		try (Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data=?",
				new String[] {file.getPath()}, null)) {
			assertEquals(0, row.getCount());
		}
		// The list drops the row without being reopened.
		assertEquals(0, rows(list).getCount());
	}

	// J7
	@Test
	public void shareOpensAChooserForTheMailText() throws Exception {
		Activity list = startList();
		android.view.Menu menu = shadowOf(list).getOptionsMenu();
		// The first options item is share.
		assertEquals(string("menu_share"), menu.getItem(0).getTitle().toString());
		list.onOptionsItemSelected(menu.getItem(0));
		// The share item starts a chooser that wraps a plain-text intent with the app's mail
		// subject and text.
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", mail.getType());
		assertEquals(string("txt_mailsubject"), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(string("txt_mailcontent"), mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	// J8
	@Test
	public void moreOpensTheStoreSearchForThePublisher() throws Exception {
		Activity list = startList();
		list.findViewById(R.id.btn_more).performClick();
		Intent store = next();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store search must be for the publisher.
		assertTrue(store.getDataString(), store.getDataString().contains("search?q=pub:"));
	}

	// J9
	@Test
	public void backAsksBeforeQuitting() throws Exception {
		// Whether the app's ifno string is "Y" decides what the dialog's negative button does.
		boolean rate = string("ifno").equals("Y");
		Activity list = startList();
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(list.isFinishing());
		// With rating on, the negative button opens the app's store page and quits. With rating
		// off, it starts nothing and the list stays open.
		click(ask, DialogInterface.BUTTON_NEGATIVE);
		if (rate) {
			assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
			assertTrue(list.isFinishing());
		} else {
			assertNull(next());
			assertFalse(list.isFinishing());
		}
		// A second Back shows the dialog again, and its positive button quits.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(list.isFinishing());
	}

	// J10: the recorder's needle view, made in code, draws over its background too
	@Test
	public void needleViewMadeInCodeDraws() throws Exception {
		// AdvView is built with only a Context, the constructor used when the view is made in
		// code. It is laid out at 200×200 and drawn onto a bitmap, and the test passes if drawing
		// throws nothing.
		View needle = ReflectionHelpers.callConstructor(Class.forName(app.getPackageName() + ".AdvView").asSubclass(View.class),
				ReflectionHelpers.ClassParameter.from(Context.class, app));
		needle.layout(0, 0, 200, 200);
		needle.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
	}

	// J10, J12
	@Test
	public void recordSavesATakeThatTheListShows() throws Exception {
		ActivityController<? extends Activity> listController = listController();
		Activity list = listController.get();
		// The list's adlayout holds exactly one AdView.
		assertTrue(adlayoutHoldsTheBanner(list));
		list.findViewById(R.id.btn_search).performClick();
		// The list goes to the background, as it would behind the recorder.
		listController.pause().stop();
		Activity recorder = launch(next());
		assertTrue(adlayoutHoldsTheBanner(recorder));
		TextView start = recorder.findViewById(R.id.btn_start);
		// Save stays disabled until a take exists.
		assertFalse(recorder.findViewById(R.id.btn_save).isEnabled());
		Microphone.level = 30000;
		start.performClick();
		assertEquals(string("btn_stop"), start.getText().toString());
		// The worker creates and starts the recorder off the main thread, so the test polls until
		// the shadow reports recording.
		await(() -> {
			Object mic = ReflectionHelpers.getField(recorder, "mMediaRecorder");
			return mic != null && ((ShadowMediaRecorder) Shadow.extract(mic)).getState() == ShadowMediaRecorder.STATE_RECORDING;
		});
		Thread.sleep(300);
		// Advances the main looper 3 s, so the timer's posted updates run.
		idle(3000);
		assertTrue(((TextView) recorder.findViewById(R.id.tv_timer)).getText().toString().matches("\\d\\d:\\d\\d"));
		// full level: the needle stands at +90 degrees, drawn as 180 + 90
		assertEquals(270f, (float) ReflectionHelpers.getField(recorder.findViewById(R.id.v_view), "mValues"), 0.01f);
		start.performClick();
		assertEquals(string("btn_start"), start.getText().toString());
		// Stopping enables both play and save.
		assertTrue(recorder.findViewById(R.id.btn_play).isEnabled());
		assertTrue(recorder.findViewById(R.id.btn_save).isEnabled());

		// Play hands the take to another app as audio/amr, and the file it points at is not empty.
		recorder.findViewById(R.id.btn_play).performClick();
		Intent viewer = next();
		assertEquals("audio/amr", viewer.getType());
		assertTrue(new File(viewer.getData().getPath()).length() > 0);
		recorder.findViewById(R.id.btn_save).performClick();
		assertEquals(string("msg_file_saved"), ShadowToast.getTextOfLatestToast());
		// A saved take is named rec, then digits, then .amr; exactly one is in the ring folder.
		File[] saved = ringDir.listFiles((dir, name) -> name.matches("rec\\d+\\.amr"));
		assertEquals(1, saved.length);
		// The take's bytes are kept so the file can be restored after checking what play does once
		// it is gone.
		byte[] take = bytes(new FileInputStream(saved[0]));
		saved[0].delete();
		recorder.findViewById(R.id.btn_play).performClick();
		// With the file gone, play shows file_not_exist and starts no activity.
		assertEquals(string("file_not_exist"), ShadowToast.getTextOfLatestToast());
		assertNull(next());
		// Restored so that the list, once back, can list the take.
		try (FileOutputStream out = new FileOutputStream(saved[0])) {
			out.write(take);
		}
		// Cancel finishes the recorder.
		recorder.findViewById(R.id.btn_cancel).performClick();
		assertTrue(recorder.isFinishing());

		listController.restart().start().resume();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			titles.add(text(row(list, i), R.id.tv_ring_title));
		}
		// Helper-made rings are dated at least a minute back, so the take, saved just now, is the
		// newest and comes first.
		assertTrue(titles.toString(), titles.get(0).matches("rec\\d+\\.amr"));
		assertTrue(text(row(list, 0), R.id.tv_ring_info).startsWith("( 3s, "));
	}

	// J10: Stop tapped right after Start, often before the worker has made and started the recorder
	@Test
	public void stopRightAfterStartStopsTheRecorder() throws Exception {
		Activity recorder = launch(recorder());
		TextView start = recorder.findViewById(R.id.btn_start);
		// A hundred Start and Stop pairs, each tapped back to back; none may leave a recorder in
		// recording state.
		for (int i = 0; i < 100; i++) {
			start.performClick();
			start.performClick();
			assertFalse(recording(recorder));
		}
		// Then a real take: recording is waited for, 1 s is idled, and the take is stopped.
		start.performClick();
		await(() -> recording(recorder));
		idle(1000);
		start.performClick();
		recorder.findViewById(R.id.btn_play).performClick();
		// The played file must be longer than the 6-byte "#!AMR\n" header, so it holds at least
		// one frame.
		assertTrue(new File(next().getData().getPath()).length() > "#!AMR\n".length());
	}

	// J10: leaving the recorder right after Start, often before the worker has started the recorder
	@Test
	public void leavingTheRecorderStopsItsRecorderAndTimer() throws Exception {
		Intent intent = recorder();
		for (int i = 0; i < 10; i++) {
			// A fresh recorder activity each round, with Start and then Cancel tapped before it is
			// torn down.
			ActivityController<? extends Activity> controller = controller(intent).setup();
			Activity recorder = controller.get();
			recorder.findViewById(R.id.btn_start).performClick();
			recorder.findViewById(R.id.btn_cancel).performClick();
			controller.pause().stop().destroy();
			((Thread) ReflectionHelpers.getField(recorder, "thread")).join();
			assertFalse(recording(recorder));
		}
		// After idling and 300 ms of wall time, nothing is left queued on the main looper, so no
		// timer keeps posting after the recorder is gone.
		idle(0);
		Thread.sleep(300);
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** What the ring list's record button starts: the recorder. */
	private Intent recorder() throws Exception {
		// The list is reached through the splash, as in the other tests.
		listController().get().findViewById(R.id.btn_search).performClick();
		return next();
	}

	private static boolean recording(Activity recorder) {
		// Null until the worker creates the recorder, so a missing recorder counts as not
		// recording.
		Object mic = ReflectionHelpers.getField(recorder, "mMediaRecorder");
		return mic != null && ((ShadowMediaRecorder) Shadow.extract(mic)).getState() == ShadowMediaRecorder.STATE_RECORDING;
	}

	/** J11, for the apps that have RecordActPageA. */
	protected void pcmTestScreenRecordsAndPlaysBack() throws Exception {
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		// Gathers every byte the app writes to any AudioTrack during the test.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, audio, format) -> played.write(audio, 0, audio.length);
		// The listener is registered statically, so the finally below removes it before later
		// tests run.
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			Activity screen = launch(new Intent().setClassName(app, app.getPackageName() + ".RecordActPageA"));
			screen.findViewById(R.id.btn_start).performClick();
			TextView timer = screen.findViewById(R.id.tv_timer);
			// the worker posts the elapsed time before each read of the microphone
			await(() -> {
				idle(0);
				return !timer.getText().toString().equals("test");
			});
			// One second of main-looper time passes with the microphone read before Stop.
			idle(1000);
			screen.findViewById(R.id.btn_stop).performClick();
			// Runs the UI work Stop posted, including the last timer update.
			idle(0);
			assertTrue(timer.getText().toString().matches("\\d\\d:\\d\\d"));
			// The take is written raw to test.pcm at the root of external storage.
			File pcm = new File(Environment.getExternalStorageDirectory(), "test.pcm");
			assertTrue(pcm.length() > 0);
			int peak = 0;
			try (DataInputStream in = new DataInputStream(new FileInputStream(pcm))) {
				// DataInputStream reads big-endian 16-bit samples, one per two bytes: an 8000-byte
				// file gives 4000 reads.
				for (long i = 0; i < pcm.length() / 2; i++) {
					peak = Math.max(peak, in.readShort());
				}
			}
			// The loudest sample must be within 5% below the microphone's peak. A peak of 1000,
			// for example, allows 951 to 1000.
			assertTrue(peak > Microphone.peak() * 0.95 && peak <= Microphone.peak());
			await(() -> played.size() > 0);
			// Playback must write exactly as many bytes as the file holds.
			assertEquals(pcm.length(), played.size());
		} finally {
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
	}

	/** J11: Stop before Start does no harm, nor do Start and Stop with no SD card in. */
	protected void pcmTestScreenStopBeforeStartOrWithoutCardCrashesNothing() throws Exception {
		Activity screen = launch(new Intent().setClassName(app, app.getPackageName() + ".RecordActPageA"));
		// Stop before any Start.
		screen.findViewById(R.id.btn_stop).performClick();
		// The card is marked removed, and storage points at a directory the test never creates.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ShadowEnvironment.setExternalStorageDirectory(new File(Environment.getExternalStorageDirectory(), "removed").toPath());
		// as on a phone, where an exception that no thread catches ends the app
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Collects exceptions that no thread catches, whichever thread throws them.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			screen.findViewById(R.id.btn_start).performClick();
			screen.findViewById(R.id.btn_stop).performClick();
		} finally {
			// The previous handler is restored even if a tap throws on the main thread.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(List.of(), crashes);
	}

	/**
	 * J11: the take plays back with the channels it was recorded with, off the UI thread; the
	 * microphone and the track are released, the microphone also on leaving while recording.
	 */
	protected void pcmTestScreenPlaysStereoOffTheUiThreadAndReleasesMicAndTrack() throws Exception {
		List<AudioRecord> records = new CopyOnWriteArrayList<>();
		// Records each AudioRecord the app makes and feeds it samples from Microphone.source.
		ShadowAudioRecord.setSourceProvider(record -> {
			records.add(record);
			return ReflectionHelpers.callStaticMethod(Microphone.class, "source",
					ReflectionHelpers.ClassParameter.from(AudioRecord.class, record));
		});
		List<Object> played = new CopyOnWriteArrayList<>();
		// Each write adds three entries: the track, its channel count and the writing thread.
		// Index 0 to 2 therefore describe the first write.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, audio, format) ->
				played.addAll(List.of(track, format.getChannelCount(), Thread.currentThread()));
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			ActivityController<? extends Activity> screen =
					controller(new Intent().setClassName(app, app.getPackageName() + ".RecordActPageA")).setup();
			screen.get().findViewById(R.id.btn_start).performClick();
			await(() -> !records.isEmpty());
			screen.get().findViewById(R.id.btn_stop).performClick();
			await(() -> !played.isEmpty());
			// Playback uses as many channels as the first recording had.
			assertEquals(records.get(0).getChannelCount(), played.get(1));
			assertNotEquals(Looper.getMainLooper().getThread(), played.get(2));
			// The track is released once playback ends.
			await(() -> ((AudioTrack) played.get(0)).getState() == AudioTrack.STATE_UNINITIALIZED);
			screen.get().findViewById(R.id.btn_start).performClick();
			// A second Start must make a new AudioRecord.
			await(() -> records.stream().distinct().count() == 2);
			// Destroying the screen while it records must release every recorder, the new one
			// included.
			screen.pause().stop().destroy();
			await(() -> records.stream().allMatch(r -> r.getState() == AudioRecord.STATE_UNINITIALIZED));
		} finally {
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
	}

	// --- how the app is driven, as a person and the phone would

	private Intent launcher() {
		// The launcher intent names the splash as its component.
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	private ActivityController<? extends Activity> controller(Intent intent) throws Exception {
		// The class comes from the intent's component, so this works only for explicit intents.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	protected Activity launch(Intent intent) throws Exception {
		// setup creates, starts and resumes the activity and makes it visible.
		return controller(intent).setup().get();
	}

	/** The ring list as the splash opens it, with the phone's media scan done. */
	private ActivityController<? extends Activity> listController() throws Exception {
		controller(launcher()).setup();
		// The splash's one-second delay passes, and it starts the list activity.
		idle(1000);
		ActivityController<? extends Activity> list = controller(next()).setup();
		// The media scan runs only after the list is up, with the splash's files already on the
		// card.
		Phone.scanMedia();
		return list;
	}

	private Activity startList() throws Exception {
		return listController().get();
	}

	private Class<?> mainClass() throws Exception {
		controller(launcher()).setup();
		idle(1000);
		// Reads the class from the intent the splash started, without building the list.
		return Class.forName(next().getComponent().getClassName());
	}

	protected Intent next() {
		// Removes and returns the oldest intent started and not yet taken, or null when there is
		// none; tests use null to assert that nothing started.
		return shadowOf(app).getNextStartedActivity();
	}

	protected void idle(long millis) {
		// Advances the main looper's clock by millis and runs every task that falls due. A value
		// of 0 runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 500 times, 10 ms apart, about 5 s in all. The final assert fails the test if
		// the condition never held.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The one player playing, once it is not the previous one. */
	private MediaPlayer awaitPlayingOtherThan(MediaPlayer previous) throws InterruptedException {
		// Exactly one player other than previous is playing. The return takes the first playing
		// player in creation order, so previous must have stopped by then.
		await(() -> players.stream().filter(p -> p != previous && p.isPlaying()).count() == 1);
		return players.stream().filter(MediaPlayer::isPlaying).findFirst().get();
	}

	/** A dialog's button, as a person taps it: the dialog runs its listener on the main thread. */
	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs the listener the click posted to the main looper.
		idle(0);
	}

	private static ListView rows(Activity list) {
		return list.findViewById(R.id.lv_ring);
	}

	private static View row(Activity list, int i) {
		ListView rows = rows(list);
		// The adapter gets no view to reuse, so each call gives a new row that shows the state at
		// that moment. Tests fetch rows again after each change.
		return rows.getAdapter().getView(i, null, rows);
	}

	private static RingInfo ring(Activity list, int i) {
		// The adapter's items are the RingInfo entries the rows show.
		return (RingInfo) rows(list).getAdapter().getItem(i);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Only row playing shows pause; -1: every row shows play. */
	private static void assertPlaying(Activity list, int playing) {
		for (int i = 0; i < rows(list).getCount(); i++) {
			View row = row(list, i);
			// Play and pause swap visibility: GONE for the hidden one, never INVISIBLE.
			assertEquals(i == playing ? View.GONE : View.VISIBLE, row.findViewById(R.id.btn_play).getVisibility());
			assertEquals(i == playing ? View.VISIBLE : View.GONE, row.findViewById(R.id.btn_pause).getVisibility());
		}
	}

	/** Taps a row's set button; gives the popup's items. */
	private ViewGroup popup(Activity list, int i) {
		row(list, i).findViewById(R.id.btn_set).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// The set button must open the popup at once.
		assertTrue(popup.isShowing());
		return popup.getContentView().findViewById(R.id.tracks);
	}

	private static boolean adlayoutHoldsTheBanner(Activity activity) {
		RelativeLayout adlayout = activity.findViewById(R.id.adlayout);
		// Exactly one child, and it is an AdView.
		return adlayout.getChildCount() == 1 && adlayout.getChildAt(0) instanceof AdView;
	}

	private static List<String> names(ListView contacts) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
			names.add(text(contacts.getAdapter().getView(i, null, contacts), R.id.row_display_name));
		}
		return names;
	}

	private String string(String name) {
		// Looked up by name in the app's own package, so each app's strings are compared.
		return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
	}

	// --- what a person or the phone puts on the card and in the contacts

	/** A copy of the bundled sample ring, modified agoMillis before now. */
	private File ring(String name, long agoMillis) throws Exception {
		// Creates the ring folder if needed, since a test may write rings before the splash has
		// run.
		ringDir.mkdirs();
		File file = new File(ringDir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes(app.getAssets().open("sample_ring.mp3")));
		}
		// The extra 60000 ms keeps every helper-made ring at least a minute old, so a file the app
		// saves during the test lists first. An agoMillis of 20000 dates the ring 80 s back.
		file.setLastModified(System.currentTimeMillis() - 60000 - agoMillis);
		return file;
	}

	/** An AMR take of millis, modified agoMillis before now. */
	private File amr(String name, int millis, long agoMillis) throws Exception {
		ringDir.mkdirs();
		File file = new File(ringDir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("#!AMR\n".getBytes("US-ASCII"));
			byte[] frame = new byte[32];
			frame[0] = 0x3c;
			// One 32-byte frame per 20 ms: 3000 ms gives 150 frames, 4800 bytes after the 6-byte
			// header.
			for (int i = 0; i < millis / 20; i++) {
				out.write(frame);
			}
		}
		file.setLastModified(System.currentTimeMillis() - 60000 - agoMillis);
		return file;
	}

	private void contact(String name, int starred, int timesContacted, long lastContacted) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		values.put("starred", starred);
		values.put("times_contacted", timesContacted);
		values.put("last_time_contacted", lastContacted);
		// Inserted straight into the contacts provider with the columns the chooser sorts and
		// shows.
		app.getContentResolver().insert(CONTACTS, values);
	}

	private static byte[] bytes(InputStream in) throws Exception {
		// Closes the stream it is given even if reading fails.
		try (InputStream stream = in) {
			return stream.readAllBytes();
		}
	}
}
