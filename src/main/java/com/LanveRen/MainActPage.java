/*
 * Lists the .mp3 and .amr files in the folder given by RingUtil.getSubFolder(), newest first, and
 * lets the user play them or use them as a ringtone, alarm, notification sound or contact
 * ringtone, or delete them. getLocalData fills mList with RingInfo rows, and MyAdapter draws those
 * rows; each row's bNormal flag decides whether it shows a play or a pause button. A play click
 * stores the path in mStrCurFile and starts a pAudioAsyncTask, which plays on its own MediaPlayer;
 * stopRingPlay stops the latest task's player before any other action. The quick-action menu
 * copies the file into a per-type folder, registers it in MediaStore and sets it as the default
 * sound. The shared mMediaPlayer is only used to measure each row's duration.
 */
package com.LanveRen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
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
import android.os.Handler;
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

public class MainActPage extends Activity{
	
	String TAG = "MainActPage";
	private static final int NUMPERPAGE = 100;
	
	private static final String MP3 = "MP3";
	private static final String AMR = "AMR";
	private Button mBtnMore, mBtnRecord;
	private ListView listView;
	/**
	 * False until the first onResume, so the resume that follows onCreate does not scan the folder
	 * a second time.
	 */
	private boolean mbResume = false;
	/**
	 * Set to true by stopRingPlay whenever a playback task exists.
	 */
	private boolean mbPause = false;
	/**
	 * One entry per listed audio file, in display order; adapter positions index straight into it,
	 * and a false bNormal marks the row currently playing.
	 */
	private ArrayList<RingInfo> mList = new ArrayList<RingInfo>();
	private MyAdapter mAdapter = new MyAdapter();
	/**
	 * Used synchronously by getCurPlayerDuration to read durations and by MyPlayerRunnable and
	 * MyHandler; row playback uses pAudioAsyncTask's own player instead.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private MyPlayerRunnable mPlayerRunnable = null;
	private Thread mPlayerThread = null;
	private MyHandler mHandler = new MyHandler();
	/**
	 * The popup currently shown for a row's set button; it is kept so that opening a new one first
	 * dismisses the old one, and the item listeners use it to close the popup.
	 */
	private QuickActionActivity mQuickAction = null;
	private LocalRunnable runnable = new LocalRunnable();
	
	/**
	 * The most recently started playback task; stopRingPlay can reach only this one, so a new task
	 * is started only after the previous one is stopped.
	 */
	private pAudioAsyncTask pAudio;
	
