/*
 * Lists the MP3 and AMR files in the app's ring subfolder, newest first, and shows each one as a
 * row with its duration, size and icon. The row buttons start or stop playback on a background
 * task. A popup can copy the file into a per-type folder, register it in the MediaStore and make
 * it the default ringtone, alarm or notification sound; it can also pass the file to the contact
 * screen or delete it. mList backs the adapter, and each entry's bNormal flag decides whether its
 * row shows play or pause. The play click stores the path in mStrCurFile before onPlay starts the
 * task that reads it. stopRingPlay ends the previous task before any new playback or screen
 * change.
 */
package com.AldaTra;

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

public class MainActPage extends Activity 
{
	String TAG = "MainActPage";
	
	private static final String AMR = "AMR";
	private static final String MP3 = "MP3";
	
	private ListView listView;
	private Button mBtnRecord;
	private Button mBtnMore;
	
	/**
	 * False until the first onResume, so that call skips a rescan; onCreate has just filled the
	 * list.
	 */
	private boolean mbResume = false;
	private boolean mbPause = false;
	private static final int NUMPERPAGE = 100;
	/**
	 * Backing data for the adapter, rebuilt in place by getLocalData; a row's position is its
	 * index here.
	 */
	private ArrayList<RingInfo> mList = new ArrayList<RingInfo>();
	private MyAdapter mAdapter = new MyAdapter();
	/**
	 * Shared player used to read durations while binding rows, and by MyHandler and
	 * MyPlayerRunnable; the row playback task uses its own player. Released only in onDestroy.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private MyPlayerRunnable mPlayerRunnable = null;
	private Thread mPlayerThread = null;
	private MyHandler mHandler = new MyHandler();
	private QuickActionActivity mQuickAction = null;
	/**
	 * Written by the play button listener just before onPlay; the playback task reads this field
	 * rather than its execute argument.
	 */
	private String mStrCurFile;
	
