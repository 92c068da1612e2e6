/*
 * Lists the MP3 and AMR files in the app's ring folder, newest first, and lets the user preview
 * each one or install it as the ringtone, alarm, notification or contact ring, or delete it.
 * getLocalData fills mList, and MyAdapter draws one row per entry. Each row's play/pause icon
 * follows RingInfo.bNormal, which reSetLocalData sets so that at most one row shows as playing.
 * Preview runs in a pAudioAsyncTask, and stopRingPlay stops it before any other action. Install
 * copies the file into a per-type folder, registers it in MediaStore and then hands the resulting
 * URI to RingtoneManager or to the contact picker.
 */
package com.talrodex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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

public class MainActPage extends Activity {

	String TAG = "MainActPage";
	private static final String MP3 = "MP3";
	private static final String AMR = "AMR";
    /**
     * Page size constant, kept next to the format names; nothing in this class reads it.
     */
    private static final int NUMPERPAGE = 100; 

	private ListView listView;
	private Button mBtnMore;
	private Button mBtnRecord;
	private pAudioAsyncTask pAudio;
	/**
	 * Path of the row whose play button was last tapped. The button listener sets it before
	 * onPlay, and the async player reads this field when it starts.
	 */
	private String mStrCurFile;
	/**
	 * False until the first onResume, so the list built in onCreate is not scanned a second time
	 * straight away.
	 */
	private boolean mbResume = false;
	private boolean mbPause = false;
	
	/**
	 * Backing list for the adapter, rebuilt in place by getLocalData, so the adapter always sees
	 * the same list object.
	 */
	private ArrayList<RingInfo> mList = new ArrayList<RingInfo>();

	private MyAdapter mAdapter = new MyAdapter();
	/**
	 * Player used by getCurPlayerDuration to read track lengths, by MyHandler and by
	 * MyPlayerRunnable. Preview playback uses the async task's own player instead.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private MyPlayerRunnable mPlayerRunnable = null;
	private Thread mPlayerThread = null;
	private MyHandler mHandler = new MyHandler();

	private QuickActionActivity mQuickAction = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_rings);
		// Sets the folder that RingUtil.getSubFolder() returns, so it must run before getLocalData
		// builds its scan path.
		RingUtil.setSubFolder(getPackageName());
		// Builds a banner ad view, adds it to the adlayout container and requests an ad, before
		// the list is set up.
		AdView adView = new AdView (this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.adlayout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
		initView();
		listView.setAdapter(mAdapter);
		
		// Read-only or shared storage shows a blocking alert and skips the scan. Any other
		// unmounted state also shows the alert, but still tries the scan, and any failure in that
		// scan is swallowed.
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
			} catch (Exception ex) {

			}
		}

	}

	/**
	 * The dialog cannot be cancelled, and its only button finishes the activity, so the user
	 * cannot stay on this page once storage is unusable.
	 */
	private void showFinalAlert(CharSequence message) {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getText(R.string.alert_title_failure))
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
		
		// Stops the shared player only if it is playing, then releases it, and also stops any
		// preview running in the async task's player.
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
        
        // Skips the first resume, which follows onCreate's own scan. Every later resume, such as
        // returning from the record screen, rescans the folder.
        if (mbResume) {
        	refreshListViewAll();
        }
        else {
        	mbResume = true;
        }
        
