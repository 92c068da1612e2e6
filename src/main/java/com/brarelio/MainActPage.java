/*
 * Shows the .mp3 and .amr files found in the folder RingUtil reports, newest first, and lets the
 * user play them or use them as ringtone, alarm, notification or contact ring, or delete them.
 * getLocalData fills mList with RingInfo entries, and MyAdapter renders that list, reading each
 * entry's bNormal flag to choose between the play and pause button. Play clicks set mStrCurFile
 * and start a pAudioAsyncTask that owns its own MediaPlayer. The shared mMediaPlayer is used only
 * to probe durations while rows are drawn. Every new playback or popup action calls stopRingPlay
 * first, so at most the latest task's player is sounding.
 */
package com.brarelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TorleBex.ActionItem;
import com.TorleBex.QuickActionActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.jaldatra.ListContactActivity;
import com.ring3.util.OtherUtil;
import com.ring3.util.RingInfo;
import com.ring3.util.RingUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MainActPage extends Activity {
	String TAG = "MainActPage";

	private boolean mbResume = false;
	private boolean mbPause = false;
	private Button mBtnMore;
	private Button mBtnRecord;
	private ListView listView;

	private static final int NUMPERPAGE = 100;

	/**
	 * Backing list for MyAdapter; getLocalData rebuilds it, and bNormal on each entry is false
	 * only for the row currently shown as playing.
	 */
	private ArrayList<RingInfo> mList = new ArrayList<RingInfo>();

	private MyAdapter mAdapter = new MyAdapter();

	/**
	 * Shared by getCurPlayerDuration and the lifecycle callbacks; it is reset after each probe so
	 * the next setDataSource call is allowed.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();

	/**
	 * Path of the row whose play button was clicked last; pAudioAsyncTask reads this field, not
	 * its parameter, when it starts playback.
	 */
	private String mStrCurFile;

	private MyPlayerRunnable mPlayerRunnable = null;

	private Thread mPlayerThread = null;

	private MyHandler mHandler = new MyHandler();

	/**
	 * Only one popup is kept; a new set click dismisses the previous one before replacing it.
	 */
	private QuickActionActivity mQuickAction = null;

	private static final String MP3 = "MP3";

	private static final String AMR = "AMR";

	/**
	 * The latest playback task; stopRingPlay stops only this one, so onPlay stops it before it
	 * starts the next.
	 */
	private pAudioAsyncTask pAudio;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_rings);

		// The sub folder is set from the package name before anything reads RingUtil.getSubFolder,
		// which getLocalData and copyMP3 depend on.
		RingUtil.setSubFolder(getPackageName());

		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.adlayout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());

		initView();
		listView.setAdapter(mAdapter);

		// A read-only or shared card shows a blocking alert and skips loading; an unmounted card
		// alerts but still tries to load, with any exception ignored so the empty list stays.
		String strStatus = Environment.getExternalStorageState();
		if (strStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			showFinalAlert(getResources().getText(R.string.sdcard_readonly));
		} else if (strStatus.equals(Environment.MEDIA_SHARED)) {
			showFinalAlert(getResources().getText(R.string.sdcard_shared));
		} else {
			if (!strStatus.equals(Environment.MEDIA_MOUNTED)) {
				showFinalAlert(getResources().getText(R.string.no_sdcard));
			}
			try {
				getLocalData();
			} catch (Exception e) {
			}

		}

	}

	/**
	 * The dialog cannot be cancelled, so the only way out is OK, which finishes the activity.
	 */
	private void showFinalAlert(CharSequence message) {
		new AlertDialog.Builder(this)
				.setTitle(
						getResources().getText(R.string.alert_title_failure))
				.setMessage(message)
				.setPositiveButton(R.string.alert_ok_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						}).setCancelable(false).show();
	}

	@Override
	protected void onDestroy() {

		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}

		mMediaPlayer.release();

		stopRingPlay();

		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
		}
	}

	@Override
	protected void onResume() {
		if (mbResume) {
			refreshListViewAll();
		} else {
			mbResume = true;
		}

		super.onResume();
	}

	/**
	 * Rescans the folder and redraws; use this after files change, and refreshListView when only
	 * the bNormal flags changed.
	 */
	protected void refreshListViewAll() {
		getLocalData();
		mAdapter.notifyDataSetChanged();
	}

	protected void refreshListView() {
		mAdapter.notifyDataSetChanged();
	}

	private void initView() {

		mBtnMore = (Button) findViewById(R.id.btn_more);
		mBtnRecord = (Button) findViewById(R.id.btn_search);
		listView = (ListView) findViewById(R.id.lv_ring);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				Log.v("zxl", position + "clicked!");

			}
		});
		// The shared player's completion resets every row to show play; the task player below
		// registers the same reset.
		mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				try {
					reSetLocalData(-1);
					refreshListView();
				} catch (Exception e) {
				}
			}
		});

		mBtnMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				stopRingPlay();

				String myName = "ExamplePublisher";
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setData(Uri.parse("http://market.android.com/search?q=pub:"
						+ myName));
				startActivity(installIntent);
			}
		});

		// Playback is stopped before leaving for RecordActPage so audio does not keep playing
		// behind it.
		mBtnRecord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				stopRingPlay();
				Intent intent = new Intent(MainActPage.this,
						RecordActPage.class);
				startActivity(intent);

			}
		});
	}

	/**
	 * Orders files newest first: file1 modified at 100 and file2 at 200 gives a difference of 100,
	 * which returns 1, so file1 sorts after file2. Comparing the long difference by sign avoids
	 * narrowing it to int.
	 */
	class sortByTime implements Comparator<File> {
		public int compare(File file1, File file2) {
			long ldiff = file2.lastModified() - file1.lastModified();
			return ldiff > 0 ? 1 : ldiff == 0 ? 0 : -1;
		}
	}

	/**
	 * Clears and refills mList from the sub folder, skipping directories and any name that does
	 * not end in .mp3 or .amr, in any case. The icon for /a/b/song.mp3 is /a/b/song.jpg if it
	 * exists, else /a/b/song.png, else /a/b/list_icon_mp3.png; an .amr file always gets
	 * list_icon_amr.png in its own folder.
	 */
	protected void getLocalData() {
		if (mList.size() > 0) {
			mList.clear();
		}

		String strDir = RingUtil.getSubFolder() + "/";
		File file = new File(strDir);

		if (file.exists()) {
			File[] files = file.listFiles();
			Arrays.sort(files, new sortByTime());// from latest to earliest time
			// sorted files
			for (int iIndex = 0; iIndex < files.length; iIndex++) {

				File curFile = files[iIndex];

				String strFName = curFile.getName();
				String strFPath = curFile.getAbsolutePath();

				// Any exception while building one entry skips only that file, so the rest of the
				// folder still loads.
				if (curFile.isFile()) {
					boolean validFile = validFile(strFName);
					try {
						if (validFile) {

							RingInfo ringInfo = new RingInfo();
							ringInfo.strTitle = curFile.getName();
							ringInfo.strDir = strFPath;
							ringInfo.lFilesize = curFile.length();
							ringInfo.bNormal = true;

							// Every file that passed validFile ends in a four-character extension,
							// so lastIndexOf(".") finds a dot and the substring keeps the path
							// without its extension.
							String strFPathPart = strFPath.substring(0,
									strFPath.lastIndexOf("."));
							if (strFName.toUpperCase().endsWith(".AMR")) {
								ringInfo.strImgIcon = strFPathPart.substring(0,
										strFPathPart.lastIndexOf("/") + 1)
										+ "list_icon_amr.png";
							} else {
								String strIconJpg = strFPathPart + ".jpg";
								String strIconPng = strFPathPart + ".png";

								if (fileExist(strIconJpg)) {
									ringInfo.strImgIcon = strIconJpg;
								} else if (fileExist(strIconPng)) {
									ringInfo.strImgIcon = strIconPng;
								} else {
									ringInfo.strImgIcon = strFPathPart
											.substring(
													0,
													strFPathPart
															.lastIndexOf("/") + 1)
											+ "list_icon_mp3.png";
								}
							}

							Log.v("myring", "ringInfo.strDir = "
									+ ringInfo.strDir);
							Log.v("myring", "ringInfo.strImgIcon = "
									+ ringInfo.strImgIcon);

							mList.add(ringInfo);

						}
					} catch (Exception e) {
						continue;
					}
				}
			}
		}
	}

	/**
	 * Marks only row iPos as playing: with three rows and iPos 1, rows 0 and 2 get bNormal true
	 * and row 1 false. Passing -1 matches no row and returns every row to play.
	 */
	protected void reSetLocalData(int iPos) {
		for (int i = 0; i < mList.size(); i++) {
			if (i == iPos) {
				mList.get(i).bNormal = false;
			} else {
				mList.get(i).bNormal = true;
			}
		}

	}

	private boolean validFile(String strFName) {
		return (strFName.toUpperCase().endsWith(".MP3") || strFName
				.toUpperCase().endsWith(".AMR"));
	}

	/**
	 * Row count for MyAdapter; it is logged on every call because getCount is called often.
	 */
	private int getTotalSize() {
		int iListLength = 0;

		if (mList != null) {
			iListLength = mList.size();

			printme("iListLength = " + iListLength);
		}

		return iListLength;
	}

	private Object getElement(int iIndex) {
		Object element = null;
		if (mList != null) {
			element = mList.get(iIndex);
		}

		return element;
	}

	/**
	 * Caches the views of one inflated row in its tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView iv_img;
		public ImageButton btn_play;
		public ImageButton btn_set;
		public ImageButton btn_pause;
		public TextView tv_title;
		public TextView tv_info;

	}

	/**
	 * Rows are drawn straight from mList through getTotalSize and getElement, with the position as
	 * the id.
	 */
	class MyAdapter extends BaseAdapter {
		private ViewHolder holder;

		public MyAdapter() {
		}

		@Override
		public int getCount() {
			return getTotalSize();
		}

		@Override
		public Object getItem(int iIndex) {

			return getElement(iIndex);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when possible. A fresh listener is set on every button for the row's
		 * current position, so a recycled view never acts on the row it showed before.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MainActPage.this).inflate(
						R.layout.my_rings_item, null);

				holder.iv_img = (ImageView) convertView
						.findViewById(R.id.iv_ico);

				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_ring_title);
				holder.tv_info = (TextView) convertView
						.findViewById(R.id.tv_ring_info);

				holder.btn_play = (ImageButton) convertView
						.findViewById(R.id.btn_play);
				holder.btn_pause = (ImageButton) convertView
						.findViewById(R.id.btn_pause);

				holder.btn_set = (ImageButton) convertView
						.findViewById(R.id.btn_set);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			RingInfo ring = (RingInfo) getElement(position);

			if (ring != null) {

				holder.tv_title.setText(ring.strTitle);

				// The duration is probed synchronously with the shared player for every row drawn;
				// on failure it returns an empty string, so the info text begins with an empty
				// duration.
				String strInfo = "( " + getCurPlayerDuration(ring.strDir) + ", ";
				strInfo = strInfo + OtherUtil.FormatFileSize(ring.lFilesize)
						+ " )";

				holder.tv_info.setText(strInfo);

				// Both buttons get listeners every time, so the visible one works whichever state
				// the row is in after a redraw.
				if (ring.bNormal) {
					holder.btn_play.setVisibility(View.VISIBLE);
					holder.btn_play.setOnClickListener(new buttonListener(
							holder, position));
					holder.btn_pause.setVisibility(View.GONE);
					holder.btn_pause.setOnClickListener(new buttonListener(
							holder, position));
				} else {
					holder.btn_play.setVisibility(View.GONE);
					holder.btn_play.setOnClickListener(new buttonListener(
							holder, position));
					holder.btn_pause.setVisibility(View.VISIBLE);
					holder.btn_pause.setOnClickListener(new buttonListener(
							holder, position));
				}
				holder.btn_set
						.setOnClickListener(new buttonListener(holder, position));

				// Icons are decoded from the path chosen in getLocalData each time a row is drawn;
				// no bitmap is cached.
				Bitmap bitmap = BitmapFactory.decodeFile(ring.strImgIcon);
				holder.iv_img.setImageBitmap(bitmap);
			}

			return convertView;
		}

		/**
		 * Handles the play, pause and set buttons of a list item.
		 */
		class buttonListener implements OnClickListener {
			/**
			 * Keeps the holder and position the row had when this listener was set, so the clicked
			 * row is acted on even after the adapter's holder field moves on.
			 */
			private ViewHolder viewHolder;
			private int position;

			public buttonListener(ViewHolder vh, int pos) {
				viewHolder = vh;
				this.position = pos;
			}

			@Override
			public void onClick(View view) {

				// The ids compared here come from the adapter's most recent holder; every row
				// inflates the same layout, so its button ids are the same for all rows.
				int vid = view.getId();

				if (vid == holder.btn_play.getId()) {
					RingInfo ring = (RingInfo) getElement(position);
					mStrCurFile = ring.strDir;
					Log.v("myring", "onClick mStrCurFile = " + mStrCurFile);

					onPlay(viewHolder, position);
				} else if (vid == holder.btn_pause.getId()) {
					onPause(viewHolder, position);
				} else if (vid == holder.btn_set.getId()) {
					// Playback stops before the popup opens so an entry chosen from it does not
					// act while the file is still sounding.
					stopRingPlay();
					if (mQuickAction == null) {
						mQuickAction = new QuickActionActivity(view);
					} else {
						mQuickAction.dismiss();
						mQuickAction = new QuickActionActivity(view);
					}
					ActionItem actionItem1 = new ActionItem();
					actionItem1.setTitle(getResources().getString(
							R.string.menu_ringtone));
					actionItem1.setIcon(getResources().getDrawable(
							R.drawable.ringtone));
					// Each action stops playback, copies the file into the ringtone folder and
					// makes it the default for its type, then closes the popup.
					actionItem1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							stopRingPlay();
							addAndSetRingtone(position,
									RingtoneManager.TYPE_RINGTONE);
							mQuickAction.dismiss();
						}
					});

					ActionItem actionItem2 = new ActionItem();
					actionItem2.setTitle(getResources().getString(
							R.string.menu_alarm));
					actionItem2.setIcon(getResources().getDrawable(
							R.drawable.alarm));
					actionItem2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							stopRingPlay();
							addAndSetRingtone(position,
									RingtoneManager.TYPE_ALARM);
							mQuickAction.dismiss();
						}
					});

					ActionItem actionItem3 = new ActionItem();
					actionItem3.setTitle(getResources().getString(
							R.string.menu_notification));
					actionItem3.setIcon(getResources().getDrawable(
							R.drawable.notification));
					actionItem3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							stopRingPlay();
							addAndSetRingtone(position,
									RingtoneManager.TYPE_NOTIFICATION);
							mQuickAction.dismiss();
						}
					});

					ActionItem actionItem4 = new ActionItem();
					actionItem4.setTitle(getResources().getString(
							R.string.menu_contact_ring));
					actionItem4.setIcon(getResources().getDrawable(
							R.drawable.contact));
					actionItem4.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							stopRingPlay();
							RingInfo ring = (RingInfo) getElement(position);
							setContactRingtone(ring.strDir);
							mQuickAction.dismiss();
						}
					});

					ActionItem actionItem5 = new ActionItem();
					actionItem5.setTitle(getResources().getString(
							R.string.menu_delete));
					actionItem5.setIcon(getResources().getDrawable(
							R.drawable.delete));
					// Deletes the file, closes the popup and redraws, then removes the MediaStore
					// row whose DATA matches the path, and finally rescans the folder so the
					// deleted entry leaves mList.
					actionItem5.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							stopRingPlay();
							RingInfo ring = (RingInfo) getElement(position);

							// clear the sdcard
							File file = new File(ring.strDir);
							file.delete();

							mQuickAction.dismiss();
							runnable.run();

							// delete the ringtone in MediaStore
							Uri uri = Audio.Media
									.getContentUriForPath(ring.strDir);
							String strCondition = MediaStore.MediaColumns.DATA
									+ "=?";
							getContentResolver().delete(uri,
									strCondition, new String[] { ring.strDir });

							refreshListViewAll();

						}
					});

					mQuickAction.addActionItem(actionItem1);
					mQuickAction.addActionItem(actionItem2);
					mQuickAction.addActionItem(actionItem3);
					mQuickAction.addActionItem(actionItem4);
					mQuickAction.addActionItem(actionItem5);

					mQuickAction.show();
				}
			}
		}
	}

	/**
	 * Redraws the list from the current mList without rescanning the folder; the delete action
	 * runs it directly.
	 */
	class LocalRunnable implements Runnable {
		public void run() {
			refreshListView();
		}
	}

	private LocalRunnable runnable = new LocalRunnable();

	/**
	 * Looks up the MediaStore row whose _data equals the path, takes column 0 of the first match
	 * as the id, and passes the content URI built from that id to ListContactActivity. If no row
	 * matches, the id stays -1.
	 */
	private void setContactRingtone(String strFile) {
		int id = -1;
		Intent intent = new Intent();
		Cursor cursor = getContentResolver().query(Audio.Media.EXTERNAL_CONTENT_URI, null, "_data=?", 
				new String[] { strFile }, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			id = cursor.getInt(0);
		}
		cursor.close();
		Uri uri = Uri.withAppendedPath(Audio.Media.EXTERNAL_CONTENT_URI,
				id + "");
		Log.i(TAG, "SET contact ringtone: uri=" + uri.toString());
		intent.setData(uri);
		intent.setClass(MainActPage.this, ListContactActivity.class);
		startActivity(intent);
	}

	/**
	 * Returns true only when addRingtone produced a URI; otherwise the system default for iType is
	 * left unchanged.
	 */
	private boolean addAndSetRingtone(int iPos, int iType) {
		boolean bRes = false;
		Uri uri = addRingtone(iPos, iType);
		if (uri != null) {
			RingtoneManager.setActualDefaultRingtoneUri(this, iType, uri);
			bRes = true;
		}
		return bRes;
	}

	/**
	 * Copies the file into the folder for iType and registers the copy with one of the alarm,
	 * notification or ringtone flags set and music cleared. Any existing row for the same path is
	 * deleted before insert, so repeated use does not duplicate entries. Any exception returns
	 * null.
	 */
	private Uri addRingtone(int iPos, int iType) {
		Uri uri = null;
		try {

			RingInfo ring = (RingInfo) getElement(iPos);

			String strDest = copyMP3(new File(ring.strDir), iType);

			File destFile = new File(strDest);

			ContentValues contentValues = new ContentValues();
			contentValues.put(MediaStore.MediaColumns.DATA, strDest);
			contentValues.put(MediaStore.MediaColumns.TITLE, destFile.getName());
			contentValues.put(MediaStore.MediaColumns.SIZE, destFile.length());
			contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
			if (iType == RingtoneManager.TYPE_ALARM) {
				contentValues.put(MediaStore.Audio.Media.IS_ALARM, true);
				contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
				contentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
			} else if (iType == RingtoneManager.TYPE_NOTIFICATION) {
				contentValues.put(MediaStore.Audio.Media.IS_ALARM, false);
				contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
				contentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
			} else if (iType == RingtoneManager.TYPE_RINGTONE) {
				contentValues.put(MediaStore.Audio.Media.IS_ALARM, false);
				contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION,
						false);
				contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				contentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
			}
			Log.w(TAG, "setRingtone=" + strDest);
			Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(strDest);
			getContentResolver().delete(contentUri,
					MediaStore.MediaColumns.DATA + "=?",
					new String[] { strDest });
			uri = getContentResolver().insert(contentUri, contentValues);

		} catch (Exception e) {
		}
		return uri;
	}

	/**
	 * Prepares the file only to read its length, then resets: 4500 ms becomes 4 after integer
	 * division and is returned as "4s".
	 */
	private String getCurPlayerDuration(String strMP3File) {
		try {
			mMediaPlayer.setDataSource(strMP3File);
			mMediaPlayer.prepare();
			int iDuration = mMediaPlayer.getDuration();

			mMediaPlayer.reset();

			iDuration = iDuration / 1000;
			return iDuration + "s";

		} catch (IllegalStateException e) {
			mMediaPlayer.reset();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Flags the row as playing and redraws before stopping the previous task, then starts a new
	 * task that plays mStrCurFile.
	 */
	private void onPlay(ViewHolder vh, int pos) {
		reSetLocalData(pos);
		refreshListView();

		stopRingPlay();

		pAudio = new pAudioAsyncTask();
		pAudio.execute(mStrCurFile);

	}

	/**
	 * Returns every row to play and stops the current task's player; the task object remains, so
	 * stopRingPlay can still reach it.
	 */
	private void onPause(ViewHolder vh, int pos) {
		reSetLocalData(-1);
		refreshListView();
		stopRingPlay();
	}

	private void onSet(ViewHolder vh, int pos) {

	}

	/**
	 * Plays one file on its own MediaPlayer, separate from the shared one used for durations.
	 * StopPlay stops that player while it is playing, releases it and cancels the task, so a task
	 * stopped before doInBackground starts does not play; doInBackground holds the same lock.
	 */
	class pAudioAsyncTask extends AsyncTask {

		private MediaPlayer mPlayer;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		public synchronized void StopPlay() {
			cancel(false);
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPlayer = new MediaPlayer();
			Log.v("zxl", "onPreExecute ");
		}

		protected void onPostExecute(String strtxt) {
			reSetLocalData(-1);
			refreshListView();
		}

		protected void onProgressUpdate(int iPercent) {
		}

		/**
		 * Creates the player again, releasing the one from onPreExecute, then plays mStrCurFile;
		 * arrParams[0] is only logged. Completion resets all rows to play. Failures are swallowed,
		 * so a file that cannot play leaves its row showing pause.
		 */
		@Override
		protected synchronized Object doInBackground(Object[] arrParams) {
			Log.v("zxl", "doInBackground called and input 0 = " + arrParams[0]);

			try {
				if (isCancelled())
					return true;
				mPlayer.release();
				mPlayer = new MediaPlayer();
				
				mPlayer.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						try {
							reSetLocalData(-1);
							refreshListView();
						} catch (Exception e) {
						}
					}
				});
				mPlayer.setDataSource(mStrCurFile);
				mPlayer.prepare();
				mPlayer.start();
			}

			catch (IllegalStateException e) {
				Log.v("zxl", "async play IllegalStateException.......");
			} catch (Exception e) {
				
			}
			return true;
		}

	}

	/**
	 * Stops and resets the shared player if it is playing, then plays mStrCurFile on it; an
	 * IllegalStateException resets it for the next attempt.
	 */
	class MyPlayerRunnable implements Runnable {
		public void run() {
			try {
				Log.v("zxl", "play run start.......");

				Log.v("zxl", "play run.......");
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					mMediaPlayer.reset();
				}
				Log.v("zxl", "src=" + mStrCurFile);

				mMediaPlayer.setDataSource(mStrCurFile);
				mMediaPlayer.prepare();
				mMediaPlayer.start();

			} catch (IllegalStateException e) {
				Log.v("zxl", "play IllegalStateException.......");
				mMediaPlayer.reset();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Message 1 switches the holder in msg.obj to show pause; message 0 stops the shared player if
	 * it is playing and always resets it.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				ViewHolder vh = (ViewHolder) msg.obj;
				vh.btn_play.setVisibility(View.GONE);
				vh.btn_pause.setVisibility(View.VISIBLE);
				break;
			case 0:
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
				mMediaPlayer.reset();
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	}

	/**
	 * Back is always consumed here. The string resource ifno equal to "Y" selects the
	 * rate-and-quit dialog; any other value selects the plain quit dialog.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bPressed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			bPressed = true;

			if (getResources().getString(R.string.ifno).equals("Y")) {
				quitSystem(this);
			} else {
				quitSystem();
			}
		} else {
			bPressed = super.onKeyDown(keyCode, event);
		}

		return bPressed;
	}

	/**
	 * Asks before quitting; only the yes button finishes, and cancel just closes the dialog.
	 */
	public void quitSystem() {
		new AlertDialog.Builder(this)
				.setTitle(
						getResources()
								.getString(
										R.string.txt_quit_title))
				.setMessage(
						getResources()
								.getString(
										R.string.txt_quit_body))
				.setIcon(R.drawable.icon)
				.setPositiveButton(
						getResources()
								.getString(
										R.string.btn_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						})
				.setNegativeButton(
						getResources()
								.getString(
										R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}

	/**
	 * Offers to quit or to rate. The rate button opens this package's store page and finishes as
	 * well, so both buttons end the activity.
	 */
	public void quitSystem(Context c) {
		final String packagename = getPackageName();

		new AlertDialog.Builder(c)
				.setTitle(
						getResources()
								.getString(
										R.string.txt_quit_title))
				.setMessage(
						getResources()
								.getString(
										R.string.txt_rate))
				.setIcon(R.drawable.icon)
				.setPositiveButton(
						getResources()
								.getString(
										R.string.btn_rate_quit),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						})
				.setNegativeButton(
						getResources()
								.getString(
										R.string.btn_rate),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id="
												+ packagename));
								startActivity(intent);
								finish();
							}
						}).show();
	}

	/**
	 * Copies an asset to strDestFile only when that file does not exist yet, 1024 bytes at a time.
	 * Read or write errors are only printed, and all four streams are closed in finally whatever
	 * happened.
	 */
	private void releaseAssetRes(String strSrcFile, String strDestFile) {
		File file = new File(strDestFile);
		if (!file.exists()) {
			InputStream inputStream = null;
			OutputStream outputStream = null;

			BufferedInputStream bInputStream = null;
			BufferedOutputStream bOutputStream = null;
			try {

				inputStream = this.getAssets().open(strSrcFile);
				bInputStream = new BufferedInputStream(inputStream);

				outputStream = new FileOutputStream(strDestFile);
				bOutputStream = new BufferedOutputStream(outputStream);

				byte[] btBuffer = new byte[1024];
				int iLen = 0;
				while ((iLen = bInputStream.read(btBuffer)) != -1) {
					bOutputStream.write(btBuffer, 0, iLen);
					bOutputStream.flush();
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {

				if (bInputStream != null) {
					try {
						bInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (bOutputStream != null) {
					try {
						bOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * When the sub folder lists no files, creates it and copies every top-level asset into it;
	 * exceptions are only printed.
	 */
	private void Initialization() {
		String strDir = RingUtil.getSubFolder() + "/";

		Log.v("myring", "strDir = " + strDir);
		try {

			File file = new File(strDir);
			File[] filelist = file.listFiles();

			if (filelist.length == 0) {
				Log.v("myring", "mkdirs strDir = " + strDir);
				file.mkdirs();
				String[] fsubFiles = getResources().getAssets().list("");

				Log.v("myring", "fsubFiles.length = " + fsubFiles.length);

				for (int iIndex = 0; iIndex < fsubFiles.length; iIndex++) {

					// copy asset file to the ring folder
					releaseAssetRes(fsubFiles[iIndex], strDir
							+ fsubFiles[iIndex]);
				}

			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void printme(String msg) {
		Log.v("ming", msg);

	}

	/**
	 * Stops only the player of the most recent task, and does nothing before the first play.
	 */
	private void stopRingPlay() {		

		if (pAudio != null) {
			mbPause = true;
			pAudio.StopPlay();
			Log.v("zxl", "stopRingPlay called");
		}

	}

	private boolean fileExist(String strFilePath) {
		Log.v("myring", "fileExist  strFilePath = " + strFilePath);
		File file = new File(strFilePath);
		return file.exists();
	}

	/**
	 * Builds the destination as the root path, then /MagicRing, then RingUtil.strRingSubFolder,
	 * then a folder per type: a ringtone named a.mp3 goes to .../Ringtone/a.mp3. Missing parent
	 * folders are created. Null is returned when the copy fails, and addRingtone then registers
	 * nothing.
	 */
	public String copyMP3(File f, int type) {
		String strDest = RingUtil.getRootPath() + "/MagicRing" + RingUtil.strRingSubFolder;

		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			strDest = strDest + "/Ringtone/";
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			strDest = strDest + "/Notification/";
			break;
		case RingtoneManager.TYPE_ALARM:
			strDest = strDest + "/Alarm/";
			break;
		}

		strDest += f.getName();
		try {
			File file = new File(strDest);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			RingUtil.copyFile(f.getAbsolutePath(), strDest);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return strDest;
	}

	// menu begin
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share item uses id 5001, which onOptionsItemSelected checks for.
		menu.add(0, 5001, 0, getResources().getString(R.string.menu_share));
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Sends a plain-text share with the subject and body from resources through a chooser; it
	 * returns true for every item, including ones handled by the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem mnuItem) {
		super.onOptionsItemSelected(mnuItem);
		boolean bRet = true;
		switch (mnuItem.getItemId()) {
		case 5001:
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
			intent.putExtra(Intent.EXTRA_TEXT,
					getResources().getString(R.string.txt_mailcontent));
			intent.putExtra(Intent.EXTRA_SUBJECT, getResources()
					.getString(R.string.txt_mailsubject));
			intent.setType("text/plain");
			startActivity(Intent.createChooser(intent, getResources()
					.getString(R.string.txt_choice)));
			break;
		}
		return bRet;
	}
	// menu end

}