	/**
	 * Path of the file chosen by the last play click; doInBackground plays this field rather than
	 * its own parameter, so it must be set before the task runs.
	 */
	private String mStrCurFile;	
	/**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_rings);
        
        // Must run before anything that calls RingUtil.getSubFolder(), since getLocalData builds
        // its scan path from it.
        RingUtil.setSubFolder(getPackageName());
        AdView adView=new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
        RelativeLayout rootLayout=(RelativeLayout)findViewById(R.id.adlayout);
    	rootLayout.addView(adView);
        adView.loadAd(new AdRequest());
		// initView assigns listView, so it has to come before setAdapter.
		initView();
		listView.setAdapter(mAdapter);
		
	    // If storage is read-only or shared, an alert that finishes the activity is shown and
	    // nothing is loaded. Any other state that is not mounted still shows that alert, but the
	    // scan is tried anyway. Its exceptions are swallowed, leaving the list empty.
	    String strStatus = Environment.getExternalStorageState();	
		if(strStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)){
	    	showFinalAlert(getResources().getText(R.string.sdcard_readonly));
		}else if(strStatus.equals(Environment.MEDIA_SHARED)){
	    	showFinalAlert(getResources().getText(R.string.sdcard_shared));
		}else{
			if(!strStatus.equals(Environment.MEDIA_MOUNTED)){
		    	showFinalAlert(getResources().getText(R.string.no_sdcard));
			}
			try{
				getLocalData();
			}catch(Exception e){
			}
		}
    }
    
    /**
     * The dialog cannot be cancelled, and its only button finishes the activity, so the user
     * cannot dismiss it and stay.
     */
    private void showFinalAlert(CharSequence message) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this).
    		setTitle(getResources().getText(R.string.alert_title_failure)).setMessage(message);
    	builder.setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setCancelable(false).show();
    }
    
    /**
     * Stops and releases the measuring player, then stops the playback task's separate player
     * through stopRingPlay.
     */
    @Override
    protected void onDestroy(){
    	if(mMediaPlayer.isPlaying()){
    		mMediaPlayer.stop();
    	}
    	mMediaPlayer.release();
    	stopRingPlay();
    	super.onDestroy();
    }
    
    @Override
    protected void onStop(){
    	super.onStop();
    	if(mMediaPlayer != null){
    		mMediaPlayer.stop();
    	}
    }
    
    /**
     * Later resumes, for example after returning from RecordActPage, rescan the folder so that
     * newly added or deleted files show up.
     */
    @Override
    protected void onResume(){
    	if(mbResume){
    		refreshListViewAll();
    	}else{
    		mbResume = true;
    	}
    	super.onResume();
    }
    
    /**
     * Rescans the disk and redraws. refreshListView below only redraws, and is used when just the
     * bNormal flags have changed.
     */
    protected void refreshListViewAll(){
    	getLocalData();
    	mAdapter.notifyDataSetChanged();
    }
    protected void refreshListView(){
    	mAdapter.notifyDataSetChanged();
    }
    private void initView(){
		mBtnMore = (Button)findViewById(R.id.btn_more);
		mBtnRecord = (Button)findViewById(R.id.btn_search);
		
		listView = (ListView)findViewById(R.id.lv_ring);
		// Row clicks are only logged; all row actions come from the buttons bound in
		// MyAdapter.getView.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position,long id) {
				Log.v("RingPlay", position + "clicked!");
			}
		});
		
		// When the measuring player finishes, every row goes back to showing its play button.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			public void onCompletion(MediaPlayer mp) {
				try{
					reSetLocalData(-1);
					refreshListView();
				}catch(Exception e){
				}
			}
		});
		
		// Stops playback and opens a market search for the publisher name.
		mBtnMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopRingPlay();
				String myName = "ExamplePublisher";
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setData(Uri.parse("http://market.android.com/search?q=pub:"  + myName));
				startActivity(installIntent);
			}
		});
		
		// Stops playback before opening RecordActPage; onResume then rescans when the user comes
		// back.
		mBtnRecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopRingPlay();
				Intent intent =new Intent(MainActPage.this,RecordActPage.class);
	            startActivity(intent);
			}
		});
    }
    
    /**
     * Rebuilds mList from the files directly inside the sub folder, sorted by sortByTime so the
     * newest come first. Only names accepted by validFile become rows, and any exception while
     * building one row skips just that file. All rows start with bNormal true, so after a rescan
     * none is shown as playing.
     */
    protected void getLocalData(){
    	if(mList.size() > 0){
    		mList.clear();
    	}
    	
    	File subFile = null;
    	
 	    String strDir = RingUtil.getSubFolder()+"/";
		File file = new File(strDir);
		if(file.exists())
		{
			//對文件按修改時間進行排序
			File[] subFiles=file.listFiles();
			Arrays.sort(subFiles,new sortByTime());	
			for(int iIndex = 0; iIndex < subFiles.length; iIndex ++){
				subFile = subFiles[iIndex];
				
				String strFName = subFile.getName();
				String strFPath = subFile.getAbsolutePath();
				
				if(subFile.isFile()){
					boolean validFile = validFile(strFName);
					try{
						if(validFile){
							RingInfo ringInfo = new RingInfo();
							ringInfo.strTitle = subFile.getName();
							ringInfo.strDir = strFPath;
							ringInfo.lFilesize = subFile.length();
							ringInfo.bNormal = true;
							// validFile has already ensured the name ends in .mp3 or .amr, so a
							// dot is always found here.
							String strFPathPart = strFPath.substring(0, strFPath.lastIndexOf("."));
							// For "/x/song.mp3" the base is "/x/song". An AMR file always gets
							// "/x/list_icon_amr.png", while an MP3 tries "/x/song.jpg", then
							// "/x/song.png", and falls back to "/x/list_icon_mp3.png".
							if(strFName.toUpperCase().endsWith(".AMR")){
								ringInfo.strImgIcon = strFPathPart.substring(0, strFPathPart.lastIndexOf("/")+1)+"list_icon_amr.png";
							}else{
								String strTmp = strFPathPart + ".jpg";
								String strTmpPng = strFPathPart + ".png";
								if(fileExist(strTmp)){
									ringInfo.strImgIcon = strTmp;
								}else if(fileExist(strTmpPng)){
									ringInfo.strImgIcon = strTmpPng;
								}else{
									ringInfo.strImgIcon = strFPathPart.substring(0, strFPathPart.lastIndexOf("/")+1)+"list_icon_mp3.png";
								}
							}
							Log.v("myring", "ringInfo.strDir = " + ringInfo.strDir );
							Log.v("myring", "ringInfo.strImgIcon = " + ringInfo.strImgIcon);
							mList.add(ringInfo);
						}
					}catch(Exception e){
					}
				}
			}
		}
	}
    
    /**
     * Marks only the row at iPos as playing, with bNormal false, and all others as idle. With
     * three rows and iPos 1 the flags become true, false, true, while -1 matches no row and sets
     * them all back to true.
     */
    protected void reSetLocalData(int iPos){
		for(int iIndex = 0; iIndex < mList.size(); iIndex ++){
			if(iIndex == iPos){
				mList.get(iIndex).bNormal = false;
			}else{
				mList.get(iIndex).bNormal = true;
			}
		}
    }
    
    /**
     * Case-insensitive extension test: "Song.Mp3" passes, while "song.mp3.txt" and "song.wav" do
     * not.
     */
    private boolean validFile(String strFName){
		if(strFName.toUpperCase().endsWith(".MP3") || 
				strFName.toUpperCase().endsWith(".AMR")){
			return true;
		}else{
			return false;
		}
	}
    
    /**
     * Row count for the adapter; it logs the size on every call.
     */
    private int getTotalSize(){
    	int iListLength = 0;
    	if(mList != null){
    		iListLength = mList.size();
    		printme("iListLength = " + iListLength);
    	}else{
    		iListLength = 0;
    	}
		return iListLength;
	}
    
    /**
     * Throws for a position outside mList, so callers must pass positions that are still valid
     * after the last rescan.
     */
    private Object getElement(int iIndex) {
    	if (mList != null) {
    		return mList.get(iIndex);
    	} else {
    		return null;
    	}
	}
    
    /**
     * Finds the MediaStore audio row whose DATA column equals the file path and reads the first
     * column of the first match. If nothing matches, id stays -1 and the URI ends in "/-1". The
     * URI is handed to ListContactActivity, which does the contact assignment.
     */
    private void setContactRingtone(String strFile){
		Intent intent = new Intent();
		ContentResolver cr = this.getContentResolver();
		Cursor cursor =
			cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
					MediaStore.Audio.Media.DATA + "=?", new String[] { strFile }, null);
		int id = -1;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			id = cursor.getInt(0);
		}			
		cursor.close();
		
		Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + id);
		Log.i(TAG, "SET contact ringtone: uri=" + uri);
		
		intent.setData(uri);
		intent.setClass(this, ListContactActivity.class);
		startActivity(intent);
	}
    
    /**
     * Returns true only when addRingtone produced a URI and it was set as the system default for
     * iType; the menu callers ignore the result.
     */
    private boolean addAndSetRingtone(int iPos, int iType){
    	boolean bRes = false;
		Uri uri = addRingtone(iPos, iType);
		if (uri != null){
			RingtoneManager.setActualDefaultRingtoneUri(this, iType, uri);
			bRes = true;
    	}
		return bRes;
    }
    
    /**
     * Copies the row's file into the folder for iType with copyMP3, then describes the copy in
     * ContentValues. For alarm, notification and ringtone types exactly one of the three flags is
     * true and IS_MUSIC is false; any other type sets no flags. Any exception makes the method
     * return null.
     */
    private Uri addRingtone(int iPos, int iType){
    	Uri uri = null;
    	try{
	   	    RingInfo ring = (RingInfo)getElement(iPos);
	   	    String strDest = copyMP3(new File(ring.strDir),iType);
			File destFile = new File(strDest);
	        ContentValues contentValues = new ContentValues();
	        contentValues.put(MediaStore.MediaColumns.DATA, strDest);
	        contentValues.put(MediaStore.MediaColumns.TITLE, destFile.getName());
	        contentValues.put(MediaStore.MediaColumns.SIZE, destFile.length());
	        // The MIME type is audio/mp3 for AMR files as well.
	        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
	        if(iType == RingtoneManager.TYPE_ALARM){
	        	contentValues.put(MediaStore.Audio.Media.IS_ALARM, true);
	        	contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
	        	contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
	        	contentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
	        }else if(iType == RingtoneManager.TYPE_NOTIFICATION){
	        	contentValues.put(MediaStore.Audio.Media.IS_ALARM, false);
	        	contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
	        	contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
	        	contentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
	        }else if(iType == RingtoneManager.TYPE_RINGTONE){
	        	contentValues.put(MediaStore.Audio.Media.IS_ALARM, false);
	        	contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
	        	contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
	        	contentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
	        }

	        Log.w(TAG,"setRingtone="+strDest);  
	   		Uri newUri = MediaStore.Audio.Media.getContentUriForPath(strDest);   
			// Removing any existing row for the same path first means that setting the same file
			// twice leaves one MediaStore entry, not two.
			getContentResolver().delete(newUri, MediaStore.MediaColumns.DATA + "=?", new String[] { strDest });  
	   		uri = getContentResolver().insert(newUri, contentValues);
        }catch (Exception e) {
        }

 		return uri;
    }
    
    /**
     * Prepares the shared player on the file to read its length in milliseconds, then resets it so
     * that the next setDataSource starts from the idle state. The length is integer-divided into
     * whole seconds, so 65432 ms gives "65s". On an IllegalStateException or IOException the
     * result is "".
     */
    private String getCurPlayerDuration(String strMP3File){
    	int iDuration = 0;
    	String strDuration = "";
		try {
			mMediaPlayer.setDataSource(strMP3File);
			mMediaPlayer.prepare();
			iDuration = mMediaPlayer.getDuration();
			mMediaPlayer.reset();
			iDuration /= 1000;
			strDuration = iDuration +"s";
		} catch (IllegalStateException e) {
			mMediaPlayer.reset();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strDuration;
    }
    
    /**
     * Binds mList rows to my_rings_item views; the single holder field always refers to the holder
     * most recently bound in getView.
     */
    class MyAdapter extends BaseAdapter{
		private ViewHolder holder;
		public MyAdapter(){
		}
		public int getCount() {
			return getTotalSize();
		}
		public Object getItem(int iIndex) {
			return getElement(iIndex);
		}
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Recycles row views through their tag. The info line is built as "( 65s, <formatted size>
		 * )", and this calls getCurPlayerDuration, which prepares the file on the UI thread each
		 * time a row is bound.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MainActPage.this).inflate(R.layout.my_rings_item, null);
				holder.iv_img = (ImageView)convertView.findViewById(R.id.iv_ico);
				holder.tv_title = (TextView)convertView.findViewById(R.id.tv_ring_title);
				holder.tv_info = (TextView)convertView.findViewById(R.id.tv_ring_info);
				holder.btn_play = (ImageButton)convertView.findViewById(R.id.btn_play);
				holder.btn_pause = (ImageButton)convertView.findViewById(R.id.btn_pause);
				holder.btn_set = (ImageButton)convertView.findViewById(R.id.btn_set);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			RingInfo ring = (RingInfo)getElement(position);
			if (ring != null) {
				holder.tv_title.setText(ring.strTitle);
				String strInfo = "( " + getCurPlayerDuration(ring.strDir) + ", ";
			    strInfo += OtherUtil.FormatFileSize(ring.lFilesize) + " )";
				holder.tv_info.setText(strInfo);
				// Exactly one of play and pause is visible, chosen by bNormal; both get fresh
				// listeners because a recycled view may now belong to a different position.
				if(ring.bNormal){
					holder.btn_play.setVisibility(View.VISIBLE);
					holder.btn_play.setOnClickListener(new buttonListener(holder, position));
					holder.btn_pause.setVisibility(View.GONE);
					holder.btn_pause.setOnClickListener(new buttonListener(holder, position));
				}else{
					holder.btn_play.setVisibility(View.GONE);
					holder.btn_play.setOnClickListener(new buttonListener(holder, position));
					holder.btn_pause.setVisibility(View.VISIBLE);
					holder.btn_pause.setOnClickListener(new buttonListener(holder, position));
				}
				holder.btn_set.setOnClickListener(new buttonListener(holder, position));
				// BitmapFactory.decodeFile returns null when the icon file is missing or cannot be
				// decoded, which clears the image.
				Bitmap bitmap = BitmapFactory.decodeFile(ring.strImgIcon);
				holder.iv_img.setImageBitmap(bitmap);
			}
			return convertView;
		}
		/**
		 * One listener per button per binding; it remembers the row position and holder for the
		 * click.
		 */
		class buttonListener implements View.OnClickListener{
			private ViewHolder viewHolder;
			private int position;
			
			public buttonListener(ViewHolder vh,int pos){
				this.viewHolder = vh;
				this.position = pos;
			}
			public void onClick(View v) {
				int vid = v.getId();
				// Every row comes from the same layout, so comparing with the shared holder's
				// button IDs identifies which kind of button was pressed, whatever row it is in.
				if(vid == holder.btn_play.getId()){
					RingInfo ring = (RingInfo)getElement(position);
					// Stored before onPlay because the playback task reads mStrCurFile, not its
					// parameter.
					mStrCurFile = ring.strDir;
					Log.v("myring", "onClick mStrCurFile = " + mStrCurFile);
					onPlay(viewHolder, position);
				}else if(vid == holder.btn_pause.getId()){
					onPause(viewHolder, position);
				}else if(vid == holder.btn_set.getId()){
					// Stops playback and replaces any open popup, then builds the five menu
					// entries. Each entry stops playback again, performs its action for the
					// captured position, and dismisses the popup.
					stopRingPlay();
					if(mQuickAction == null){
						mQuickAction = new QuickActionActivity(v);
					}else{
						mQuickAction.dismiss();
						mQuickAction = new QuickActionActivity(v);
					}
					
					ActionItem actionItem = new ActionItem();					      
					actionItem.setTitle(getResources().getString(R.string.menu_ringtone));					      
					actionItem.setIcon(getResources().getDrawable(R.drawable.ringtone));				      
					actionItem.setOnClickListener(new View.OnClickListener() {
				        public void onClick(View v) {
				        	stopRingPlay();
				        	addAndSetRingtone(position,RingtoneManager.TYPE_RINGTONE);
				          	mQuickAction.dismiss();
				        }
				    });
					
					ActionItem actionItem1 = new ActionItem();
					actionItem1.setTitle(getResources().getString(R.string.menu_alarm));					      
					actionItem1.setIcon(getResources().getDrawable(R.drawable.alarm));				      
					actionItem1.setOnClickListener(new View.OnClickListener() {
				        public void onClick(View v) {
				        	stopRingPlay();
				        	addAndSetRingtone(position,RingtoneManager.TYPE_ALARM);
				          	mQuickAction.dismiss();
				        }
				    });
					
					ActionItem actionItem2 = new ActionItem();
					actionItem2.setTitle(getResources().getString(R.string.menu_notification));					      
					actionItem2.setIcon(getResources().getDrawable(R.drawable.notification));				      
					actionItem2.setOnClickListener(new View.OnClickListener() {
				        public void onClick(View v) {
				        	stopRingPlay();
				        	addAndSetRingtone(position,RingtoneManager.TYPE_NOTIFICATION);
				          	mQuickAction.dismiss();
				        }
				    });
					
					ActionItem actionItem3= new ActionItem();
					actionItem3.setTitle(getResources().getString(R.string.menu_contact_ring));
					actionItem3.setIcon(getResources().getDrawable(R.drawable.contact));
					actionItem3.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							stopRingPlay();
							RingInfo ring = (RingInfo)getElement(position);
				        	setContactRingtone(ring.strDir);
				          	mQuickAction.dismiss();
						}
					});
					
					ActionItem actionItem4= new ActionItem();
					actionItem4.setTitle(getResources().getString(R.string.menu_delete));
					actionItem4.setIcon(getResources().getDrawable(R.drawable.delete));
					actionItem4.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							stopRingPlay();
							RingInfo ring = (RingInfo)getElement(position);
				        	
							//delete file
							File file = new File(ring.strDir);
				        	// The file is removed first and the popup closed. runnable.run()
				        	// redraws on this thread, then the file's MediaStore row is removed by
				        	// its _data path, and a full rescan drops the row from mList.
				        	file.delete();
				        	
				          	mQuickAction.dismiss();
				          	
				          	runnable.run();
				          	
				          	//delete database
							Uri uri = MediaStore.Audio.Media.getContentUriForPath(ring.strDir);
							String strCondition = "_data=?";
							getContentResolver().delete(uri, strCondition, new String[] { ring.strDir });
							
							refreshListViewAll();
						}
					});
					
					mQuickAction.addActionItem(actionItem);
					mQuickAction.addActionItem(actionItem1);
					mQuickAction.addActionItem(actionItem2);
					mQuickAction.addActionItem(actionItem3);
					mQuickAction.addActionItem(actionItem4);
					mQuickAction.show();		
				}
			}
		}

    }
    
    /**
     * Marks the row as playing and redraws, stops the previous task's player, and then starts a
     * new task. The stop has to come before the new task is assigned, because stopRingPlay can
     * only reach the task stored in pAudio.
     */
    private void onPlay(ViewHolder vh, int pos){
    	reSetLocalData(pos);
    	refreshListView();
    	stopRingPlay();
    	
    	pAudio = new pAudioAsyncTask();
		pAudio.execute(mStrCurFile);
    }
    /**
     * Shows every row as idle again and stops the current task's player.
     */
    private void onPause(ViewHolder vh, int pos){
    	reSetLocalData(-1);
    	refreshListView();
    	stopRingPlay();
    }
    private void onSet(ViewHolder vh, int pos){
    	
    }
    
    /**
     * Back is always consumed: the ifno string resource
     * decides whether the rate-and-quit dialog or the plain quit dialog appears, and other keys go
     * to the default handling.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean bRes = true;
	    if(keyCode == KeyEvent.KEYCODE_BACK){
	    	String strTest = getResources().getString(R.string.ifno);
			if(strTest.equals("Y")){
				quitSystem(this);
			}else{
				quitSystem();
			}
	        bRes = true;
	    }else{
	        bRes = super.onKeyDown(keyCode, event);
	    }
		return bRes;
	}  
    
	/**
	 * Yes finishes the activity; cancel only closes the dialog.
	 */
	public void quitSystem(){
		new AlertDialog.Builder(this)  
		.setTitle(getResources().getString(R.string.txt_quit_title))  
		.setMessage(getResources().getString(R.string.txt_quit_body))
		.setIcon(R.drawable.icon)  
		.setPositiveButton(getResources().getString(R.string.btn_yes),  
		                                                        new DialogInterface.OnClickListener(){  
		                                                                 public void onClick(DialogInterface dialog,  
		                                                                                           int whichButton){  
				finish();
		                                                                 }  
		                                                      })  
		                                                      .setNegativeButton(getResources().getString(R.string.btn_cancel),  
		                                                              new DialogInterface.OnClickListener(){  
		                                                                 public void onClick(DialogInterface dialog,  
		                                                                             int whichButton){  
		                                                                       
		                                                                 }  
		                                                          })  
		                                .show(); 
		
	}
	
	/**
	 * The positive button finishes right away; the negative button opens this package's market
	 * details page first and then finishes.
	 */
	public void quitSystem(Context c){
		final String packagename = this.getPackageName();
		new AlertDialog.Builder(c)  
	 .setTitle(this.getResources().getString(R.string.txt_quit_title))
		.setMessage(this.getResources().getString(R.string.txt_rate))
		.setIcon(R.drawable.icon)
		.setPositiveButton(this.getResources().getString(R.string.btn_rate_quit),  
		                                                        new DialogInterface.OnClickListener(){  
		                                                                 public void onClick(DialogInterface dialog,  
		                                                                                           int whichButton){  
				finish();
		                                                                 }  
		                                                      })  
		                                                      .setNegativeButton(this.getResources().getString(R.string.btn_rate),  
		                                                              new DialogInterface.OnClickListener(){  
		                                                                 public void onClick(DialogInterface dialog,  
		                                                                             int whichButton){  
		                                                                    // go to google play
	                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename));  
	                startActivity(intent);  
				finish();
		                                                                 }  
		                                                          })  
		                                .show(); 
		
	}
    
	 /**
	  * Copies one asset to strDestFile in 1024-byte chunks, only when the destination does not
	  * already exist, so existing files are never overwritten. Each stream is closed in its own
	  * try, so a failed close does not stop the others from closing.
	  */
	 @SuppressWarnings("unused")
	private void releaseAssetRes(String strSrcFile, String strDestFile){
		 File file = new File(strDestFile);
			if(!file.exists()){
				InputStream fis = null;
				OutputStream os = null;
				
				BufferedInputStream bis = null;
				BufferedOutputStream bos = null;
				try{
					fis = getAssets().open(strSrcFile);
					bis = new BufferedInputStream(fis);
					os = new FileOutputStream(strDestFile);
					bos = new BufferedOutputStream(os);
					
					byte[] buf = new byte[1024];
                    int len=0;
					while((len=bis.read(buf))!=-1){
						bos.write(buf,0,len);
						bos.flush();
					}
				}catch(IOException e){
					e.printStackTrace();
				}finally{
					if( bis != null )
						try {
							bis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					if( fis != null )
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					if(bos != null){
						try {
							bos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(os != null){
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
	}
	
    /**
     * When the sub folder lists no entries, it creates the folder and copies every top-level asset
     * into it under the same name. Exceptions are logged and stop the copy.
     */
    @SuppressWarnings("deprecation")
	private void Initialization(){
    	String strDir = RingUtil.getSubFolder()+"/";
		Log.v("myring", "strDir = " + strDir);
		try{
			File file = new File(strDir);
			File[] filelist = file.listFiles();
			if(filelist.length == 0){
				Log.v("myring", "mkdirs strDir = " + strDir);
				file.mkdirs();
				
				// copy every asset into the empty ring folder
				{
					String[] fsubFiles = getResources().getAssets().list("");
					Log.v("myring", "fsubFiles.length = " + fsubFiles.length);
					for(int iIndex = 0; iIndex < fsubFiles.length; iIndex ++){
						releaseAssetRes(fsubFiles[iIndex], strDir + fsubFiles[iIndex]);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
    } 
	private void printme(String msg){
    	Log.v("RingDebug", msg);
    }
    
    /**
     * Plays mStrCurFile on the shared player, stopping and resetting it first if it is already
     * playing, because setDataSource needs the idle state. An IllegalStateException resets the
     * player, and other errors are ignored.
     */
    class MyPlayerRunnable implements Runnable{
    	public void run(){
			try{
   			    Log.v("RingPlay", "play run start.......");			    
    			Log.v("RingPlay", "play run.......");
				if(mMediaPlayer.isPlaying()){
					mMediaPlayer.stop();
					mMediaPlayer.reset();
				}
				Log.v("RingPlay", "src="+mStrCurFile);
				mMediaPlayer.setDataSource(mStrCurFile);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
	        }catch(IllegalStateException e){  
	            Log.v("RingPlay", "play IllegalStateException.......");
	        	mMediaPlayer.reset();
	        }catch(Exception e){
	        }
    	}
    }
    
    /**
     * What 0 stops and resets the shared player. What 1 switches the ViewHolder in msg.obj to show
     * its pause button and then falls through to the break.
     */
    class MyHandler extends Handler {
		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg){
			   switch(msg.what){
			   case 0:
				   if(mMediaPlayer.isPlaying()){
						mMediaPlayer.stop();
					}
		            mMediaPlayer.reset();
			        break;
			    case 1:
			    	ViewHolder vh = (ViewHolder)msg.obj;
			    	vh.btn_play.setVisibility(View.GONE);
			    	vh.btn_pause.setVisibility(View.VISIBLE);
			    default:
			       break;
			   }
			   super.handleMessage(msg);
		}
	}
    
    /**
     * Does nothing until a playback task has been started, and it stops only that task's player.
     */
    private void stopRingPlay(){
		//1.stop all ringtones that is playing.
    	if (pAudio != null){
    		mbPause = true;
			pAudio.StopPlay();
			Log.v("RingPlay", "stopRingPlay called");
		}
	}
	private boolean fileExist(String strFilePath){
		Log.v("myring", "fileExist  strFilePath = " + strFilePath);
		File file = new File(strFilePath);
		return file.exists();
	}
	/**
	 * Builds the destination as the root path, "/MagicRing", the ring sub folder, a type folder,
	 * and the file name; for a ringtone "a.mp3" this ends in "/Ringtone/a.mp3". Any other type
	 * adds no type folder. Missing parent folders are created; when the copy fails the error is
	 * logged and null is returned.
	 */
	public String copyMP3(File f,int type){  
		String strDest = RingUtil.getRootPath() + "/MagicRing" + RingUtil.strRingSubFolder;
		switch (type){
		case RingtoneManager.TYPE_RINGTONE:
			strDest+= "/Ringtone/";
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			strDest+= "/Notification/";
			break;
		case RingtoneManager.TYPE_ALARM:
			strDest+= "/Alarm/";
			break;
		default:
			break;
		}
		strDest += f.getName();
		try{  
			//create dest folder
			File file=new File(strDest);
			if (!file.getParentFile().exists())  
		         file.getParentFile().mkdirs();

			RingUtil.copyFile(f.getAbsolutePath(), strDest); 
		}catch (Exception e){   
			e.printStackTrace();   
			return null;
		}  
		
		return strDest;
	}
	
	/**
	 * Adds a single share entry with ID 5001, which onOptionsItemSelected matches.
	 */
	public boolean onCreateOptionsMenu(Menu menu){
		menu.add(0, 5001, 0, getResources().getString(R.string.menu_share));
		return super.onCreateOptionsMenu(menu);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		super.onOptionsItemSelected(item);
		
	    switch (item.getItemId()){
	    	case 5001:
	    	{
	    		 Intent intent = new Intent(Intent.ACTION_SEND);    
	    		 intent.putExtra(Intent.EXTRA_EMAIL, new String[]{});    
	    		 intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.txt_mailcontent));    
	    		 intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.txt_mailsubject));  
	    		 intent.setType("text/plain");    
	    		 startActivity(Intent.createChooser (intent, getResources().getString(R.string.txt_choice)));    	
	    		break;
	    	}
	    	default:
	    		break;
	    }
	
		return true;
	}
	
	/**
	 * Raw AsyncTask that plays on its own MediaPlayer. onPreExecute creates a player on the UI
	 * thread, and doInBackground releases it and makes a new one before playing, so StopPlay acts
	 * on whichever player the field holds at that moment.
	 */
	class pAudioAsyncTask extends AsyncTask{
		private MediaPlayer mPlayer;
		@Override
		protected void onCancelled(){
			super.onCancelled();
			
		}
		/**
		 * Stops and releases the player, and cancels the task, so calling it before doInBackground
		 * has started playback keeps the task from playing; doInBackground holds the same lock.
		 */
		public synchronized void StopPlay(){
			cancel(false);
			if(mPlayer != null && mPlayer.isPlaying()){
	    		mPlayer.stop();
	    	}
			if(mPlayer != null){
				mPlayer.release();
				mPlayer = null;
			}
		}
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPlayer= new MediaPlayer();
            Log.v("RingPlay", "onPreExecute ");
        }
	
		protected void onPostExecute(String strtxt){
			reSetLocalData(-1);
	    	refreshListView();
		}
		
		protected void onProgressUpdate(int iPercent){
		}
	
		@Override
		protected synchronized Object doInBackground(Object[] arrParams){
			Log.v("RingPlay", "doInBackground called and input 0 = " + arrParams[0]);
				try{
					if(isCancelled())
						return true;
					mPlayer.release();
					mPlayer = new MediaPlayer();
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							try{
								reSetLocalData(-1);
								refreshListView();
							}catch(Exception e){
							}
						}
					});
	                mPlayer.setDataSource(mStrCurFile);
	        		mPlayer.prepare();
	        		mPlayer.start();
				}catch(IllegalStateException e){
					Log.v("RingPlay", "async play IllegalStateException.......");
				}
				catch(Exception e){
				}
			return true;
		}
	}
	
	/**
	 * Orders newer files first: if f1 was modified at 1000 and f2 at 2000, the difference 1000
	 * gives 1 and f1 sorts after f2. Mapping the long difference to -1, 0 or 1 avoids overflow
	 * from casting it to int.
	 */
	class sortByTime implements Comparator<File> {   
		public int compare(File f1, File f2) { 
			long ldiff = f2.lastModified() - f1.lastModified();
			if(ldiff > 0)
				return 1;
			else if(ldiff == 0)
				return 0;
			else
				return -1;
		}   
	}
	
	/**
	 * Calls refreshListView on whatever thread calls run(); the delete action calls it directly on
	 * the UI thread.
	 */
	class LocalRunnable implements Runnable{		
		public void run(){
			refreshListView();
		}
	}
	
    /**
     * Caches one row's child views; getView stores it as the row view's tag so recycled rows skip
     * findViewById.
     */
    public final class ViewHolder{
    	public ImageView iv_img;	
    	public TextView tv_title;
    	public TextView tv_info;
       
		public ImageButton btn_play;
		public ImageButton btn_pause;
		public ImageButton btn_set;
    }
	

}