        super.onResume();
    }
	
	/**
	 * Rescans the folder before notifying the adapter, so added or deleted files show up.
	 * refreshListView below only redraws the current entries.
	 */
	protected void refreshListViewAll() {
	    getLocalData();
	    mAdapter.notifyDataSetChanged();//刷新ListView
	}
	
	protected void refreshListView() {
        mAdapter.notifyDataSetChanged();//刷新ListView
    }

    private void initView() {
        mBtnMore = (Button) findViewById(R.id.btn_more);
        mBtnRecord = (Button) findViewById(R.id.btn_search);
        listView = (ListView) findViewById(R.id.lv_ring);
		// Row taps only log. All real actions come from the play, pause and set buttons inside
		// each row.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				Log.v("zxl",position + "clicked!");
			}
			
		});
        
        // 设置某一项播放完毕后的回调
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            
            // When playback on the shared player ends, every row goes back to its play icon.
            // Errors are swallowed so a redraw failure cannot crash the callback.
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    reSetLocalData(-1);
                    refreshListView();
                }
                catch (Exception e) {
                    
                }
                
            }
        });
        
        mBtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	  // Stops any preview before leaving for the publisher search in an external
            	  // viewer.
            	  stopRingPlay();
                  String myName = "ExamplePublisher";
                  Intent installIntent = new Intent(Intent.ACTION_VIEW);
                  installIntent.setData(Uri.parse("http://market.android.com/search?q=pub:" + myName));
                  startActivity(installIntent);
            }
        });
        
        mBtnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	stopRingPlay();
               Intent intent = new Intent(MainActPage.this,
        				RecordActPage.class);
        			startActivity(intent);
            }
        });
    }
	
	/**
	 * Rebuilds mList from the ring folder. Each .mp3 or .amr file, with the suffix matched in any
	 * case, becomes a RingInfo marked not playing. A missing folder leaves the list empty.
	 */
	protected void getLocalData() {
	    // 从本地搜索铃声
        if (mList.size() > 0) mList.clear();
      
        // 开始将所有的铃声都放到RingInfo表中，状态均为NORMAL
        String strDir = RingUtil.getSubFolder() + "/";
        File file = new File(strDir);
        if (file.exists()) {
            File[] subFiles = file.listFiles();
            // sortByTime puts the most recently modified file first, so new files appear at the
            // top of the list.
            Arrays.sort(subFiles, new sortByTime());
            for (int iIndex = 0; iIndex < subFiles.length; iIndex++) {
                File curFile = subFiles[iIndex];
                String strFName = curFile.getName();
                String strFPath = curFile.getAbsolutePath();
                
                if (curFile.isFile()) {
                    boolean validFile = validFile(strFName);
                    // Any exception while building one entry drops only that file, and the scan
                    // goes on with the rest.
                    try {
                        if (validFile) {
                            RingInfo ringInfo = new RingInfo();
                            ringInfo.strTitle = curFile.getName();
                            ringInfo.strDir = strFPath;
                            ringInfo.lFilesize = curFile.length();
                            ringInfo.bNormal = true;
                            
                            // validFile has already checked for a dot-extension, so
                            // lastIndexOf(".") is never -1 here. For example, /x/song.mp3 gives
                            // /x/song.
                            String strFPathPart = strFPath.substring(0, strFPath.lastIndexOf("."));
                            if (strFName.toUpperCase().endsWith(".AMR")) {
                                // AMR rows always use the shared icon list_icon_amr.png from the
                                // same folder.
                                ringInfo.strImgIcon = strFPathPart.substring(0, strFPathPart.lastIndexOf("/") + 1) + "list_icon_amr.png";
                            }
                            else {
                                // MP3 rows try a sibling picture first. For /x/song.mp3 the code
                                // checks /x/song.jpg, then /x/song.png, and falls back to
                                // /x/list_icon_mp3.png.
                                String strIconJpg = strFPathPart + ".jpg";
                                String strIconPng = strFPathPart + ".png";
                                if (fileExist(strIconJpg)) {
                                    ringInfo.strImgIcon = strIconJpg;
                                }
                                else if (fileExist(strIconPng)) {
                                    ringInfo.strImgIcon = strIconPng;
                                }
                                else {
                                    ringInfo.strImgIcon = strFPathPart.substring(0, strFPathPart.lastIndexOf("/") + 1) + "list_icon_mp3.png";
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
	 * Marks only the row at iPos as playing (bNormal false) and all others as normal. With 3 rows,
	 * iPos 1 gives true, false, true, and -1 resets every row to true.
	 */
	protected void reSetLocalData(int iPos) {
		for (int i = 0; i < mList.size(); i++) {
		    if (i == iPos) {
		        mList.get(i).bNormal = false;
		    }
		    else {
		        mList.get(i).bNormal = true;
		    }
		}
	}
	
	private boolean validFile(String strFName) {
        return (strFName.toUpperCase().endsWith(".MP3") || strFName.toUpperCase().endsWith(".AMR"));
    }

	/**
	 * Backs getCount. mList is created in its field initializer, so in practice this returns its
	 * size.
	 */
	private int getTotalSize(){
		int iListLength = 0;
		if (mList != null) {
			iListLength = mList.size();
			printme ("iListLength = " + iListLength);
		}
		return iListLength;
	}

	private Object getElement(int iIndex){
		if (mList != null) {
		    return mList.get(iIndex);
		}
		return null;
	}

	/**
	 * Finds the MediaStore audio row whose DATA column equals the file path and takes column 0 as
	 * its id. If there is no match, the id stays -1 and the URI ends in /-1. ListContactActivity
	 * receives that URI as its intent data.
	 */
	private void setContactRingtone(String strFile) {
        Intent intent = new Intent();

        int id = -1;
        Cursor cursor = this.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Audio.Media.DATA + "=?",
                new String[] {strFile}, null);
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
     * Returns true only when addRingtone produced a MediaStore URI, which is then made the system
     * default for iType.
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
     * Copies the ring into the folder for its type, then describes the copy to MediaStore with one
     * flag set for that type. Any exception returns null, which makes addAndSetRingtone report
     * failure.
     */
    private Uri addRingtone(int iPos, int iType) {

        Uri uri = null;
        try {
            RingInfo ring = (RingInfo) this.getElement(iPos);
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
            }
            else if (iType == RingtoneManager.TYPE_NOTIFICATION) {
                contentValues.put(MediaStore.Audio.Media.IS_ALARM, false);
                contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                contentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
            }
            else if (iType == RingtoneManager.TYPE_RINGTONE) {
                contentValues.put(MediaStore.Audio.Media.IS_ALARM, false);
                contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                contentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
            }

            Log.w(TAG, "setRingtone=" + strDest);
            // Any existing MediaStore row for the same path is deleted before the insert, so
            // installing the same ring twice leaves only one entry.
            Uri mediaUri = MediaStore.Audio.Media.getContentUriForPath(strDest);
            this.getContentResolver().delete(
                    mediaUri,
                    MediaStore.MediaColumns.DATA + "=?",
                    new String[] {strDest});
            uri = this.getContentResolver().insert(mediaUri, contentValues);
        } catch (Exception e) {

        }

        return uri;
    }

	/**
	 * Prepares the file on the shared player just to read its length, then resets it so the next
	 * call can set a new source. Integer division truncates, so 5300 ms gives "5s". An I/O error
	 * returns an empty string.
	 */
	private String getCurPlayerDuration(String strMP3File) {
	    try {
            mMediaPlayer.setDataSource(strMP3File);
            mMediaPlayer.prepare();
            int iDuration = mMediaPlayer.getDuration();
            mMediaPlayer.reset();
            
            iDuration = iDuration/1000;
            return (iDuration + "s");
        }
        catch (IllegalStateException ex) {
            mMediaPlayer.reset();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

	    return "";
	}
	
	/**
	 * Marks the tapped row as playing and redraws, stops the previous preview, then starts a new
	 * task. Callers must set mStrCurFile first.
	 */
	private void onPlay(ViewHolder vh, int pos){
	    reSetLocalData(pos);
        refreshListView();
	    stopRingPlay();
		pAudio = new pAudioAsyncTask();
		pAudio.execute(mStrCurFile);
	}
	
    /**
     * Clears every playing mark and stops the preview. The row arguments are not used.
     */
    private void onPause(ViewHolder vh, int pos){
        reSetLocalData(-1);
        refreshListView();
        stopRingPlay();

    }

    
    private void onSet(ViewHolder vh, int pos){
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean bRet = false;

		// Back is always consumed, so the activity ends only through the quit dialogs. The ifno
		// resource value "Y" selects the rate-and-quit dialog, and any other value selects the
		// plain quit dialog.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		    
		    String strRate = getResources().getString(R.string.ifno);
		    boolean bOption = strRate.equals("Y");
		    if (bOption) {
		        quitSystem(this);
		    }
		    else {
		        quitSystem();
		    }
		    
			bRet = true;
			break;
		default:

			bRet = super.onKeyDown(keyCode, event);
			break;
		}
		return bRet;
	}
	
	 /**
	  * A plain confirm dialog: yes finishes the activity, and cancel only closes the dialog.
	  */
	 public void quitSystem (){
	        new AlertDialog.Builder(this)
	                .setTitle(getResources().getString(R.string.txt_quit_title))
	                .setMessage(getResources().getString(R.string.txt_quit_body))
	                .setIcon(R.drawable.icon)
	                .setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                        finish();
	                    }
	                })
	                .setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                        //doNothing!
	                    }
	                })
	                .show();
	        
	    }
	
	 /**
	  * Both buttons finish the activity. The negative button first opens this package's store
	  * details page, built from getPackageName().
	  */
	 public void quitSystem (Context c){
         final String packagename = getPackageName();
         new AlertDialog.Builder(c)
                 .setTitle(getResources().getString(R.string.txt_quit_title))
                 .setMessage(getResources().getString(R.string.txt_rate))
                 .setIcon(R.drawable.icon)
                 .setPositiveButton(getResources().getString(R.string.btn_rate_quit), new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int whichButton) {
                         finish();
                     }
                 })
                 .setNegativeButton(getResources().getString(R.string.btn_rate), new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int whichButton) {
                         
                         Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packagename));
                         startActivity(intent);
                         finish();
                     }
                 })
                 .show();
         
     }

	/**
	 * Copies an asset to strDestFile only when that file does not exist yet, so existing files are
	 * never overwritten. Data moves in 1024-byte chunks, and each of the four streams is closed in
	 * its own try so one failed close does not skip the others.
	 */
	private void releaseAssetRes(String strSrcFile, String strDestFile) {

		File SDFile = new File(strDestFile);

		if (!SDFile.exists()) {
			InputStream inputStream = null;
			BufferedInputStream bInputStream = null;
			OutputStream outputStream = null;
			BufferedOutputStream bOutputStream = null;
			try {

				inputStream = this.getAssets().open(strSrcFile);
				bInputStream = new BufferedInputStream(inputStream);
				outputStream = new FileOutputStream(strDestFile);
				bOutputStream = new BufferedOutputStream(outputStream);
				int iLen = 0;
				byte[] btBuffer = new byte[1024];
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
	 * When the ring folder listing has no entries, creates the folder and copies every file at the
	 * asset root into it through releaseAssetRes. Exceptions are only printed.
	 */
	private void Initialization(){
		
		String strDir = RingUtil.getSubFolder() +"/";
		Log.v("myring", "strDir = " + strDir);
		try {
			
			File file = new File(strDir);
			
			File[] filelist = file.listFiles();
			if (filelist.length == 0){ 
				
				Log.v("myring", "mkdirs strDir = " + strDir);
				file.mkdirs();
				String[] fsubFiles = this.getResources().getAssets().list("");
				
				Log.v("myring", "fsubFiles.length = " + fsubFiles.length);
				for (int iIndex = 0; iIndex < fsubFiles.length; iIndex++) {
	                releaseAssetRes(fsubFiles[iIndex], strDir + fsubFiles[iIndex]);
	            }
			
			}
		} catch (Exception ex) {
		    ex.printStackTrace(); 	
		}
	}
	
	private void printme(String msg) {
		Log.v("ming", msg);

	}
	
	/**
	 * Stops only the player owned by the latest pAudioAsyncTask. Before any preview has run,
	 * pAudio is null and this does nothing.
	 */
	private void stopRingPlay() {
       
        if (pAudio != null) {
            mbPause = true;
            pAudio.StopPlay();
            Log.v("zxl","stopRingPlay called");
        }
    }

	private boolean fileExist(String strFilePath) {
	    Log.v("myring", "fileExist  strFilePath = " + strFilePath);
	    File file = new File(strFilePath);
	    return file.exists();
	}
	
	/**
	 * Builds the destination as root + /MagicRing + RingUtil.strRingSubFolder + type folder + file
	 * name. For example, an alarm a.mp3 goes to .../Alarm/a.mp3, and an unknown type adds no type
	 * folder. Null is returned if the copy fails.
	 */
	public String copyMP3(File f, int type) {
		
		String strDest = RingUtil.getRootPath() + "/MagicRing"
				+ RingUtil.strRingSubFolder;

		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			strDest += "/Ringtone/";
			break;
		case RingtoneManager.TYPE_ALARM:
			strDest += "/Alarm/";
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			strDest += "/Notification/";
			break;
		default:
			break;
		}

		strDest += f.getName();
		try {
			File file = new File(strDest);
			// Creates the type folder on first use, since the copy needs the parent directory to
			// exist.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			RingUtil.copyFile(f.getAbsolutePath(), strDest);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return strDest;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 5001 is the item id that onOptionsItemSelected matches for sharing.
        menu.add(0, 5001, 0, getResources().getString(R.string.menu_share));
        return super.onCreateOptionsMenu(menu);
    }
	
	 @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {

            case 5001: {

                // Opens a chooser for a plain-text share, with an empty recipient list and subject
                // and body taken from resources. The method returns true for every item.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.txt_mailcontent));
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.txt_mailsubject));
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.txt_choice)));
                break;
            }
        }
        return true;
    }
	
	/* 播放更新界面的Handler */
	class MyHandler extends Handler {

		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			// Message 0 stops the shared player if it is playing and resets it to idle. Message 1
			// switches the ViewHolder in msg.obj to its pause-visible state.
			switch (msg.what) {
			case 0:
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
				mMediaPlayer.reset();
				break;
			case 1:
				ViewHolder vh = (ViewHolder) msg.obj;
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
	 * Plays mStrCurFile on the shared player, stopping and resetting it first if it is already
	 * playing. An IllegalStateException resets the player, and any other error is ignored.
	 */
	class MyPlayerRunnable implements Runnable {

    	@Override
        public void run(){
			try {
				Log.v("zxl","play run start.......");
				Log.v("zxl","play run.......");
				if (mMediaPlayer.isPlaying()){
					mMediaPlayer.stop();
					mMediaPlayer.reset();
				}
				
				Log.v("zxl","src="+mStrCurFile);
					
					mMediaPlayer.setDataSource(mStrCurFile);
					mMediaPlayer.prepare();
					mMediaPlayer.start();
			} 
			catch (IllegalStateException ex) {
			    Log.v("zxl","play IllegalStateException.......");
				mMediaPlayer.reset();
			}
			 catch (Exception e) {
			     
			 }
    	}
    }
	
	/**
	 * Runs one preview on its own MediaPlayer, so the shared player stays free for duration
	 * probing. A new task is created for every play tap.
	 */
	class pAudioAsyncTask extends AsyncTask {
		private MediaPlayer mPlayer;
        
		@Override
        protected void onCancelled(){
			super.onCancelled();
		}
		
        /**
         * Stops the preview while it is playing, releases its player and cancels the task, so a
         * task stopped before doInBackground starts does not play; calling it again does nothing.
         * doInBackground holds the same lock.
         */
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
			// Creates a player right away so StopPlay has an object to check. doInBackground
			// releases it and makes a fresh one.
			mPlayer = new MediaPlayer();
			Log.v("zxl","onPreExecute ");
        }
		
        protected void onPostExecute(String result) {
            reSetLocalData(-1);
            refreshListView();
        }
	
        protected void onProgressUpdate(int iPercent) {
        	
        }
        
        @Override
        protected synchronized Object doInBackground(Object[] params) {
            
        	Log.v("zxl","doInBackground called and input 0 = "+params[0]);
			try {
				if (isCancelled())
					return true;
				mPlayer.release();
				// The source comes from the mStrCurFile field, which holds the same path as
				// params[0] at execute time.
				mPlayer = new MediaPlayer();
				// When the preview finishes, all rows return to their play icon.
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        try {
                            reSetLocalData(-1);
                            refreshListView();
                        }
                        catch (Exception e) {
                            
                        }
                        
                    }
                });
				mPlayer.setDataSource(mStrCurFile);
				mPlayer.prepare();
				mPlayer.start();
			} catch (IllegalStateException ex) {
			    Log.v("zxl","async play IllegalStateException.......");
			}
			catch (Exception e) {
			    
			}
			return true;
        }
    }
	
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
		 * Reuses convertView through the ViewHolder stored in its tag, so a row's views are looked
		 * up only once. Duration and icon are recomputed on every bind.
		 */
		@Override
        public View getView(final int position, View convertView, ViewGroup parent) {
			
			// 画listview的每一行
			
			if (convertView == null) {
				holder = new ViewHolder();
				// 获得布局
				convertView = LayoutInflater.from(MainActPage.this).inflate(
						R.layout.my_rings_item, null);
				// 从布局中找到对应的控件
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
				// 设置tag
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			RingInfo ring = (RingInfo) getElement(position);
			 
			if (ring != null) {
				holder.tv_title.setText(ring.strTitle);
				String strInfo = "( " + getCurPlayerDuration(ring.strDir) + ", ";
				strInfo = strInfo + OtherUtil.FormatFileSize(ring.lFilesize) + " )";
				holder.tv_info.setText(strInfo);
				// Fresh listeners are attached on every bind, so a recycled row always acts on its
				// current position and not the one it was first inflated for.
				if (ring.bNormal) {
				    
				    holder.btn_play.setVisibility(View.VISIBLE);
				    holder.btn_play.setOnClickListener(new buttonListener(holder, position));
				    holder.btn_pause.setVisibility(View.GONE);
				    holder.btn_pause.setOnClickListener(new buttonListener(holder, position));
				}
				else {
				    holder.btn_play.setVisibility(View.GONE);
                    holder.btn_play.setOnClickListener(new buttonListener(holder, position));
                    holder.btn_pause.setVisibility(View.VISIBLE);
                    holder.btn_pause.setOnClickListener(new buttonListener(holder, position));
				}
				
				holder.btn_set.setOnClickListener(new buttonListener(holder, position));
				holder.iv_img.setImageBitmap(BitmapFactory.decodeFile(ring.strImgIcon));
			}
			return convertView;
		}
			 
		/**
		 * Holds the row's ViewHolder and position for one bind. onClick tells play, pause and set
		 * apart by view id. Every row is inflated from the same layout, so the adapter's last
		 * holder has the same ids as any row.
		 */
		class buttonListener implements android.view.View.OnClickListener {
			private ViewHolder viewHolder;
			private int position;
			
            public buttonListener (ViewHolder vh, int pos) {
                viewHolder = vh;
                position = pos;
            }
    		@Override
    		public void onClick(View view) {
    		    
    			int vid = view.getId();
    			if (vid == holder.btn_play.getId()) {
    			    RingInfo ring = (RingInfo) getElement(position);
    			    mStrCurFile = ring.strDir;
    			    Log.v("myring", "onClick mStrCurFile = " + mStrCurFile);
    				onPlay(viewHolder, position);
    				
    			} else if (vid == holder.btn_pause.getId()) {
    	            onPause(viewHolder, position);
    	        }	
    			else if (vid == holder.btn_set.getId()) {
    			    
    			    stopRingPlay();
    			    
    				// Only one quick-action popup exists at a time. An open one is dismissed
    				// before a new one is anchored to the tapped set button.
    				if (mQuickAction == null) {
    	                mQuickAction = new QuickActionActivity(view);
    	            }
    			    else {
    			        mQuickAction.dismiss();
    			        mQuickAction = new QuickActionActivity(view);
    			    }
                    
    				ActionItem actionItem1 = new ActionItem();
                    actionItem1.setTitle(getResources().getString(R.string.menu_ringtone));
                    actionItem1.setIcon(getResources().getDrawable(R.drawable.ringtone));
                    actionItem1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            
                            stopRingPlay();
                                
                            addAndSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
                                
                            mQuickAction.dismiss();
                            
                        }
                    });
                    ActionItem actionItem2   =   new ActionItem();
                    actionItem2.setTitle(getResources().getString(R.string.menu_alarm));
                    actionItem2.setIcon(getResources().getDrawable(R.drawable.alarm));
                    actionItem2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            stopRingPlay();
                            
                            addAndSetRingtone(position, RingtoneManager.TYPE_ALARM);
                            
                            mQuickAction.dismiss();
                            
                        }
                    });
                    ActionItem actionItem3   =   new ActionItem();
                    actionItem3.setTitle(getResources().getString(R.string.menu_notification));
                    actionItem3.setIcon(getResources().getDrawable(R.drawable.notification));
                    actionItem3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            stopRingPlay();
                            
                            addAndSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                            
                            mQuickAction.dismiss();

                        }
                    });
                    ActionItem actionItem4   =   new ActionItem();
                    actionItem4.setTitle(getResources().getString(R.string.menu_contact_ring));
                    actionItem4.setIcon(getResources().getDrawable(R.drawable.contact));
                    actionItem4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            stopRingPlay();
                            
                            RingInfo ring = (RingInfo) getElement(position);
                            setContactRingtone(ring.strDir);
                            
                            mQuickAction.dismiss();

                        }
                    });
                    ActionItem actionItem5   =   new ActionItem();
                    actionItem5.setTitle(getResources().getString(R.string.menu_delete));
                    actionItem5.setIcon(getResources().getDrawable(R.drawable.delete));
                    actionItem5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletes the file, closes the popup and redraws, removes the
                            // MediaStore row for that path, then rescans the folder so the entry
                            // disappears from mList.
                            stopRingPlay();
                            
                            RingInfo ring = (RingInfo) getElement(position);
                            File file = new File(ring.strDir);
                            file.delete();
                            
                            mQuickAction.dismiss();
                            runnable.run();
                                
                            Uri uri = MediaStore.Audio.Media.getContentUriForPath(ring.strDir);
                            String strCondition = MediaStore.MediaColumns.DATA + "=?";
                            MainActPage.this.getContentResolver().delete(uri, strCondition, new String[] {ring.strDir});
                            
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

	private LocalRunnable runnable = new LocalRunnable();
    
    /**
     * Redraws the list from the current mList without rescanning. The delete action calls it
     * directly with run(), on the same thread.
     */
    class LocalRunnable implements Runnable {
        @Override
        public void run(){
            refreshListView();
        }
    }
	
	/**
	 * Caches one row's views so getView does not call findViewById on every bind.
	 */
	public final class ViewHolder {
		public ImageView iv_img;
		public TextView tv_title;
		public TextView tv_info;
		public ImageButton btn_play;
		public ImageButton btn_pause;
		public ImageButton btn_set;

	}
	
	// 自定义比较器,按时间大小从大－》小排列
    class sortByTime implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            // Orders files newest first. Returning only the sign, not the long difference cast to
            // int, keeps large time gaps from flipping the order. For example, f1 at 100 and f2 at
            // 200 gives 1, so f1 sorts after f2.
            long ldiff = f2.lastModified() - f1.lastModified();
            if (ldiff > 0) {
                return 1;
            } else if (ldiff == 0) {
                return 0;
            } else {
                return -1;
            }
        }
    }

}
