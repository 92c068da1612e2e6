/*
 * Shows the audio files in one storage folder as a list, newest first, and lets the user play
 * them, set them as a ringtone, alarm, notification or contact tone, or delete them. getLocalData
 * fills mList with one RingInfo per .mp3 or .amr file, and MyAdapter draws each row from it. The
 * bNormal flag on each entry decides whether the row shows its play or its pause button;
 * reSetLocalData sets these flags and refreshListView redraws the list. A play click stores the
 * path in mStrCurFile and starts a new pAudioAsyncTask, which plays that file on its own
 * MediaPlayer. The set button opens a QuickActionActivity popup whose actions copy the file and
 * register it with MediaStore.
 */
package com.jaldatra;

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
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TorleBex.RecordActPage;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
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
	private static final String AMR = "AMR";
	private static final String MP3 = "MP3";
	String TAG = "MainActPage";
	/**
	 * False until the first onResume, which follows onCreate. onCreate has already loaded the
	 * list, so that first resume skips the rescan.
	 */
	private boolean mbResume = false;
	private boolean mbPause = false;
	/**
	 * The list behind the adapter. getLocalData clears and refills it, and reSetLocalData changes
	 * only the bNormal flags of its entries.
	 */
	private ArrayList<RingInfo> mList = new ArrayList<RingInfo>();
	private MyAdapter mAdapter = new MyAdapter();
	private Button mBtnMore;
	private Button mBtnRecord;
	private ListView listView;
	
	/**
	 * The most recent playback task. stopRingPlay stops playback through it, and onPlay replaces
	 * it with a fresh task each time.
	 */
	private pAudioAsyncTask pAudio;
	private static final int NUMPERPAGE = 100;
	/**
	 * Used by getCurPlayerDuration to read durations and by MyPlayerRunnable for playback. The
	 * list's own playback uses the task's separate player instead.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private MyPlayerRunnable mPlayerRunnable = null;
	private Thread mPlayerThread = null;
	/**
	 * Path of the file chosen for playback. The play click sets it before onPlay runs, and both
	 * pAudioAsyncTask and MyPlayerRunnable read it from here instead of from their arguments.
	 */
	private String mStrCurFile;

	private MyHandler mHandler = new MyHandler();
	/**
	 * The popup currently shown for a row's set button. It is dismissed and replaced each time a
	 * set button is pressed.
	 */
	private QuickActionActivity mQuickAction = null;
	
	private LocalRunnable runnable = new LocalRunnable();
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_rings);

		// Must run before getLocalData, because the folder that gets scanned is taken from
		// RingUtil.getSubFolder.
		RingUtil.setSubFolder(this.getPackageName());

		// A banner ad is added into the adlayout container and starts loading at once.
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.adlayout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());

		initView();
		listView.setAdapter(mAdapter);
		String strStatus = Environment.getExternalStorageState();
		// A read-only or shared card shows an alert and skips loading. Any other state that is not
		// "mounted" shows the no-card alert but still attempts the scan. A failed scan is
		// swallowed and leaves the list empty.
		if (strStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
		{
			showFinalAlert(getResources()
					.getText(R.string.sdcard_readonly));
		}
		else if (strStatus.equals(Environment.MEDIA_SHARED))
		{
			showFinalAlert(getResources().getText(R.string.sdcard_shared));
		}
		else
		{
			if (!strStatus.equals(Environment.MEDIA_MOUNTED))
			{
				showFinalAlert(getResources().getText(R.string.no_sdcard));
			}

			try {
				getLocalData();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The dialog cannot be cancelled, so its OK button, which finishes the activity, is the only
	 * way to leave it.
	 */
	private void showFinalAlert(CharSequence message) {
		AlertDialog alert = new AlertDialog.Builder(this)
				.setTitle(getResources().getText(R.string.alert_title_failure))
				.setMessage(message)
				.setPositiveButton(R.string.alert_ok_button,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton){
						finish();
					}
				})
				.setCancelable(false)
				.show();
	}
	
	@Override
	protected void onDestroy() {
		// Stops and releases the duration and playback player, then stops the task's player
		// through stopRingPlay. After this call mMediaPlayer must not be used again.
		if (mMediaPlayer.isPlaying())
			mMediaPlayer.stop();			
		mMediaPlayer.release();
		stopRingPlay();
		super.onDestroy();
	}
	@Override
	protected void onStop() {
		super.onStop();
		if (mMediaPlayer != null)
			mMediaPlayer.stop();
	}
	
	@Override
	protected void onResume() {
		// Later resumes rescan the folder, so files added or removed while another screen was
		// shown appear in the list.
		if (mbResume)
		{
			refreshListViewAll();
		}else
			mbResume = true;
		
		super.onResume();
	}
	
	/**
	 * Rescans the folder and redraws the list. refreshListView below only redraws the list from
	 * mList as it stands.
	 */
	protected void refreshListViewAll()
	{
		getLocalData();
		mAdapter.notifyDataSetChanged();

	}

	protected void refreshListView()
	{
		mAdapter.notifyDataSetChanged();
	} 
	
	private void initView()
	{
		mBtnMore = (Button)findViewById(R.id.btn_more);
		mBtnRecord = (Button)findViewById(R.id.btn_search);
		listView = (ListView)findViewById(R.id.lv_ring);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id)
			{
				Log.v("zxl",position+"clicked!");	
			}
		});
		
		// When this player finishes, every row goes back to showing its play button.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				try {
					reSetLocalData(-1);
					refreshListView(); 
				} catch (Exception e) {
				}			
			}
		});
	
		
		
		// Stops playback, then opens a store search through an ACTION_VIEW intent.
		mBtnMore.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v){
				stopRingPlay();	
				String myName="SampleStudio";
				Intent installIntent = new Intent(Intent.ACTION_VIEW); 
				installIntent.setData(Uri.parse( "http://market.android.com/search?q=pub:"+ myName));
				startActivity(installIntent);
			}});
		// Stops playback before switching to RecordActPage, so audio does not keep playing behind
		// the new screen.
		mBtnRecord.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v){
				stopRingPlay();
				Intent intent = new Intent(MainActPage.this, RecordActPage.class);
				startActivity(intent);
			}});
	}	

	/**
	 * Rebuilds mList from the folder contents. Files are sorted newest-first by sortByTime, and
	 * only plain files ending in .mp3 or .amr (any letter case) are kept. An exception on one file
	 * skips only that file.
	 */
	protected void getLocalData() {
		if (mList.size()>0){
			mList.clear();
		}
		String strDir = RingUtil.getSubFolder();
		strDir += "/";
		File file = new File(strDir);
		if (file.exists())
		{
			File[] subFiles = file.listFiles();
			Arrays.sort(subFiles, new sortByTime());

			for (int iIndex = 0; iIndex < subFiles.length; ++iIndex)
			{
				File curFile = subFiles[iIndex];
				String strFName = curFile.getName();
				String strFPath = curFile.getAbsolutePath();
				if (curFile.isFile())
				{
					boolean validFile = validFile(strFName);
					try {
						if (validFile)
						{
							RingInfo ringInfo = new RingInfo();
							ringInfo.strTitle = curFile.getName();
							ringInfo.strDir = strFPath;
							ringInfo.lFilesize = curFile.length();
							ringInfo.bNormal = true;
							// The path with its extension removed. For example, /sd/x/song.mp3
							// becomes /sd/x/song, and the icon candidates are built from it.
							String strFPathPart = strFPath.substring(0,strFPath.lastIndexOf("."));
							if (strFName.toUpperCase().endsWith(".AMR"))
							{
								// AMR files always use list_icon_amr.png from the same folder as
								// the audio.
								ringInfo.strImgIcon = strFPathPart.substring(0,strFPathPart.lastIndexOf("/")+1)+"list_icon_amr.png";
							} else {
								// prefer a cover image next to the file, else the default icon
								String strIcon_jpg = strFPathPart + ".jpg";
								String strIcon_png = strFPathPart + ".png";
								// For /sd/x/song.mp3 this checks /sd/x/song.jpg, then
								// /sd/x/song.png, and falls back to /sd/x/list_icon_mp3.png.
								if (fileExist(strIcon_jpg))
								{
									ringInfo.strImgIcon = strIcon_jpg;
								} else if (fileExist(strIcon_png)) {
									ringInfo.strImgIcon = strIcon_png;
								} else {
									ringInfo.strImgIcon = strFPathPart.substring(0,strFPathPart.lastIndexOf("/")+1)+"list_icon_mp3.png";
								}
							}	
							
							Log.v("myring", "ringInfo.strDir = " + ringInfo.strDir);
							Log.v("myring", "ringInfo.strImgIcon = " + ringInfo.strImgIcon);
							mList.add(ringInfo);
						}	
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Only the entry at iPos has bNormal set to false, so that row alone shows its pause button.
	 * Passing -1, or any position outside the list, resets every row to show play.
	 */
	protected void reSetLocalData(int iPos) {
		for (int i = 0; i < mList.size(); i++)
		{
			if (i == iPos)
			{
				mList.get(i).bNormal = false;
			} else {
				mList.get(i).bNormal = true;
			}
		}
	}

	private boolean validFile(String strFName)
	{
		return (strFName.toUpperCase().endsWith(".MP3") || (strFName.toUpperCase().endsWith(".AMR")));
	}

	/**
	 * Provides the adapter's row count. It returns 0 when mList is null.
	 */
	private int getTotalSize()
	{
		int iListLength = 0;
		if (mList != null)
		{
			iListLength = mList.size();
			printme("iListLength = " + iListLength);
		}
		return iListLength;
	}

	private Object getElement(int iIndex)
	{
		if (mList != null)
			return mList.get(iIndex);
		else
			return null;
	}
	
	/**
	 * Finds the MediaStore row whose DATA column equals the file path and takes column 0 of that
	 * row as its id. When no row matches, id stays -1 and the URI ends in "-1". The URI is then
	 * handed to ListContactActivity as the intent data.
	 */
	private void setContactRingtone(String strFile)
	{
		Intent intent = new Intent();

		Cursor cursor = this.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.MediaColumns.DATA + "=?", new String[] { strFile },
				null);
		int id = -1;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			id = cursor.getInt(0);
		}
		cursor.close();
		Uri uri = Uri.withAppendedPath(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + id);
		Log.i(TAG, "SET contact ringtone: uri=" + uri.toString());

		intent.setData(uri);
		intent.setClass(this, ListContactActivity.class);
		startActivity(intent);
	}

	/**
	 * Returns true only when addRingtone produced a URI, which is then made the system default for
	 * iType.
	 */
	private boolean addAndSetRingtone(int iPos, int iType)
	{
		boolean bRes = false;
		Uri uri = addRingtone(iPos, iType);
		if (uri != null) {
			RingtoneManager.setActualDefaultRingtoneUri(this, iType, uri);
			bRes = true;
		}

		return bRes;
	}

	/**
	 * Copies the row's file into a folder for its type, then registers the copy with MediaStore.
	 * The IS_* flags mark the entry as an alarm, notification or ringtone so it shows up in the
	 * matching picker. Any exception makes the method return null.
	 */
	private Uri addRingtone(int iPos, int iType)
	{
		Uri uri = null;
		try {
			RingInfo ring = (RingInfo) getElement(iPos);
			String strDest = copyMP3(new File(ring.strDir), iType);
			File destFile = new File(strDest);

			ContentValues values = new ContentValues();

			values.put(MediaStore.MediaColumns.DATA, strDest);
			values.put(MediaStore.MediaColumns.TITLE, destFile.getName());
			values.put(MediaStore.MediaColumns.SIZE, destFile.length());
			values.put(MediaStore.MediaColumns.MIME_TYPE,
					"audio/mp3");

			if (iType == RingtoneManager.TYPE_ALARM) {
				values.put(MediaStore.Audio.Media.IS_ALARM, true);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
				values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			} else if (iType == RingtoneManager.TYPE_NOTIFICATION) {
				values.put(MediaStore.Audio.Media.IS_ALARM, false);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
				values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			} else if (iType == RingtoneManager.TYPE_RINGTONE) {
				values.put(MediaStore.Audio.Media.IS_ALARM, false);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			} 
			Log.w(TAG, "setRingtone=" + strDest);

			// remove any stale entry for this path before inserting
			Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(strDest);
			this.getContentResolver().delete(contentUri,
					MediaStore.MediaColumns.DATA + "=?", new String[] { strDest });

			uri = this.getContentResolver().insert(contentUri, values);
		} catch (Exception e) {
		}

		return uri;
	}

	/**
	 * Prepares the file synchronously to read its length in milliseconds, then resets the player
	 * so it can take a new data source. Integer division truncates, so 4500 ms becomes "4s". On
	 * failure the method returns "", and the row then reads "( , size )". getView calls this for
	 * every row it draws, on the UI thread.
	 */
	private String getCurPlayerDuration(String strMP3File)
	{
		try
		{
			mMediaPlayer.setDataSource(strMP3File);
			mMediaPlayer.prepare();
			int iDuration = mMediaPlayer.getDuration();
			mMediaPlayer.reset();

			iDuration = iDuration / 1000;
			return iDuration + "s";
		} catch (IllegalStateException e)
		{
			mMediaPlayer.reset();
		} catch (IOException e1)
		{
			e1.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Marks the row as playing, redraws the list and stops the previous task. It then starts a new
	 * task, because an AsyncTask can only be executed once. The array passed in is only logged,
	 * since the task plays mStrCurFile.
	 */
	private void onPlay(ViewHolder vh, int pos)
	{
		reSetLocalData(pos);
		refreshListView();	
		stopRingPlay();
		pAudio = new pAudioAsyncTask();
		pAudio.execute(mStrCurFile);
	}
	
	/**
	 * Returns every row to its play button and stops the current task's playback.
	 */
	private void onPause(ViewHolder vh, int pos)
	{
		reSetLocalData(-1);
		refreshListView();		
		stopRingPlay();
	}
	/**
	 * Does nothing. The set button is handled in buttonListener instead.
	 */
	private void onSet(ViewHolder vh, int pos)
	{
		
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bDone = true;
		// The Back key is consumed, returning true, so the activity only closes
		// through one of the quit dialogs. The ifno string resource decides which dialog is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (getResources().getString(R.string.ifno).equals("Y"))
				quitSystem(this);
			else
				quitSystem();
		} else {
			bDone = super.onKeyDown(keyCode, event);
		}
		return bDone;
	}
	
	/**
	 * Yes finishes the activity; cancel only closes the dialog.
	 */
	public void quitSystem()
	{
		new AlertDialog.Builder(MainActPage.this).setTitle(getResources().getString(R.string.txt_quit_title)).setMessage(getResources().getString(R.string.txt_quit_body)).setIcon(R.drawable.icon).setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				MainActPage.this.finish();
			}
		}).setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		}).show();
	}
	
	/**
	 * Both buttons finish the activity. The rate button first opens this package's store page.
	 */
	public void quitSystem(Context context){
		final String packagename = getPackageName();
		new AlertDialog.Builder(context).setTitle(getResources().getString(R.string.txt_quit_title)).setMessage(getResources().getString(R.string.txt_rate)).setIcon(R.drawable.icon).setPositiveButton(getResources().getString(R.string.btn_rate_quit), new DialogInterface.OnClickListener() {
			   @Override
			   public void onClick(DialogInterface dialog, int which) {
				   finish();
			   }
		}).setNegativeButton(getResources().getString(R.string.btn_rate), new DialogInterface.OnClickListener(){
			   @Override
			   public void onClick(DialogInterface dialog, int which) {
				   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packagename));
				   startActivity(intent);
				   finish();
			   }
		}).show();
	}
		

	/**
	 * Copies an asset to strDestFile in 1 KB chunks, and does nothing if the destination already
	 * exists. Read and write errors are printed, and every opened stream is closed in the finally
	 * block.
	 */
	private void releaseAssetRes(String strSrcFile, String strDestFile)
	{
	    File file = new File(strDestFile);
	    if (!file.exists())
	    {
	    	InputStream bf = null;
		    OutputStream bos = null;
		    BufferedInputStream br = null;
		    BufferedOutputStream bw = null;
		    try
		    {
		    	bf =  getAssets().open(strSrcFile);
		    	br = new BufferedInputStream(bf);
		    	bos = new FileOutputStream(strDestFile);
		    	bw = new BufferedOutputStream(bos);

		    	byte[] btBuffer = new byte[1024];
		    	int iLen;
		    	while ((iLen = br.read(btBuffer)) != -1)
		    	{
		    		bw.write(btBuffer, 0, iLen);
		    		bw.flush();
		    	} 
		    } catch (IOException e)
		    {
		    	e.printStackTrace();
		    } finally {
		    	if (br != null)
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		    	if (bf != null)
					try {
						bf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		    	if (bw != null)
					try {
						bw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		    	if (bos != null)
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		    }
	    }
	}

	/**
	 * When the ring folder exists but is empty, copies every top-level asset name into it. A
	 * failure is printed and otherwise ignored.
	 */
	private void Initialization()
	{
		String strDir = RingUtil.getSubFolder();
		strDir += "/";
		Log.v("myring", "strDir = " + strDir);
		try {
			File file = new File(strDir);
			File fileList[] = file.listFiles();
			if (fileList.length == 0)
			{
				Log.v("myring", "mkdirs strDir = " + strDir);
				file.mkdirs();
					String[] fsubFiles = getResources().getAssets().list("");
					Log.v("myring", "fsubFiles.length = " + fsubFiles.length);
					for (int iIndex = 0; iIndex < fsubFiles.length; ++iIndex)
					{
						releaseAssetRes(fsubFiles[iIndex], strDir+ fsubFiles[iIndex]);
					}
			}
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}
	}

	private void printme(String msg)
	{
		Log.v("ming", msg);
	}
	
	/**
	 * Acts only once a playback task has been created; before the first play it does nothing.
	 */
	private void stopRingPlay()
	{
		if (pAudio != null) {
			mbPause = true;
			pAudio.StopPlay();
			Log.v("zxl", "stopRingPlay called");
		}
	}
	
	private boolean fileExist(String strFilePath)
	{
		Log.v("myring", "fileExist  strFilePath = " + strFilePath);
		File file = new File(strFilePath);
		return file.exists();
	}
	
	/**
	 * Builds the destination from the root path, "/MagicRing", the ring sub-folder and a folder
	 * for the type, then the source file name. For example, TYPE_ALARM with song.mp3 gives
	 * <root>/MagicRing<sub>/Alarm/song.mp3, and any other type gets no type folder. A failed copy
	 * is printed, and null is returned.
	 */
	public String copyMP3(File source, int type)
	{
		String strDest = RingUtil.getRootPath() + "/MagicRing"
				+ RingUtil.strRingSubFolder;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			strDest += "/Ringtone/";
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			strDest += "/Notification/";
			break;
		case RingtoneManager.TYPE_ALARM:
			strDest += "/Alarm/";
			break;
		}
		strDest += source.getName();
		try {
			File file = new File(strDest);
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();

			RingUtil.copyFile(source.getAbsolutePath(), strDest);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return strDest;

	}
	
	// newest files first
	class sortByTime implements Comparator<File>
	{
		public int compare(File f1, File f2)
		{
			long ldiff = f2.lastModified() - f1.lastModified();
			return (ldiff > 0) ? 1 : (ldiff == 0 ? 0 : -1);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			// 5001 is the id that onOptionsItemSelected checks for.
			menu.add(0, 5001, 0, getResources().getString(R.string.menu_share));
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The share item sends a plain-text subject and body through the system chooser. Every item is
	 * reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 5001:
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] {});
			intent.putExtra(Intent.EXTRA_TEXT,
					getResources().getString(R.string.txt_mailcontent));
			intent.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.txt_mailsubject));
			intent.setType("text/plain");
			startActivity(Intent.createChooser(intent,
					getResources().getString(R.string.txt_choice)));

			break;
		}
		return true;
	}
	
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	public final class ViewHolder{
		public ImageView iv_img;
		public TextView tv_title;
		public TextView tv_info;
		public ImageButton btn_play;
		public ImageButton btn_pause;
		public ImageButton btn_set;
	}
	
	class MyHandler extends android.os.Handler {

		public MyHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			// What 0 stops and resets the duration player. What 1 switches the row in msg.obj to
			// show its pause button.
			switch (msg.what) {
			case 0:
				if (mMediaPlayer.isPlaying())
					mMediaPlayer.stop();
				mMediaPlayer.reset();
				break;
			case 1:
				ViewHolder vh = (ViewHolder) msg.obj;
				vh.btn_play.setVisibility(View.GONE);
				vh.btn_pause.setVisibility(View.VISIBLE);
				break;
			}
			super.handleMessage(msg);
		}
	}  
	
	/**
	 * Reads rows straight from mList through getTotalSize and getElement. Its holder field is
	 * reassigned each time getView runs.
	 */
	class MyAdapter extends BaseAdapter{
		private ViewHolder holder;
		
		public MyAdapter(){
			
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its ViewHolder in its tag. Only a new row is inflated and has
			// its views looked up.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MainActPage.this).inflate(
						R.layout.my_rings_item, null);
				holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_ico);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_ring_title);
				holder.tv_info = (TextView) convertView
						.findViewById(R.id.tv_ring_info);
				holder.btn_play = (ImageButton) convertView.findViewById(R.id.btn_play);
				holder.btn_pause = (ImageButton) convertView.findViewById(R.id.btn_pause);
				holder.btn_set = (ImageButton) convertView.findViewById(R.id.btn_set);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			RingInfo ring = (RingInfo) getElement(position);
			if (ring != null)
			{
				holder.tv_title.setText(ring.strTitle);
				String strInfo = "( " + getCurPlayerDuration(ring.strDir) + ", ";
				strInfo = strInfo + OtherUtil.FormatFileSize(ring.lFilesize) + " )";
				holder.tv_info.setText(strInfo);
				
				// bNormal decides which of the play and pause buttons is shown. Listeners are
				// attached again on every bind, because a recycled row may now stand for a
				// different position.
				if (ring.bNormal)
				{
					holder.btn_play.setVisibility(View.VISIBLE);
					holder.btn_play.setOnClickListener(new buttonListener(holder, position));
					holder.btn_pause.setVisibility(View.GONE);
					holder.btn_pause.setOnClickListener(new buttonListener(holder, position));
				} else {
					holder.btn_play.setVisibility(View.GONE);
					holder.btn_play.setOnClickListener(new buttonListener(holder, position));
					holder.btn_pause.setVisibility(View.VISIBLE);
					holder.btn_pause.setOnClickListener(new buttonListener(holder, position));
				}
				holder.btn_set.setOnClickListener(new buttonListener(holder, position));
               // Decodes the icon file each time the row is bound. If the file cannot be decoded,
               // decodeFile returns null and the image is cleared.
               Bitmap bitmap = BitmapFactory.decodeFile(ring.strImgIcon);
               holder.iv_img.setImageBitmap(bitmap);
               
			}

			return convertView;
		}
		
		
		/**
		 * Holds the row holder and position captured when the row was bound. The actions use the
		 * position to look the entry up in mList again when clicked.
		 */
		class buttonListener implements View.OnClickListener{

			private ViewHolder viewHolder;
			private int position;
			public buttonListener(ViewHolder vh, int pos) {
				this.viewHolder = vh;
				this.position = pos;
			}
			
			@Override
			public void onClick(View v) {
				int vid = v.getId();
				// The button views share the same resource ids on every row, so comparing against
				// the current holder's ids tells which kind of button was pressed.
				if (vid == holder.btn_play.getId()) {
					RingInfo ring = (RingInfo) getElement(position);
					mStrCurFile = ring.strDir;
					Log.v("myring", "onClick mStrCurFile = " + mStrCurFile);
					onPlay(viewHolder, position);
				} else if (vid == holder.btn_pause.getId()) {
					onPause(viewHolder, position);
				} else if (vid == holder.btn_set.getId())
				{
					// Stops playback and replaces any open popup, then builds the five actions:
					// ringtone, alarm, notification, contact and delete.
					stopRingPlay();	
					
					if (mQuickAction==null)
						mQuickAction = new QuickActionActivity(v);
					else {
						mQuickAction.dismiss();
						mQuickAction = new QuickActionActivity(v);
					}
					ActionItem actionItem1 = new ActionItem();
					actionItem1.setTitle(getResources().getString(R.string.menu_ringtone));
					actionItem1.setIcon(getResources().getDrawable(R.drawable.ringtone));				
					actionItem1.setOnClickListener(new View.OnClickListener(){
						public void onClick(View view){
							stopRingPlay();	
							addAndSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
							mQuickAction.dismiss();
						}
					});	
					

						ActionItem actionItem2 = new ActionItem();
						actionItem2.setTitle(getResources().getString(R.string.menu_alarm));
						actionItem2.setIcon(getResources().getDrawable(R.drawable.alarm));
										
						actionItem2.setOnClickListener(new View.OnClickListener(){
							public void onClick(View view){
								stopRingPlay();	
								addAndSetRingtone(position, RingtoneManager.TYPE_ALARM);
								mQuickAction.dismiss();
							}
						});	

						ActionItem actionItem3 = new ActionItem();
						actionItem3.setTitle(getResources().getString(R.string.menu_notification));
						actionItem3.setIcon(getResources().getDrawable(R.drawable.notification));				
						actionItem3.setOnClickListener(new View.OnClickListener(){
							public void onClick(View view){
								stopRingPlay();	
								addAndSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
								mQuickAction.dismiss();
							}
						});	
				
						ActionItem actionItem4 = new ActionItem();
						actionItem4.setTitle(getResources().getString(R.string.menu_contact_ring));
						actionItem4.setIcon(getResources().getDrawable(R.drawable.contact));				
						actionItem4.setOnClickListener(new View.OnClickListener(){
							public void onClick(View view){
								stopRingPlay();	
								RingInfo ring = (RingInfo) getElement(position);
								setContactRingtone(ring.strDir);
								mQuickAction.dismiss();
							}
						});	
			
						ActionItem actionItem5 = new ActionItem();
						actionItem5.setTitle(getResources().getString(R.string.menu_delete));
						actionItem5.setIcon(getResources().getDrawable(R.drawable.delete));							
						actionItem5.setOnClickListener(new View.OnClickListener(){
							public void onClick(View view){
								stopRingPlay();	
								RingInfo ring = (RingInfo) getElement(position);
								File file = new File(ring.strDir);
								file.delete();	
								mQuickAction.dismiss();
								// Runs synchronously on this thread and only redraws the list. The
								// MediaStore row is then removed and the folder rescanned, so the
								// deleted file leaves the list.
								runnable.run();
								
								Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(ring.strDir);
								String strCondition = MediaStore.MediaColumns.DATA + "=?";
								getContentResolver().delete(contentUri, strCondition, new String[] { ring.strDir });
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
	 * Plays mStrCurFile on the shared mMediaPlayer, stopping and resetting it first if it is
	 * already playing. On an illegal-state error the player is reset so it can be used again.
	 */
	class MyPlayerRunnable implements Runnable{

		@Override
		public void run() {
			try {
				Log.v("zxl", "play run start.......");
				
				Log.v("zxl", "play run.......");
				if (mMediaPlayer.isPlaying()){
					mMediaPlayer.stop();	
					mMediaPlayer.reset();
				}
				Log.v("zxl", "src="+mStrCurFile);
				mMediaPlayer.setDataSource(mStrCurFile);//输入数据源    
				mMediaPlayer.prepare();//准备播放    
				mMediaPlayer.start();
			} catch (IllegalStateException e)
			{
				Log.v("zxl", "play IllegalStateException.......");
	            
				mMediaPlayer.reset();
			}catch (Exception e){
			}
		}
	}

    /**
     * Calling run() directly redraws the list on the calling thread.
     */
    class LocalRunnable implements Runnable {
        
        @Override
        public void run() {
                
        	refreshListView();
        } 
	}

    /**
     * Plays one file on its own MediaPlayer, so durations can still be read through mMediaPlayer
     * while it plays. The completion listener returns every row to its play button when the file
     * ends.
     */
    class pAudioAsyncTask extends AsyncTask {   
     	private MediaPlayer mPlayer;  

        @Override  
        protected synchronized Object doInBackground(Object[] params){
        	
        	Log.v("zxl", "doInBackground called and input 0 = " + params[0]);
	        try{            
	        	if (isCancelled())
	        		return true;
	        	// Releases and replaces the player made in onPreExecute. StopPlay acts on whichever
	        	// player this field holds.
	        	mPlayer.release();
	        	mPlayer = new MediaPlayer();

				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						try {
							reSetLocalData(-1);
							refreshListView(); 
						} catch (Exception e) {
						}			
					}
				});
	        	mPlayer.setDataSource(mStrCurFile);//输入数据源
				mPlayer.prepare();//准备播放
				mPlayer.start();
	        } catch (IllegalStateException e)    
	        {            
	        	Log.v("zxl", "async play IllegalStateException.......");				
	        } catch (Exception e){           
	        }  
	        
	        // The result is always true, whether or not playback started.
	        return true;
			
        }  
          
        @Override  
        protected void onPreExecute() {        
            super.onPreExecute();   
            mPlayer = new MediaPlayer();
            Log.v("zxl", "onPreExecute ");
        }  
      
        protected void onProgressUpdate(int values) {    
        }  
          
        protected void onPostExecute(String result) { 
            reSetLocalData(-1);
            refreshListView();
        } 
          
        @Override  
        protected void onCancelled() {        
            super.onCancelled();  
        }  
        
		;
         /**
          * Stops the task's player while it is playing, releases it and cancels the task, so a task
          * stopped before doInBackground starts does not play; doInBackground holds the same lock.
          */
         public synchronized void StopPlay() 
         {
        	 cancel(false);
        	 if (mPlayer != null)
        	 {
        		 if (mPlayer.isPlaying()) {
        			 mPlayer.stop();
        		 }
        		 mPlayer.release();
        		 mPlayer = null;
        	 }             
         };
    }  
}