	/**
	 * Most recent playback task; it stays null until the first play, so stopRingPlay does nothing
	 * before then.
	 */
	private pAudioAsyncTask pAudio;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_rings);
        
        // Must run before getLocalData, which builds its scan path from RingUtil.getSubFolder().
        RingUtil.setSubFolder(this.getPackageName());
        
        // Create an ad.
        AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

        // Add the AdView to the view hierarchy. The view will have no size
        // until the ad is loaded.
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.adlayout);
        layout.addView(adView);

        // Initiate a generic request to load it with an ad.
        AdRequest request = new AdRequest();
        adView.loadAd(request);
        
        // initView looks up listView, so it has to run before the adapter is attached.
        initView();
        listView.setAdapter(mAdapter);
        
        // load sdcard files
        String strStatus = Environment.getExternalStorageState();
        
        // A read-only or shared card shows the alert and skips loading. Any other state that is
        // not mounted, e.g. MEDIA_REMOVED, shows the no-card alert but still tries to load.
        if(strStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
        {
        	showFinalAlert(getResources().getText(R.string.sdcard_readonly));
        }
        else if(strStatus.equals(Environment.MEDIA_SHARED))
        {
        	showFinalAlert(getResources().getText(R.string.sdcard_shared));
        }
        else 
        {
            if(!strStatus.equals(Environment.MEDIA_MOUNTED))
            	showFinalAlert(getResources().getText(R.string.no_sdcard));
            
            try 
            {
            	// Failures are swallowed, so the list keeps whatever entries were added before the
            	// exception.
            	getLocalData();
    		} 
            catch (Exception e) 
    		{
    			
    		}
		}
    }
    
    /**
     * The dialog cannot be cancelled and its only button finishes the activity, so the alert ends
     * this screen.
     */
    private void showFinalAlert(CharSequence message)
    {
		new AlertDialog.Builder(this).setTitle(getResources().getText(R.string.alert_title_failure)).setMessage(message).setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton)
			{
				MainActPage.this.finish();
			}
		}).setCancelable(false).show();
    }
    
    protected void onDestroy() 
    {
    	// Stops the shared player before releasing it, then stopRingPlay releases the task's own
    	// player.
    	if(mMediaPlayer.isPlaying())
    	{
    		mMediaPlayer.stop();
    	}
    	
    	mMediaPlayer.release();
    	stopRingPlay();
    	
    	
        super.onDestroy();
    }
    
    protected void onStop() 
    {
    	super.onStop();
    	// Only the shared player is stopped here; the player owned by pAudio is left as it is.
    	if(mMediaPlayer != null)
    		mMediaPlayer.stop();
    }
    
    @Override
    protected void onResume()
    {
    	// Later resumes rescan the folder, so a file saved on the record screen appears on return.
    	if( mbResume )
		{
    		refreshListViewAll();
		}
    	else
		{
			mbResume = true;
		}
		super.onResume();
    }
    
    /**
     * Rescans the folder and redraws, unlike refreshListView, which only redraws after bNormal
     * flags change.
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
    	// Tapping a row only logs; playback is driven by the per-row buttons.
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				Log.v("RingPlayer", position + "clicked!");
			}
    	});
    	
    	mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
    	{
    		
    	    // When the shared player finishes, every row goes back to its play button.
    	    public void onCompletion(MediaPlayer mp)
    	    {
    	        try 
    	        {
					reSetLocalData(-1);
					refreshListView();
				} 
    	        catch (Exception e) 
				{
					
				}
    	    }
    	});
    	
    	mBtnMore.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view)
			{
				// Playback is stopped before leaving for another app or screen, here and in the
				// record button.
				stopRingPlay();
				
				String myName = "SampleStudio";
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setData(Uri.parse("http://market.android.com/search?q=pub:" + myName));
				startActivity(installIntent);
			}
    	});
    	
    	mBtnRecord.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view)
			{
				stopRingPlay();
				
				Intent intent = new Intent(MainActPage.this, RecordActPage.class);
				startActivity(intent);
			}
    	});
    }
    
    /**
     * Clears mList and lists the subfolder, keeping only files with an .mp3 or .amr ending in any
     * case. Each kept file gets a RingInfo with its title, path, size and icon. Nothing is added
     * when the folder does not exist.
     */
    protected void getLocalData()
    {
    	File f;

        if(mList.size() > 0)
    		mList.clear();
        
        String strDir = RingUtil.getSubFolder() + "/";
    	
    	//scan all sounds
    	f = new File(strDir);
    	if(f.exists())
    	{
    		String strFName;
    		String strFPath;
    		File subFiles[] = f.listFiles();
    		// Newest files come first; see sortByTime.
    		Arrays.sort(subFiles, new sortByTime());
    		boolean validFile;
    		
    		for(int iIndex = 0; iIndex < subFiles.length; iIndex++)
    		{
    			f = subFiles[iIndex];
    			strFName = f.getName();
    			strFPath = f.getAbsolutePath();
    			
    			// Subfolders are skipped; only plain files become entries.
    			if(f.isFile())
    			{
    				validFile = validFile(strFName);
    				
    				// A failure on one file skips just that file and the scan goes on.
    				try
    				{
    					if(validFile)
    					{
    						RingInfo ringInfo = new RingInfo();
    						ringInfo.strTitle = f.getName();
    						
    						ringInfo.strDir = strFPath;
    						
    						ringInfo.lFilesize = f.length(); 
    						
    						// True means idle, so the row shows its play button.
    						ringInfo.bNormal = true;
    						
    						// Path up to the last dot, e.g. "/d/song.mp3" gives "/d/song", used
    						// for the icon lookup.
    						String strFPathPart = strFPath.substring(0, strFPath.lastIndexOf("."));
    						
    					    if(strFName.toUpperCase().endsWith(".AMR"))
    					    {
    					    	// AMR files always use the shared "list_icon_amr.png" in the same
    					    	// folder, e.g. "/d/list_icon_amr.png".
    					    	ringInfo.strImgIcon = strFPathPart.substring(0, strFPathPart.lastIndexOf("/") + 1) + "list_icon_amr.png";
    					    }
    					    else
    					    {
    					    	String strIconJpg = strFPathPart + ".jpg";
    					    	String strIconPng = strFPathPart + ".png";
    					    	// For "/d/song.mp3", "/d/song.jpg" is used if it exists, otherwise
    					    	// "/d/song.png", otherwise "/d/list_icon_mp3.png".
    					    	if( fileExist(strIconJpg) )
    					    	{
    					    		ringInfo.strImgIcon = strIconJpg;
    					    	}
    					    	else if( fileExist(strIconPng) )
    					    	{
    					    		ringInfo.strImgIcon = strIconPng;
    					    	}
    					    	else
    					    	{
    					    		ringInfo.strImgIcon = strFPathPart.substring(0, strFPathPart.lastIndexOf("/") + 1) + "list_icon_mp3.png";
    					    	}
    					    }
    					    
    					    Log.v("myring", "ringInfo.strDir = " + ringInfo.strDir);
    					    Log.v("myring", "ringInfo.strImgIcon = " + ringInfo.strImgIcon);
    					    
    					    mList.add(ringInfo);
    				    }
    				}
    				catch(Exception e)
    				{
    					
    				}
    			}
    		}
    	}
    }
    
    /**
     * Only the entry at iPos is marked as playing. With four entries and iPos 2 the flags become
     * true, true, false, true; -1 marks every entry idle.
     */
    protected void reSetLocalData(int iPos)
	{
    	for(int i = 0; i < mList.size(); i++)
    	{
    		if(i == iPos)
    			mList.get(i).bNormal = false;
    		else
    			mList.get(i).bNormal = true;
    	}
	}
    
    private boolean validFile(String strFName)
    {
		// Case-insensitive check: "Tone.Mp3" passes, "a.wav" does not.
		if(strFName.toUpperCase().endsWith(".MP3") || strFName.toUpperCase().endsWith(".AMR"))
		{
			return true;
		}
		else
			return false;
    }
    
    private int getTotalSize()
    {
    	int iListLength = 0;
    	// Returns 0 when there is no list, so the adapter shows no rows.
    	if(mList != null)
    	{
    		iListLength = mList.size();
    		printme("iListLength = " + iListLength);
    	}
    	
    	return iListLength;
    }
    
    private Object getElement(int iIndex)
    {
    	// An index outside the list throws IndexOutOfBoundsException.
    	return mList != null ? mList.get(iIndex) : null;
    }
    
    /**
     * Finds the MediaStore row whose _data equals the path and takes column 0 of the first match
     * as the id. With no match the id stays -1 and the uri ends in "-1". The uri is sent to
     * ListContactActivity as the intent data.
     */
    private void setContactRingtone(String strFile)
	{
		Intent intent = new Intent();

		int id = -1;
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data=?",
				new String[] {strFile}, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			id = cursor.getInt(0);
		}
		cursor.close();
		
		Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + id);
		Log.i(TAG, "SET contact ringtone: uri=" + uri.toString());
		intent.setData(uri);
		intent.setClass(this, ListContactActivity.class);
		this.startActivity(intent);
	}
    
    private boolean addAndSetRingtone(int iPos, int iType)
	{
		boolean bRes = false;
		
		// Returns true only when the MediaStore insert produced a uri.
		Uri uri = addRingtone(iPos, iType);
		if (uri != null)
		{
			RingtoneManager.setActualDefaultRingtoneUri(this, iType,
					uri);
			bRes = true;
		}
		
		return bRes;
	}
    
    /**
     * Copies the file into its per-type folder, then describes the copy for the MediaStore. Only
     * the flag for the requested type is set true; a type other than the three handled gets no
     * flags. Any exception, for example a failed copy that leaves strDest null, makes this return
     * null.
     */
    private Uri addRingtone(int iPos, int iType)
    {
    	Uri uri = null;
    	try {
    		RingInfo ring = (RingInfo)getElement(iPos);
    		
			String strDest = copyMP3(new File(ring.strDir), iType);
			
			File destFile = new File(strDest);

			ContentValues contentValues = new ContentValues();
			contentValues.put(MediaStore.MediaColumns.DATA, strDest);
			contentValues.put(MediaStore.MediaColumns.TITLE, destFile.getName());
			contentValues.put(MediaStore.MediaColumns.SIZE, destFile.length());
			contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
			if (iType == RingtoneManager.TYPE_ALARM) 
			{
				contentValues.put(MediaStore.Audio.Media.IS_ALARM, true);
				contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
				contentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
			} 
			else if (iType == RingtoneManager.TYPE_NOTIFICATION) 
			{
				contentValues.put(MediaStore.Audio.Media.IS_ALARM, false);
				contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
				contentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
			} 
			else
			if (iType == RingtoneManager.TYPE_RINGTONE)
			{
				contentValues.put(MediaStore.Audio.Media.IS_ALARM, false);
				contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				contentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
			}
			Log.w(TAG, "setRingtone="+strDest);
			Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(strDest);
			/*
			 * Delete the same record first
			 */
			getContentResolver().delete(contentUri, "_data=?", new String[] {strDest});
			// The delete just above removes any earlier row for the same path, so repeated setting
			// does not leave duplicate entries.
			uri = getContentResolver().insert(contentUri, contentValues);
		} 
		catch (Exception e) 
		{
			
		}
    	
    	return uri;
    }
    
    
    /**
     * Prepares the shared player synchronously on the calling thread and converts milliseconds to
     * whole seconds, e.g. 65432 ms gives "65s". reset puts the player back to idle so the next row
     * can set a new source. Returns "" when the player cannot read the file.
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
        	return "" + iDuration + "s";
		} 
        catch ( IllegalStateException e ) 
		{
			mMediaPlayer.reset();
		}
        catch (IOException e) 
		{
			e.printStackTrace();
		}
		
	    return "";
    }
    
    //start play
	private void onPlay(ViewHolder vh, int pos)
	{
		// Marks the row as playing and redraws before any audio starts. The previous task is
		// stopped before the new one is made, so only one task player sounds at a time.
		reSetLocalData(pos);
		refreshListView();
		
		stopRingPlay();
		pAudio = new pAudioAsyncTask();
		pAudio.execute(mStrCurFile);
	}

	//stop play
	private void onPause(ViewHolder vh, int pos)
	{
		// Sets every row back to idle, then stops the task's player.
		reSetLocalData(-1);
		refreshListView();
		
		stopRingPlay();
	}
	
    //set ringtone
	private void onSet(ViewHolder vh, int pos)
	{
	    
	}
    
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // The Back key is consumed here, so Back always opens a quit dialog
        // instead of closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
        	// The value "Y" selects the quit dialog that offers a store rating; any other value
        	// gives the plain quit dialog.
        	String strIfno = getResources().getString(R.string.ifno);
        	
        	//show rate or not
        	if(strIfno.equals("Y"))
        	{
        		quitSystem(this);
        	}
        	else
        	{
        		quitSystem();
        	}
            
        	return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Yes finishes the activity; Cancel only closes the dialog.
	 */
	public void quitSystem() 
	{
		new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.txt_quit_title)).setMessage(getResources().getString(R.string.txt_quit_body))
			.setIcon(R.drawable.icon)
			.setPositiveButton(getResources().getString(R.string.btn_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					})
		    .setNegativeButton(getResources().getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
	
				}).show();
	}

    /**
     * Both buttons finish the activity; the rate button first opens this package's store details
     * page.
     */
    public void quitSystem(Context c) 
    {
        final String packagename = this.getPackageName();
        
        new AlertDialog.Builder(c)
        	.setTitle(getResources().getString(R.string.txt_quit_title)).setMessage(getResources().getString(R.string.txt_rate))
        	.setIcon(R.drawable.icon)
        	.setPositiveButton(getResources().getString(R.string.btn_rate_quit),
        		new DialogInterface.OnClickListener()
        		{
        			public void onClick(DialogInterface dialog, int whichButton) 
        			{
        				finish();
        			}
        		})
        	.setNegativeButton(getResources().getString(R.string.btn_rate),
        		new DialogInterface.OnClickListener()
        		{
        			public void onClick(DialogInterface dialog, int whichButton) 
        			{
        				Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse("market://details?id="+ packagename));
        				MainActPage.this.startActivity(intent);
        				finish();
        			}
        		}).show();
    }
    
    /**
     * Copies one asset to strDestFile in 1 KB chunks and returns at once if the destination
     * already exists, so existing files are never overwritten. Read and write errors are printed,
     * and a partly written file may be left in place.
     */
    private void releaseAssetRes( String strSrcFile, String strDestFile )
    {
    	File file = new File( strDestFile );
    	if( file.exists() )
    		return;
    	
    	InputStream isInput = null;
		OutputStream osOutput = null;
    	BufferedInputStream bisInput = null;
		BufferedOutputStream bosOutput = null;
		try 
		{
			isInput = getAssets().open( strSrcFile );
			bisInput = new BufferedInputStream( isInput );
			osOutput = new FileOutputStream( strDestFile );
			bosOutput = new BufferedOutputStream( osOutput );
			
			byte[] btBuffer = new byte[1024];
			int iLen;
			while ( ( iLen = bisInput.read( btBuffer ) ) != -1 )
			{
				bosOutput.write(btBuffer, 0, iLen);
				// Each chunk is flushed right after it is written.
				bosOutput.flush();
			}
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			// Each stream is closed in its own try, so a failed close does not stop the others
			// from being closed.
			if( bisInput != null )
			{
				try 
				{
					bisInput.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			
			if( isInput != null )
			{
				try 
				{
					isInput.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			
			if( bosOutput != null )
			{
				try 
				{
					bosOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if( osOutput != null )
			{
				try 
				{
					osOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }
    
    /**
     * When the ring subfolder is empty, creates it and copies every top-level asset into it with
     * releaseAssetRes. Any exception, including one from a missing folder, is only printed.
     */
    private void Initialization()
    {
    	String strDir = RingUtil.getSubFolder() + "/";
    	
    	Log.v("myring", "strDir = " + strDir);
    	
    	try
    	{
    		File file = new File( strDir );
    		File[] filelist = file.listFiles();
    		if( filelist.length == 0 )
    		{
    	    	Log.v("myring", "mkdirs strDir = " + strDir);
    			file.mkdirs();
    			String[] fsubFiles = getResources().getAssets().list( "" );
    			
    			Log.v("myring", "fsubFiles.length = " + fsubFiles.length);
    			
    			for( int iIndex = 0; iIndex < fsubFiles.length; iIndex++ )
    			{
    				releaseAssetRes( fsubFiles[iIndex], strDir + fsubFiles[iIndex] );
    			}
    		}
    	}
    	catch( Exception e )
    	{
    		e.printStackTrace();
    	}
    }
    
    private void printme(String msg)
    {
    	Log.v("RingList", msg);
    }
    
    /**
     * Message 0 stops and resets the shared player. Message 1 takes a ViewHolder in obj and
     * switches that row to its pause button; it must be handled on the UI thread.
     */
    class MyHandler extends Handler
    {
		public MyHandler()
		{
			super();
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			switch( msg.what )
			{
				case 0:
					if( mMediaPlayer.isPlaying() )
						mMediaPlayer.stop();
					
					mMediaPlayer.reset();
				break;
				
				case 1:
					ViewHolder vh = (ViewHolder)msg.obj;
					
					vh.btn_play.setVisibility(View.GONE);
					vh.btn_pause.setVisibility(View.VISIBLE);
					
				break;
			}
			
			super.handleMessage(msg);
		}
	}
    
    /**
     * Raw AsyncTask that plays mStrCurFile on its own player; the task object stays in pAudio so
     * stopRingPlay can reach its player later.
     */
    class pAudioAsyncTask extends AsyncTask
    {
    	private MediaPlayer mPlayer;

    	@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		}
		/**
		 * cancel(false) does not interrupt the worker; the shared lock with doInBackground keeps
		 * the player from being released during setup.
		 */
		public synchronized void StopPlay()
		{
			// A worker that has not started yet then plays nothing; doInBackground holds the same lock.
			cancel(false);
			if(mPlayer!=null)
			{
				if(mPlayer.isPlaying())
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		}
		
		/**
		 * Runs on the UI thread before the worker, so mPlayer is never null when doInBackground
		 * first uses it.
		 */
		protected void onPreExecute()
		{
			super.onPreExecute();
			mPlayer = new MediaPlayer();
			Log.v("RingPlayer", "onPreExecute ");
		}
		protected void onPostExecute(String strtxt)
		{
			reSetLocalData(-1);
    		refreshListView();
		}
		protected void onProgressUpdate(int iPercent)
		{
		}
		/**
		 * A new player is made for each task, in place of the one made in onPreExecute; StopPlay
		 * stops and releases this task's player.
		 */
		protected synchronized Object doInBackground(Object... params)
		{
			Log.v("RingPlayer", "doInBackground called and input 0 = " + params[0]);
			try
			{
				// If StopPlay ran first, the worker returns here without touching the player.
				if(isCancelled())
					return true;
				mPlayer.release();
				mPlayer=new MediaPlayer();
				// When this task's sound ends, every row goes back to its play button.
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
            	{
            		
            	    public void onCompletion(MediaPlayer mp)
            	    {
            	        try 
            	        {
    					reSetLocalData(-1);
    					refreshListView();
    				} 
            	        catch (Exception e) 
    				{
    					
    				}
            	    }
            	});
				
				// Uses whatever path the field holds at this moment, not params[0].
				mPlayer.setDataSource(mStrCurFile);
				mPlayer.prepare();
				// start returns at once, so the worker ends while the sound plays; the player
				// stays in mPlayer for StopPlay.
				mPlayer.start();
			}
			catch(IllegalStateException e)
			{
				Log.v("RingPlayer", "async play IllegalStateException.......");
			}
			catch(Exception e)
			{
				
			}
			
			return  true;
		}
	    	
    }

    
    /**
     * mbPause is set whenever a task exists; the call then stops and releases that task's player.
     */
    private void stopRingPlay()
    {
    	if(pAudio!=null)
		{
			mbPause = true;
			pAudio.StopPlay();
			Log.v("RingPlayer", "stopRingPlay called");
		}
    }
    
    private boolean fileExist(String strFilePath)
    {
    	Log.v("myring", "fileExist  strFilePath = " + strFilePath);
    	// Returns true for both files and directories at that path.
    	File file = new File(strFilePath);
    	return file.exists();
    }
    
    /**
     * Sorts files newest first by lastModified. It compares the sign of the long difference
     * instead of casting it to int, so large time gaps cannot overflow. E.g. f1 at 2000 and f2 at
     * 1000 give -1000, so the method returns -1 and f1 comes first.
     */
    class sortByTime implements Comparator<File>
    {
    	public int compare(File f1, File f2)
    	{
    		long ldiff = (f2.lastModified() - f1.lastModified());
    		
    		if(ldiff > 0)
    			return 1;
    		else if(ldiff == 0)
    			return 0;
    		else 
    			return -1;
    	}
    	
    }
    
    /**
     * Caches the views of one inflated row; it is stored as the row's tag so recycled rows skip
     * findViewById.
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
    
    class MyAdapter extends BaseAdapter
    {
    	/**
    	 * Holds the holder of the row bound most recently. buttonListener compares clicked ids
    	 * against it, which works because every row inflates the same layout and so shares the
    	 * same ids.
    	 */
    	private ViewHolder holder;
    	
    	public MyAdapter()
    	{
    		
    	}
    	
    	@Override
    	public int getCount() 
    	{
    		return getTotalSize();
    	}

    	@Override
    	public Object getItem(int iIndex) 
    	{
    		return getElement(iIndex);
		}

    	@Override
    	public long getItemId(int position) 
    	{
    		return position;
		}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) 
    	{
    		// A null convertView means a new row must be inflated; otherwise the recycled row's
    		// tag already holds its views.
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
    		
    		if( ring != null )
    		{
    			holder.tv_title.setText(ring.strTitle);
    			
    			// Reads the duration with the shared player each time a row is bound, e.g. "( 65s,
    			// " followed by the formatted size.
    			String strInfo = "( " + getCurPlayerDuration(ring.strDir) + ", ";
    			
    			strInfo += OtherUtil.FormatFileSize(ring.lFilesize);
    			strInfo += " )";
    			
    			holder.tv_info.setText(strInfo);
    			
    			// Idle rows show play and playing rows show pause. Both buttons get fresh
    			// listeners either way, because a recycled row may hold another position's
    			// listener.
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
    			
    			// decodeFile returns null for a missing or unreadable icon, which leaves the image
    			// view empty.
    			Bitmap bitmap = BitmapFactory.decodeFile(ring.strImgIcon);
    			
    			holder.iv_img.setImageBitmap(bitmap);
    		}
    		
    		return convertView; 
    	}
    	
    	/**
    	 * Captures the holder and position at bind time, so a click acts on the entry that was
    	 * shown when the row was bound.
    	 */
    	class buttonListener implements View.OnClickListener 
    	{ 
    		private int position; 
    		private ViewHolder viewHolder; 
    		
    		public buttonListener(ViewHolder vh, int pos) 
    		{ 
    			viewHolder = vh; 
    			position = pos; 
    		}
    		
    		public void onClick(View view) 
    		{ 
    			int vid = view.getId(); 
    			
    			if (vid == holder.btn_play.getId()) 
    			{   
    				RingInfo ring = (RingInfo)getElement(position);
    				// The path is stored before onPlay because the playback task reads
    				// mStrCurFile.
    				mStrCurFile = ring.strDir;
    				Log.v("myring", "onClick mStrCurFile = " + mStrCurFile);
    				
    				onPlay(viewHolder, position); 
    			} 
    			else if (vid == holder.btn_pause.getId()) 
    			{  
    				onPause(viewHolder, position); 
    			}
    			else if (vid == holder.btn_set.getId())
    			{
    				stopRingPlay();
    				
    				// Any open popup is dismissed before a new one is built for the tapped button.
    				if (mQuickAction == null) 
    				{
    					mQuickAction = new QuickActionActivity(view);
    				} 
    				else 
    				{
    					mQuickAction.dismiss();
    					mQuickAction = new QuickActionActivity(view);
    				}
    				
    				ActionItem actionItem = new ActionItem();
    				actionItem.setTitle(getResources().getString(R.string.menu_ringtone));
    				actionItem.setIcon( getResources().getDrawable( R.drawable.ringtone ) );
    			    actionItem.setOnClickListener(new View.OnClickListener(){
    			    	public void onClick(View v)
    			    	{   
    			    		stopRingPlay();
    			    		// This item and the next two differ only in the RingtoneManager type
    			    		// passed; each copies the file, registers it and sets it as the
    			    		// default for that type.
    			    		addAndSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
    			    		mQuickAction.dismiss();
    			    	}
    			    });
    			    
    			    //-------------------------------alarm---------------------
    				ActionItem actionItem2 = new ActionItem();
    				actionItem2.setTitle(getResources().getString(R.string.menu_alarm));
    				actionItem2.setIcon(getResources().getDrawable(R.drawable.alarm));
    			    actionItem2.setOnClickListener(new View.OnClickListener(){
    			    	public void onClick(View v)
    			    	{
    			    		stopRingPlay();
    			    		addAndSetRingtone(position, RingtoneManager.TYPE_ALARM);
    			    		mQuickAction.dismiss();
    			    	}
    			    });
    			    
    			    //--------------------------notification-----------------
    				ActionItem actionItem3 = new ActionItem();
    				actionItem3.setTitle(getResources().getString(R.string.menu_notification));
    				actionItem3.setIcon(getResources().getDrawable(R.drawable.notification));
    			    actionItem3.setOnClickListener(new View.OnClickListener(){
    			    	public void onClick(View v)
    			    	{
    			    		stopRingPlay();
    			    		addAndSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
    			    		mQuickAction.dismiss();
    			    	}
    			    });
    			    
    			    //---------------------------contact---------------------
    				ActionItem actionItem4 = new ActionItem();
    				actionItem4.setTitle(getResources().getString(R.string.menu_contact_ring));
    				actionItem4.setIcon(getResources().getDrawable(R.drawable.contact));
    			    actionItem4.setOnClickListener(new View.OnClickListener(){
    			    	public void onClick(View v)
    			    	{   
    			    		stopRingPlay();
    			    		
    			    		RingInfo ring = (RingInfo)getElement(position);
    			    		setContactRingtone(ring.strDir);
    			    		mQuickAction.dismiss();
    			    	}
    			    });
    			    
    			    //-----------------------delete-----------------------
    				ActionItem actionItem5 = new ActionItem();
    				actionItem5.setTitle(getResources().getString(R.string.menu_delete));
    				actionItem5.setIcon(getResources().getDrawable(R.drawable.delete));
    			    actionItem5.setOnClickListener(new View.OnClickListener(){
    			    	public void onClick(View v)
    			    	{
    			    		String strCondition;
    			    		
    			    		stopRingPlay();
    			    		
    			    		RingInfo ring = (RingInfo)getElement(position);
    			    		File file = new File(ring.strDir);
    			    		// The file is removed first; runnable.run then redraws on the current
    			    		// thread.
    			    		file.delete();
    			    		mQuickAction.dismiss();
    			    		runnable.run();
    			    		
    			    		Uri uri = MediaStore.Audio.Media.getContentUriForPath(ring.strDir);
							/*
							 * Delete the same record in mediastore.audio.media
							 */
							strCondition = "_data=?";
							// Removes the MediaStore row for the deleted path so it no longer
							// shows up as a ring.
							getContentResolver().delete(uri, strCondition, new String[] {ring.strDir});
							
							// Rescans the folder so the deleted file's row disappears and
							// positions shift down.
							refreshListViewAll();
    			    	}
    			    });
    				
    				// Items appear in the popup in the order they are added.
    				mQuickAction.addActionItem(actionItem);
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
     * Its run only calls refreshListView, so calling it directly redraws on the caller's thread.
     */
    private LocalRunnable runnable = new LocalRunnable();
    
    class LocalRunnable implements Runnable
	{
		public void run()
		{
			refreshListView();
		}
	};
	
	/**
	 * Plays mStrCurFile on the shared player, stopping and resetting it first if it is already
	 * playing. An IllegalStateException resets the player so it can be reused.
	 */
	class MyPlayerRunnable implements Runnable
    {
    	public void run()
    	{
    		try
			{
    			Log.v("RingPlayer", "play run start.......");
    			Log.v("RingPlayer", "play run.......");
    			
    			if( mMediaPlayer.isPlaying() )
				{
					mMediaPlayer.stop();
					mMediaPlayer.reset();
				}
    			
    			Log.v("RingPlayer", "src=" + mStrCurFile);
    			
    			mMediaPlayer.setDataSource( mStrCurFile );
    			
    			mMediaPlayer.prepare();
    			
    			mMediaPlayer.start();
			}
    		catch(IllegalStateException e)
			{
				Log.v("RingPlayer", "play IllegalStateException.......");
				mMediaPlayer.reset();
			}
			catch(Exception e)
			{
				
			}
    	}
    }
	
	
	//create Option Menu
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	// Id 5001 is the value onOptionsItemSelected matches to start the share chooser.
    	menu.add(0, 5001, 0, getResources().getString(R.string.menu_share));
    	
       return super.onCreateOptionsMenu(menu);
    }

	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		
		switch (item.getItemId())
		{
		    case 5001:
		        Intent intent = new Intent(Intent.ACTION_SEND);
		        // An empty recipient list leaves the address for the user to fill in within the
		        // chosen app.
		        intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
		        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.txt_mailcontent));
		        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.txt_mailsubject));
		        intent.setType("text/plain");
		        startActivity(Intent.createChooser(intent, getResources().getString(R.string.txt_choice)));
		     break;
		    default:
		    break;
		}
		// Returns true for every item, including ids it does not handle.
		return true;
	}
	
	/**
	 * Builds the target path from the root path, MagicRing, the ring subfolder, a per-type folder
	 * and the file name, then copies the file there. Returns the path, or null when the copy
	 * fails.
	 */
	public String copyMP3(File f, int type)
    {
		// For root "/r", subfolder "/S", TYPE_RINGTONE and "a.mp3", the result is the root, the
		// fixed folder name, "/S/Ringtone/a.mp3". A type other than the three handled adds no type
		// folder and no slash before the name.
		String strDest = RingUtil.getRootPath() + "/MagicRing";
		
		strDest += RingUtil.strRingSubFolder;
    	
    	switch (type)
    	{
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

    	strDest += f.getName();
    	
    	try 
    	{
    		File file = new File(strDest);
    		// The per-type folder is created on first use so the copy has a parent directory.
    		if(!file.getParentFile().exists())
    			file.getParentFile().mkdirs();
    		
			RingUtil.copyFile(f.getAbsolutePath(), strDest);
		} 
    	catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
    	
    	return strDest;
	}
    
}
