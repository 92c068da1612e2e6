/*
 * Shows the MP3 and AMR files found in the app's sound folder as a list, newest first, and lets
 * the user play one, set it as ringtone, alarm, notification or contact ringtone, or delete it.
 * getLocalData scans the folder into mList, which the adapter reads for each row. Each row's
 * bNormal flag chooses between its play and pause buttons, and reSetLocalData moves that flag
 * between rows. Playback runs through pAudioAsyncTask, which reads the shared mStrCurFile, while
 * stopRingPlay stops the last task. Setting a sound copies the file into a per-type folder and
 * registers it in MediaStore before handing its uri to RingtoneManager.
 */
package com.Zaldanex;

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
	String TAG = "MainActPage";
	/**
	 * Stays false until the first onResume, so the resume that follows onCreate does not rescan a
	 * folder that onCreate has just read.
	 */
	private boolean mbResume = false;
	private boolean mbPause = false;
	private static final int NUMPERPAGE = 100; // 一页可以显示的item个数
	 
	private ListView listView;
	private Button mBtnMore;
	private Button mBtnRecord;
	/**
	 * Rows shown by the adapter, rebuilt in place by getLocalData; the list object itself is never
	 * replaced, so the adapter always reads the current contents.
	 */
	private ArrayList<RingInfo> mList = new ArrayList<RingInfo>(); 
    private MyAdapter mAdapter = new MyAdapter();
	private static final String AMR = "AMR";
	private static final String MP3 = "MP3";
	/**
	 * Shared player used to read each file's duration while rows are bound; onDestroy releases it.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private MyPlayerRunnable mPlayerRunnable = null;
	private Thread mPlayerThread = null;
    private MyHandler mHandler = new MyHandler();
    private QuickActionActivity mQuickAction = null;
    private LocalRunnable runnable = new LocalRunnable();
    /**
     * Path of the file to play; the play button sets it before onPlay starts a task, and the task
     * reads it on its background thread.
     */
    private String mStrCurFile;
    /**
     * Most recently started playback task; null until the first play, which keeps stopRingPlay a
     * no-op before then.
     */
    private pAudioAsyncTask pAudio;
    /**
     * The order here matters: the sub-folder is set before anything reads it, and the adapter is
     * attached before data loads, so filling mList later only needs the list to lay out again. A
     * read-only or shared card shows a closing alert and skips the scan; any other state that is
     * not mounted shows the alert but still tries the scan, with failures absorbed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_rings);
        RingUtil.setSubFolder(getPackageName());
        AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.adlayout);
        layout.addView(adView);
       
        adView.loadAd(new AdRequest());
        initView();
        
        listView.setAdapter(mAdapter);
        String strStatus = Environment.getExternalStorageState();
        if (strStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) 
		{
			showFinalAlert(getResources().getText(R.string.sdcard_readonly));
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
			try
			{
				getLocalData();      
			}
			catch( Exception e )
			{
				
			}
		}
    }
    /**
     * The dialog cannot be cancelled, so OK is the only way out and it always finishes the
     * activity.
     */
    private void showFinalAlert(CharSequence message) 
    {
   		new AlertDialog.Builder(this).setTitle(
   		getResources().getText(R.string.alert_title_failure)).setMessage(message)
   		.setPositiveButton(R.string.alert_ok_button,
   		new DialogInterface.OnClickListener() 
   		{
   			@Override
   			public void onClick(DialogInterface dialog, int whichButton) 
   			{
   				finish();
   			}
   		}).setCancelable(false).show();
    }    
    
    /**
     * The shared player is stopped only while playing, then released; stopRingPlay also releases
     * the task's own player, which is a separate object.
     */
    @Override
    protected void onDestroy()
    {
    	if (mMediaPlayer.isPlaying()) 
    	{
			mMediaPlayer.stop();
		}
    	mMediaPlayer.release();    
    	stopRingPlay();
    	super.onDestroy();
    }
    
    @Override
    protected void onStop()
    {
    	super.onStop();
		if (mMediaPlayer != null)
			mMediaPlayer.stop();
    }
    
    /**
     * Every resume after the first rescans the folder, so files added or removed while another
     * screen was open show up here.
     */
    @Override
    protected void onResume()
    {
    	if(mbResume)
			refreshListViewAll();
    	else
    		mbResume = true;
    	super.onResume(); 
    }

    /**
     * Rescans the folder, then redraws; use this when files may have changed on disk.
     */
    protected void refreshListViewAll()
    {
    	getLocalData();
    	mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Redraws from mList as it stands, for use when only the bNormal flags changed.
     */
    protected void refreshListView()
    {
    	mAdapter.notifyDataSetChanged();
    }
    /**
     * Looks up the two buttons and the list, then wires their listeners; onCreate calls it before
     * it sets the adapter, because listView is null until this runs.
     */
    private void initView()
    {
    	mBtnMore = (Button) findViewById(R.id.btn_more);
    	mBtnRecord = (Button) findViewById(R.id.btn_search);
		listView = (ListView) findViewById(R.id.lv_ring);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick( AdapterView parent, 
									 View view,int position, long id) 
			{	
			    Log.v("zxl",position + "clicked!");	 
			}		  
		});
		// When the shared player finishes, every row goes back to showing its play button.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
	    {
			public void onCompletion(MediaPlayer mp)
			{
				 try
	             {
					 reSetLocalData(-1);
			   	     refreshListView();     
	             }
	             catch( Exception e )
	             {
	             	
	             }
			}
	    });   
		// Stops any playing sound before leaving for a store search by publisher name.
		mBtnMore.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				stopRingPlay();
				String myName = "SamplePub";
		        Intent installIntent = new Intent(Intent.ACTION_VIEW);
		        installIntent.setData(Uri.parse("http://market.android.com/search?q=pub:" + myName));
		        startActivity(installIntent);
			}			
		});
		// The button with the search id opens the recording screen; playback is stopped first so
		// the two screens do not both use audio.
		mBtnRecord.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				stopRingPlay();

				Intent intent = new Intent(MainActPage.this,
							RecordActPage.class);
				startActivity(intent);
			}			
		});
    }
    
    /**
     * Fills mList from the sub-folder, keeping only .mp3 and .amr files, sorted newest first by
     * sortByTime. Each entry starts with bNormal true, which shows its play button. A file whose
     * entry throws while it is built is skipped, and the rest are still read.
     */
    protected void getLocalData()
    {
    	if (mList.size() > 0)
    	{
    		mList.clear();
    	}
    	 
        // The trailing slash is part of the path used to build icon names below, for example a
        // folder path plus "/" plus a file name.
        String strDir = RingUtil.getSubFolder() + "/";
        File file = new File(strDir);
        
        String strIconFile = "";
        if(file.exists())
        {    
            File[] subFiles = file.listFiles();
            // Sorting needs an array that is not null, so this runs only after the exists check
            // above.
            Arrays.sort(subFiles, new sortByTime());
            for(int iIndex = 0; iIndex < subFiles.length; iIndex++)
            {
                File curFile = subFiles[iIndex];
                String strFName = curFile.getName();
                String strFPath = curFile.getAbsolutePath();
                if(curFile.isFile())
                {
                    boolean validFile = validFile(strFName);
                    try
                    {
	                    if(validFile)
	                    {
	                    	RingInfo ringInfo = new RingInfo();
	                    	ringInfo.strTitle = curFile.getName();
	                    	ringInfo.strDir = strFPath;
	                    	ringInfo.lFilesize = curFile.length(); 
	                    	ringInfo.bNormal = true;
	                    	
	                    	// 图标取和其同名的jpg或png文件，没有则用默认图标
	                    	String strFPathPart = strFPath.substring(0,strFPath.lastIndexOf("."));
	                    	// AMR files always use a fixed icon in the same folder; for /x/a.amr
	                    	// that is /x/list_icon_amr.png.
	                    	if (strFName.toUpperCase().endsWith(".AMR"))
	                    	{
	                    		ringInfo.strImgIcon = strFPathPart.substring(0, strFPathPart.lastIndexOf("/") + 1)  + "list_icon_amr.png";
	                    	}
	                    	else 
	                    	{
	                    		// For /x/song.mp3 the prefix is /x/song, so /x/song.jpg is tried
	                    		// first, then /x/song.png, then the shared /x/list_icon_mp3.png.
	                    		strIconFile = strFPathPart + ".jpg";
	                    		String strIconFile2 = strFPathPart + ".png";
	                    		if ( fileExist(strIconFile) )
	                    		{
	                    			ringInfo.strImgIcon = strIconFile;
	                    		}
	                    		else if ( fileExist(strIconFile2) )
	                    		{
	                    			ringInfo.strImgIcon = strIconFile2;
	                    		}
	                    		else 
	                    		{
	                    			ringInfo.strImgIcon = strFPathPart.substring(0, strFPathPart.lastIndexOf("/") + 1) + "list_icon_mp3.png" ;
								}
							}
	                    	Log.v("myring", "ringInfo.strDir = " + ringInfo.strDir);
	                    	Log.v("myring", "ringInfo.strImgIcon = " + ringInfo.strImgIcon);
	                    	mList.add(ringInfo);
	                    }              	
                    }
                    catch (Exception e) {
					}
                }
            }
        }
    }
    
    /**
     * Marks only the row at iPos as playing (bNormal false) and every other row as normal; passing
     * -1, or any index outside the list, marks all rows normal. With three rows and iPos 1, the
     * flags become true, false, true.
     */
    protected void reSetLocalData(int iPos)
    {
    	for(int i=0; i<mList.size(); i++)
    	{
    		if (i == iPos)
    			mList.get(i).bNormal = false;
    		else 
    			mList.get(i).bNormal = true;
		}
    }
    
    /**
     * Matches the extension in any letter case, so "Song.Mp3" and "a.AMR" both pass.
     */
    private boolean validFile(String strFName)
    {
        return strFName.toUpperCase().endsWith(".MP3")
                || strFName.toUpperCase().endsWith(".AMR");
    }
           
   /**
    * Row count the adapter reports; it is 0 only when mList is empty.
    */
   private int getTotalSize()
   {
       int iListLength = 0;
       if ( mList != null )
       {
           iListLength = mList.size();
           printme("iListLength = " + iListLength);
       }
       return iListLength;
   }
   
   /**
    * Rows come straight from mList, so an index outside it throws rather than returning null.
    */
   private Object getElement( int iIndex )
   {
       if ( mList != null )
           return mList.get(iIndex);
       return null;
   }
   /**
    * Looks up the file's MediaStore row by its path and appends the first column of the first
    * match to the audio content uri. With no match, id stays -1 and the uri ends in "-1".
    * ListContactActivity receives this uri as its intent data.
    */
   private void setContactRingtone(String strFile)
   {
		Intent intent = new Intent();
		ContentResolver resolver = getContentResolver();
		int id = -1;
		Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.DATA + "=?", new String[] { strFile }, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			id = cursor.getInt(0);
		}
		cursor.close();
		Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + id);
		Log.i(TAG, "SET contact ringtone: uri=" + uri.toString());
		intent.setData(uri);
		intent.setClass(this, ListContactActivity.class);
		startActivity(intent);
   }
   //设置铃音（1）、通知（2）或闹钟（4）
   private boolean addAndSetRingtone(int iPos, int iType)
   {
	   // True only when addRingtone returned a uri, which means the copy and the MediaStore insert
	   // both worked. RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM are 1, 2
	   // and 4, matching the comment above.
	   boolean bRes = false;
	   Uri uri = addRingtone(iPos, iType);
	   if (uri != null)
	   {
	       RingtoneManager.setActualDefaultRingtoneUri(this, iType, uri);
	       bRes = true;
	   }
	   return bRes;
   }
   
   /**
    * Copies the row's file into the folder for iType, describes the copy in MediaStore and returns
    * the new row's uri. Any failure returns null, for example when copyMP3 returns null and new
    * File(null) throws.
    */
   private Uri addRingtone(int iPos, int iType)
   {
	   Uri uri = null;
	   try 
	   {
		   RingInfo ring = (RingInfo) getElement(iPos);
		   String strDest = copyMP3(new File(ring.strDir), iType);
		   File destFile = new File(strDest);
		   ContentValues contentValues = new ContentValues();
		   contentValues.put(MediaStore.MediaColumns.DATA, strDest);
		   contentValues.put(MediaStore.MediaColumns.TITLE, destFile.getName());
		   contentValues.put(MediaStore.MediaColumns.SIZE, destFile.length());
		   contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		   // Exactly one of the alarm, notification and ringtone flags is set true, so the
		   // system's pickers list the copy only under the chosen kind; a type outside these three
		   // sets none.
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
			   contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			   contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			   contentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
		   }
		   Log.w(TAG, "setRingtone=" + strDest);
		   Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(strDest);
		   // Removing any row that already holds this path before the insert keeps a second copy
		   // of the same sound from adding a duplicate MediaStore entry.
		   getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[] { strDest });
		   uri = getContentResolver().insert(contentUri, contentValues);
	   } 
	   catch (Exception e) 
	   {
		   uri = null;
	   }
	   return uri;
   }
   
   /**
    * Prepares the shared player on the given file, reads its length in milliseconds and resets the
    * player for the next call. Returns "" when preparing fails.
    */
   private String getCurPlayerDuration(String strMP3File)
   {   
	   try
	   {
		   mMediaPlayer.setDataSource(strMP3File);
		   mMediaPlayer.prepare();
		   int iDuration  =  mMediaPlayer.getDuration();
		   mMediaPlayer.reset();
		   // Integer division cuts the fraction off, so 5999 ms shows as "5s" and 800 ms as "0s".
		   iDuration = iDuration/1000;
		   String strDuration = iDuration + "s";
		   return strDuration;
	   } 
	   catch (IllegalStateException e) 
	   {
		   mMediaPlayer.reset();
	   } 
	   catch (IOException e) 
	   {
		   e.printStackTrace();
	   }
	   return "";
   }
   
   
   /**
    * The row's pause button appears before the old task stops and a new one starts on mStrCurFile,
    * which the caller must set first.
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
    * Resets every row to its play button and stops the current task.
    */
   private void onPause(ViewHolder vh, int pos)
   {
	   reSetLocalData(-1);
	   refreshListView();
	   stopRingPlay();
   }
   
   private void onSet(ViewHolder vh, int pos)
   {
	   
   }
   
    /**
     * Binds mList rows to my_rings_item views; count and items come from getTotalSize and
     * getElement, and the item id is just the position.
     */
    class MyAdapter extends BaseAdapter
    {   
        public MyAdapter()
        { 
        }
        public int getCount() 
        {            
            return getTotalSize();
        }
     
        public Object getItem(int iIndex) 
        {        
            return getElement(iIndex);
        }
     
        public long getItemId( int position) 
        {
            return position;
        }
        
        private ViewHolder holder;
        /**
         * Reuses a recycled row view through the ViewHolder in its tag, so the child views are
         * looked up only when a view is inflated. The adapter-wide holder field points to the last
         * row bound.
         */
        public View getView( int position, View convertView, ViewGroup parent) 
        {   
            if (convertView == null) 
            {
                holder = new ViewHolder();   
                convertView = LayoutInflater.from(MainActPage.this).inflate(R.layout.my_rings_item, null);
                holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_ico);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_ring_title);
                holder.tv_info = (TextView) convertView.findViewById(R.id.tv_ring_info);
                holder.btn_play = (ImageButton) convertView.findViewById(R.id.btn_play);
                holder.btn_pause = (ImageButton) convertView.findViewById(R.id.btn_pause);
                holder.btn_set = (ImageButton) convertView.findViewById(R.id.btn_set);
                convertView.setTag(holder); 
            } 
            else 
            {             
                holder = (ViewHolder) convertView.getTag();   
            }
            RingInfo ring = (RingInfo)getElement(position);
            if ( ring != null)
            {
                holder.tv_title.setText(ring.strTitle);
                // The info line reads like "( 12s, " plus the formatted size plus " )"; the
                // duration part is empty when the file cannot be prepared.
                String strInfo = "" + "( " + getCurPlayerDuration(ring.strDir) + ", ";
                strInfo += OtherUtil.FormatFileSize(ring.lFilesize) + " )";
                holder.tv_info.setText(strInfo);
                // A normal row shows play and hides pause; the playing row does the reverse.
                // Listeners are rebuilt at every bind so they carry this row's current position.
                if( ring.bNormal )
                {
                	        holder.btn_play.setVisibility(View.VISIBLE);
			       			holder.btn_play.setOnClickListener(new buttonListener(holder, position));
			       			holder.btn_pause.setVisibility(View.GONE);
			       			holder.btn_pause.setOnClickListener(new buttonListener(holder, position));
                }
                else
                {
        		       		holder.btn_play.setVisibility(View.GONE);
		       				holder.btn_play.setOnClickListener(new buttonListener(holder, position));
		       				holder.btn_pause.setVisibility(View.VISIBLE);
		       				holder.btn_pause.setOnClickListener(new buttonListener(holder, position));
                }
                holder.btn_set.setOnClickListener(new buttonListener(holder, position));	
                // The icon file is decoded again each time the row is bound; when decoding fails,
                // decodeFile gives null and the image is cleared.
                Bitmap bitmap = BitmapFactory.decodeFile(ring.strImgIcon);
                holder.iv_img.setImageBitmap(bitmap);
            }
            return convertView;
        }
        
	        /**
	         * Handles the play, pause and set buttons of one row and remembers the row's holder
	         * and position from bind time.
	         */
	        class buttonListener implements View.OnClickListener
	    	{
	    		private ViewHolder viewHolder;
	    		private int position;
	    		public buttonListener(ViewHolder vh, int pos)
	    		{
	    			viewHolder = vh;
	    			position = pos;
	    		}
	    		public void onClick(View view)
	    		{
	    			int vid = view.getId();
	    			// Buttons are matched by view id. Every row inflates the same layout, so the
	    			// ids read from the last-bound holder are the same for every row.
	    			if (vid == holder.btn_play.getId())
	    			{
	    				RingInfo ring = (RingInfo)getElement(position);
	    				mStrCurFile = ring.strDir;
	    				Log.v("myring", "onClick mStrCurFile = " + mStrCurFile);
		    			onPlay(viewHolder, position);
	    			}
	    			else if (vid == holder.btn_pause.getId())
	    			{
	    				onPause(viewHolder, position);
	    			}
	    			else if (vid== holder.btn_set.getId())
	    			{
	    				   stopRingPlay();
	    				   // Any open quick-action popup is dismissed and replaced, so only one
	    				   // exists at a time; each of the five actions stops playback first and
	    				   // dismisses it when done.
	    				   if (mQuickAction == null)
	    					   mQuickAction = new QuickActionActivity(view);
	    				   else {
	    					   mQuickAction.dismiss();
	    					   mQuickAction = new QuickActionActivity(view);
						   }
	    				   
	    		  		ActionItem actionItem1 = new ActionItem();
	    		  		actionItem1.setTitle(getResources().getString(R.string.menu_ringtone));
	    		  		actionItem1.setIcon(getResources().getDrawable(R.drawable.ringtone));		  		
	    		  		actionItem1.setOnClickListener(new View.OnClickListener()
	    		  		{
	    		  			public void onClick( View v )
	    		  			{
	    		  				stopRingPlay();
	    		  				 addAndSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
	    		  				 mQuickAction.dismiss();
	    		  			}
	    		  		});
	    		  		ActionItem actionItem2 = new ActionItem();
	    		  		actionItem2.setTitle(getResources().getString(R.string.menu_alarm));
	    		  		actionItem2.setIcon(getResources().getDrawable(R.drawable.alarm));
	    		  		actionItem2.setOnClickListener(new View.OnClickListener()
	    		  		{
	    		  			public void onClick( View v )
	    		  			{
	    		  				stopRingPlay();
	    		  				addAndSetRingtone(position, RingtoneManager.TYPE_ALARM);
	    		  			    mQuickAction.dismiss();
	    		  			}
	    		  		});
	    		  		
	    		  		ActionItem actionItem3 = new ActionItem();
	    		  		actionItem3.setTitle(getResources().getString(R.string.menu_notification));
	    		  		actionItem3.setIcon(getResources().getDrawable(R.drawable.notification));
	    		  		actionItem3.setOnClickListener(new View.OnClickListener()
	    		  		{
	    		  			public void onClick( View v )
	    		  			{
	    		  				stopRingPlay();
	    		  				addAndSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
	    		  			       mQuickAction.dismiss();
	    		  			}
	    		  		});
	    		  		
	    		  		ActionItem actionItem4 = new ActionItem();
	    		  		actionItem4.setTitle(getResources().getString(R.string.menu_contact_ring));
	    		  		actionItem4.setIcon(getResources().getDrawable(R.drawable.contact));
	    		  		actionItem4.setOnClickListener(new View.OnClickListener()
	    		  		{
	    		  			public void onClick( View v )
	    		  			{
	    		  				stopRingPlay();
	    		  				RingInfo ring = (RingInfo)getElement(position);
	    		  				setContactRingtone(ring.strDir);
	    		  			    mQuickAction.dismiss();
	    		  			}
	    		  		});
	    		  		
	    		  		ActionItem actionItem5 = new ActionItem();
	    		  		actionItem5.setTitle(getResources().getString(R.string.menu_delete));
	    		  		actionItem5.setIcon(getResources().getDrawable(R.drawable.delete));
	    		  		actionItem5.setOnClickListener(new View.OnClickListener()
	    		  		{
	    		  			public void onClick( View v )
	    		  			{
	    		  				stopRingPlay();
	    		  				RingInfo ring = (RingInfo)getElement(position);
	    		  				// The delete action removes the file, refreshes the list, deletes
	    		  				// the file's MediaStore row and then rescans the folder so the row
	    		  				// disappears.
	    		  				File file = new File(ring.strDir);
    		            		file.delete();
    		            		mQuickAction.dismiss();
    		            		// Called directly, this runs on the current thread; it only
    		            		// redraws and does not rescan.
    		            		runnable.run();
    		            		//同时从媒体库中删除该文件的记录
    		            		Uri uri = MediaStore.Audio.Media.getContentUriForPath(ring.strDir);
    		            		String strCondition = MediaStore.MediaColumns.DATA + "=?";
    		            		getContentResolver().delete(uri, strCondition, new String[] { ring.strDir });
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
     * Message 0 stops the shared player if it is playing and then resets it; message 1 switches
     * the ViewHolder passed in obj to show its pause button.
     */
    class MyHandler extends Handler
    {
        public MyHandler()
        {
        }
        
        @Override
        public void handleMessage(Message msg)
        {
             switch(msg.what)
             {
		             case 0: //stop Player
		            	 if (mMediaPlayer.isPlaying()) 
		            	 {
		            		 mMediaPlayer.stop();
		            	 }
		            	 mMediaPlayer.reset();
		            	 break;
		             case 1: //change status
		            	 ViewHolder vh = (ViewHolder)msg.obj;
		            	 vh.btn_play.setVisibility(View.GONE);
		            	 vh.btn_pause.setVisibility(View.VISIBLE);
		            	 break;
		             default:
		            	 break;
             }
        	 super.handleMessage(msg);
        }
    }
    /**
     * Plays mStrCurFile on the shared player, first stopping and resetting it if a sound is
     * already playing.
     */
    class MyPlayerRunnable implements Runnable
    {   
    	       @Override  
    	public void run() 
        { 
            try 
            {
            	Log.v("zxl","play run start.......");
            	Log.v("zxl","play run.......");

            	// setDataSource needs the player to be idle, so a playing player has to be stopped
            	// and reset first.
            	if (mMediaPlayer.isPlaying()) 
            	{
					mMediaPlayer.stop();
					mMediaPlayer.reset();
            	}
            	Log.v("zxl","src="+mStrCurFile);
            	mMediaPlayer.setDataSource(mStrCurFile);
            	mMediaPlayer.prepare();
            	mMediaPlayer.start();	           
            } 
            catch (IllegalStateException e)
            {
            	Log.v("zxl","play IllegalStateException.......");
            	mMediaPlayer.reset();
            } 
            catch (Exception e) 
            {
			}
        }   
    }
    
    /**
     * Each run creates its own MediaPlayer in doInBackground, separate from mMediaPlayer. StopPlay
     * stops it while it is playing, releases it and cancels the task, so a task stopped before
     * doInBackground starts does not play; doInBackground holds the same lock.
     */
    class pAudioAsyncTask extends AsyncTask
    {
    	/**
    	 * The player for this task; onPreExecute creates it, doInBackground replaces it, and
    	 * StopPlay releases it and sets it to null.
    	 */
    	private MediaPlayer mPlayer;
    	
    	protected void onCancelled()
    	{
    		super.onCancelled();
    	}
    	/**
    	 * cancel(false) only sets the cancelled flag and does not interrupt the thread; the flag
    	 * is what makes a task that has not started yet return early.
    	 */
    	public synchronized void StopPlay()
    	{
    	   cancel(false);
    	   if (mPlayer != null && mPlayer.isPlaying()) 
      	   {
      		   mPlayer.stop();
      	   }
    	   if (mPlayer != null)
    	   {
    		   mPlayer.release();
    		   mPlayer = null;
    	   }
    	}
    	/**
    	 * Runs on the UI thread before doInBackground, so mPlayer is never null when the
    	 * background step starts.
    	 */
    	@Override
    	protected void onPreExecute()
    	{
            super.onPreExecute();
            mPlayer = new MediaPlayer();
    		Log.v("zxl", "onPreExecute ");
    	}
    	/**
    	 * Plays mStrCurFile and returns at once, so the sound keeps playing after the task has
    	 * completed. When the sound ends, the completion listener resets all rows. Prepare and
    	 * start failures are swallowed, and the row keeps its pause button until the user or the
    	 * listener resets it.
    	 */
    	@Override
    	protected synchronized Object doInBackground( Object[] arrParams )
    	{
    		Log.v("zxl", "doInBackground called and input 0 = " + arrParams[0]);
    		try 
            {
            	if (isCancelled())
            		return true;
            	// The player from onPreExecute is released and replaced here, and the new one is
            	// the one that gets the file and the completion listener.
            	mPlayer.release();
            	mPlayer = new MediaPlayer();
            	mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
    		    {
    				public void onCompletion(MediaPlayer mp)
    				{
    					 try
    		             {
    						 reSetLocalData(-1);
    				   	     refreshListView();     
    		             }
    		             catch( Exception e )
    		             {
    		             	
    		             }
    				}
    		     });  
            	mPlayer.setDataSource(mStrCurFile);
            	mPlayer.prepare();
            	mPlayer.start();
			} catch (IllegalStateException e)
			{
				Log.v("zxl","async play IllegalStateException.......");
			} catch (Exception e) 
			{

			}  
    		return true;
    	}
    	
    	protected void onProgressUpdate( int iPercent )
    	{
    	}
    	protected void onPostExecute( String strtxt )
    	{
    		 reSetLocalData(-1);
    		 refreshListView();
    	}
    }
    
    
    /**
     * Holds the six child views of one list row, so getView does not have to look them up on every
     * bind.
     */
    public final class ViewHolder
    {
        public ImageView iv_img;
        public TextView tv_title;
        public TextView tv_info;
        public ImageButton btn_play;
        public ImageButton btn_pause;
        public ImageButton btn_set;
    }
    /**
     * Orders files newest first by last-modified time.
     */
    class sortByTime implements Comparator<File>
    {
        public int compare( File f1, File f2 )
        {
            // The long difference is turned into its sign rather than cast to int, so a large gap
            // cannot overflow. With f1 at 1000 and f2 at 2000 the result is 1, which puts f1 after
            // f2.
            long ldiff = f2.lastModified() - f1.lastModified();
            return (ldiff>0 ? 1 : (ldiff==0 ? 0 : -1));
        }    
    }
    /**
     * Redraws the list without rescanning; the delete action calls run() directly rather than
     * posting it.
     */
    class LocalRunnable implements Runnable
    {
        public void run() 
        {
        	refreshListView();
        }   
    }
    
    /**
     * Always consumes the back key; the activity closes only through a dialog button. A string
     * resource equal to "Y" chooses the rate-or-quit dialog, and any other value chooses the plain
     * quit dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	boolean bRes = true;
    	if (keyCode == KeyEvent.KEYCODE_BACK) 
    	{
    		if( getResources().getString(R.string.ifno).equals("Y"))
    		{
    			quitSystem(MainActPage.this);
    		}
    		else
    		{
    			quitSystem();
    		}
    	}
    	else
    		bRes = super.onKeyDown(keyCode, event);
    	return bRes;
    }
    
    /**
     * Yes finishes the activity; Cancel only closes the dialog.
     */
    public void quitSystem() 
    {
    		new AlertDialog.Builder(this)
    		.setTitle(getResources().getString(R.string.txt_quit_title))
    		.setMessage(getResources().getString(R.string.txt_quit_body))
    		.setIcon(R.drawable.icon)
    		.setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() 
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
     * One button finishes the activity; the other opens the store's details page for this package
     * and then finishes too, so both buttons end this screen.
     */
    public void quitSystem(Context c) 
    {
    		final String packagename = getPackageName();
    		new AlertDialog.Builder(c)
    		.setTitle(getResources().getString(R.string.txt_quit_title))
    		.setMessage(getResources().getString(R.string.txt_rate))
    		.setIcon(R.drawable.icon)
    		.setPositiveButton(getResources().getString(R.string.btn_rate_quit), new DialogInterface.OnClickListener() 
    		{
    			public void onClick(DialogInterface dialog, int whichButton) 
    			{
    				MainActPage.this.finish();
    			}
    		}).setNegativeButton(getResources().getString(R.string.btn_rate), new DialogInterface.OnClickListener() 
    		{
    				public void onClick(DialogInterface dialog, int whichButton) {
					// 跳转到market
    					Intent intent = new Intent(
    							Intent.ACTION_VIEW, Uri
    									.parse("market://details?id="+packagename));
    					MainActPage.this.startActivity(intent);
    					MainActPage.this.finish();
    				}
    		}).
    		show();
    }
    
    /**
     * Copies one asset to strDestFile in 1024-byte chunks, and only when the destination does not
     * exist yet, so an existing file is never overwritten. Errors are printed and not thrown.
     */
    private void releaseAssetRes(String strSrcFile,String strDestFile)
	{
    	int iLen = 0;
    	byte[] btBuffer = new byte[1024];
    	InputStream inputStream = null;
    	OutputStream outputStream = null;
    	BufferedInputStream bInputStream = null;
        BufferedOutputStream bOutputStream = null;
		File file = new File(strDestFile);
		if( !file.exists() )
		{	
			try 
			{
				inputStream = getAssets().open(strSrcFile);
				bInputStream = new BufferedInputStream(inputStream);
				outputStream = new FileOutputStream(strDestFile);
		        bOutputStream = new BufferedOutputStream(outputStream);
		        // read returns -1 at the end of the stream; each chunk is written with its actual
		        // length iLen, so a short final chunk writes only its real bytes.
		        for( ;(iLen = bInputStream.read(btBuffer)) != -1;)
		        {
		            bOutputStream.write(btBuffer, 0, iLen);
		            bOutputStream.flush();
		        }
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			finally
			{
		        if(null != bInputStream)
		        {
					try {
						bInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		        if(null != inputStream)
		        {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		        if(null != bOutputStream)
		        {	
					try {
						bOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		        if(null != outputStream)
		        {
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
     * Fills the sub-folder from the app's assets the first time it has no files, copying every
     * top-level asset name to a file of the same name.
     */
    private void Initialization()
    {
    	//查找目录
        String strDir = RingUtil.getSubFolder() + "/";
       
        Log.v("myring", "strDir = " + strDir);
        try
        {
         File file = new File(strDir);
         File[] filelist = file.listFiles();
         // Only an existing but empty folder leads to the copy; a folder that already holds any
         // file is left alone.
         if (filelist.length == 0) {
        	 Log.v("myring", "mkdirs strDir = " + strDir);
             file.mkdirs();
             
             // The empty path lists the top-level entries of the assets folder, and each name
             // becomes the destination file name.
             String[] fsubFiles = getResources().getAssets().list("");
             Log.v("myring", "fsubFiles.length = " + fsubFiles.length);
             for(int iIndex = 0; iIndex < fsubFiles.length; iIndex++)
             {
               releaseAssetRes(fsubFiles[iIndex], strDir + fsubFiles[iIndex]);
             }
         }
        }
        catch(Exception e1)
        {
              e1.printStackTrace();
        }
        
    }
    
    private void printme(String msg)
    {
    	Log.v("ming", msg);
    }
    
    /**
     * Acts only once a task has been started; it sets mbPause and asks that task to stop and
     * release its player.
     */
    private void stopRingPlay()
    {
    	 if(pAudio != null )
		 {
		 	mbPause = true;
		 	pAudio.StopPlay();
		 	Log.v("zxl","stopRingPlay called");
		 }
    }
    
    /**
     * Logs the checked path and reports whether anything exists there, file or directory.
     */
    private boolean fileExist(String strFilePath)
    {
    	Log.v("myring", "fileExist  strFilePath = " + strFilePath);
    	File file = new File(strFilePath);
    	return file.exists();
    }
    
    /**
     * Builds the destination from the root path, a fixed folder, the sub-folder and a folder per
     * type, then copies the file there under its own name. For TYPE_ALARM and a.mp3 the path ends
     * in /Alarm/a.mp3. Returns null if making the folders or the copy throws.
     */
    public String copyMP3(File f, int type)
    {
        String strDest = RingUtil.getRootPath() + "/MagicRing" + RingUtil.strRingSubFolder;
        // A type other than the three handled adds no type folder, so the file goes straight under
        // the sub-folder path.
        switch (type) {
			case RingtoneManager.TYPE_ALARM:
				strDest += "/Alarm/";
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				strDest += "/Notification/";
				break;
			case RingtoneManager.TYPE_RINGTONE:
				strDest += "/Ringtone/";
				break;
		}
        strDest += f.getName();
        try {
        	File file = new File(strDest);
        	if(!file.getParentFile().exists())
        	{
        		file.getParentFile().mkdirs();
        	}
			RingUtil.copyFile(f.getAbsolutePath(),strDest);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
        return strDest;
    }
    
    /**
     * Adds one menu item, id 5001, which onOptionsItemSelected matches.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		menu.add(0, 5001, 0, getResources().getString(R.string.menu_share));
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Returns true for every item, including ones not matched here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 5001:
			Intent intent = new Intent(Intent.ACTION_SEND);
			// The empty recipient array leaves the address for the user to fill in; the chooser
			// lets them pick any app that accepts plain text.
			intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
			intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.txt_mailcontent));
			intent.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.txt_mailsubject));
			intent.setType("text/plain");
			startActivity(Intent.createChooser(intent, getResources().getString(R.string.txt_choice)));
			break;
		}
		return true;
	}
}
