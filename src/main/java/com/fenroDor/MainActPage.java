/*
 * Lists the MP3 and AMR files found in the folder that RingUtil.getSubFolder returns, newest
 * first, each row with a play or pause button and a set button, and lets the user preview,
 * register, assign or delete them. getLocalData rebuilds mList from disk; MyAdapter reads mList
 * through getTotalSize and getElement; and each RingInfo's bNormal flag decides whether its row
 * shows play or pause. reSetLocalData marks at most one row as playing, and refreshListView
 * redraws the list. Play starts a fresh pAudioAsyncTask on mStrCurFile, and every other action
 * first calls stopRingPlay, which reaches only the player of the latest task. The set button opens
 * a QuickActionActivity whose items copy and register the file as a ringtone, alarm or
 * notification, hand it to ListContactActivity, or delete it.
 */
package com.fenroDor;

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
    private Button mBtnMore;
    private Button mBtnRecord;
    private ListView listView;
    /**
     * False until the first onResume, so the resume that follows onCreate does not reload the list
     * that onCreate has just loaded; every later resume rebuilds it from disk.
     */
    private boolean mbResume = false;
    private boolean mbPause = false;
    private static final String MP3 = "MP3";
    private static final String AMR = "AMR";
    private static final int NUMPERPAGE = 100;

    /**
     * The rows behind the list. getLocalData clears and refills it, and the adapter and every
     * position-based action index into it, so a position is valid only until the next reload.
     */
    private ArrayList<RingInfo> mList = new ArrayList<RingInfo>();
    private MyAdapter mAdapter = new MyAdapter();
    /**
     * Used by getCurPlayerDuration to prepare each row's file and read its length, and reset after
     * each read. Playback from the play button goes through the separate player owned by
     * pAudioAsyncTask.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private MyPlayerRunnable mPlayerRunnable = null;
    private Thread mPlayerThread = null;
    private MyHandler mHandler = new MyHandler();
    /**
     * The last popup opened by a set button. It is kept so that a later tap can dismiss it before
     * opening a new one, and so that each item's handler can dismiss it.
     */
    private QuickActionActivity mQuickAction = null;
    /**
     * Written by the play button's listener just before onPlay runs, and read by the new task when
     * it starts.
     */
    private String mStrCurFile; // 当期播放的铃声文件
    /**
     * The most recent playback task. It stays null until the first play, which is why stopRingPlay
     * checks it.
     */
    private pAudioAsyncTask pAudio;
    

    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_rings);
        
        // Must run before getLocalData, which builds the path of the ring folder from
        // RingUtil.getSubFolder.
        RingUtil.setSubFolder(getPackageName());
       
        //获取要嵌入的广告 
        AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID"); 
        //获取要嵌入的布局控件 
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.adlayout); 
        //将广告加入到布局中 
        layout.addView(adView); 
        //开始向Google请求广告 
        adView.loadAd(new AdRequest());

        
        initView();
        listView.setAdapter(mAdapter);

        // Read-only or shared storage ends the activity through a dialog whose OK button calls
        // finish. Any other unmounted state also shows that dialog, but the load below is still
        // attempted behind it.
        String strStatus = Environment.getExternalStorageState();
        if (strStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            showFinalAlert(getResources().getText(R.string.sdcard_readonly));
        } else if (strStatus.equals(Environment.MEDIA_SHARED)) {
            showFinalAlert(getResources().getText(R.string.sdcard_shared));
        } else {
            if (!strStatus.equals(Environment.MEDIA_MOUNTED)) {
                showFinalAlert(getResources().getText(R.string.no_sdcard));
            }

            // Exceptions from loading are swallowed here, so an unreadable folder leaves the list
            // empty instead of ending the activity.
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
        new AlertDialog.Builder(this).setTitle(
                getResources().getText(R.string.alert_title_failure)).setMessage(
                message).setPositiveButton(R.string.alert_ok_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).setCancelable(false).show();
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the activity's own player, then stops the player held by the latest
        // playback task.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        mMediaPlayer.release();
        stopRingPlay();
        super.onDestroy();
    }

    protected void onStop() {
        super.onStop();
        // Stops only the activity's own player; a track started with the play button lives in the
        // task's player.
        if (mMediaPlayer != null)
            mMediaPlayer.stop();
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
     * Reloads mList from disk and then redraws. Used on later resumes and after a delete, when the
     * files themselves may have changed.
     */
    protected void refreshListViewAll() {
        getLocalData();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws from the current mList without reading the disk; used after the bNormal flags
     * change.
     */
    protected void refreshListView() {
        mAdapter.notifyDataSetChanged();
    }

    private void initView() {

        mBtnMore = (Button) findViewById(R.id.btn_more);
        mBtnRecord = (Button) findViewById(R.id.btn_search);

        listView = (ListView) findViewById(R.id.lv_ring);

        // A row click only logs the event. All real actions come from the buttons inside each row.
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                Log.v("zxl", position + "clicked!");
            }

        });

        // When this player finishes, every row goes back to showing play.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                try {
                    reSetLocalData(-1);
                    refreshListView();
                } catch (Exception e) {
                }
            }
        });

        mBtnMore.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Stops any preview before the VIEW intent for the search page leaves this screen.
                stopRingPlay();
                String myName = "ExampleDev";
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setData(Uri.parse("http://market.android.com/search?q="+ "pub:" + myName));
                startActivity(installIntent);
            }
        });
        mBtnRecord.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Stops any preview before moving to RecordActPage.
                stopRingPlay();
                Intent intent = new Intent(MainActPage.this, RecordActPage.class);
                startActivity(intent);
            }
        });

    }

    // 获取本地铃声
    protected void getLocalData() {
        // Clearing first makes every call a full rebuild, so repeated calls never duplicate rows.
        if (mList.size() > 0) {
            mList.clear();
        }
        String strDir = RingUtil.getSubFolder() + "/";
        File file = new File(strDir);
        if (file.exists()) {
            // If listFiles returns null, Arrays.sort throws; only the call from onCreate is
            // wrapped in a try.
            File[] subFiles = file.listFiles();
            // sort the file list by time
            Arrays.sort(subFiles, new sortByTime());
            for (int iIndex = 0; iIndex < subFiles.length; iIndex++) {
                File curFile = subFiles[iIndex];
                String strFName = curFile.getName();
                String strFPath = curFile.getAbsolutePath();
                // Directories are skipped, and so are files that validFile rejects.
                if (curFile.isFile()) {
                    boolean validFile = false;
                    validFile = validFile(strFName);
                    try {
                        if (validFile) {

                            RingInfo ringInfo = new RingInfo();
                            ringInfo.strTitle = curFile.getName();
                            ringInfo.strDir = strFPath;
                            ringInfo.lFilesize = curFile.length();
                            ringInfo.bNormal = true;
                            // The full path without its extension, for example /x/song.mp3 becomes
                            // /x/song. lastIndexOf finds a dot because validFile has already
                            // required the name to end in .mp3 or .amr.
                            String strFPathPart = strFPath.substring(0, strFPath
                                    .lastIndexOf("."));

                            /* Set the icons */
                            if (strFName.toUpperCase().endsWith(".AMR")) {

                                // Every AMR file shares one icon kept in its own folder, for
                                // example /x/tone.amr uses /x/list_icon_amr.png.
                                ringInfo.strImgIcon = strFPathPart.substring(0, strFPathPart
                                        .lastIndexOf("/") + 1)
                                        + "list_icon_amr.png";

                            } else {
                                // Other files look for a picture beside them with the same base
                                // name, trying .jpg before .png (for /x/song.mp3, /x/song.jpg and
                                // then /x/song.png). If neither exists, they use list_icon_mp3.png
                                // in the same folder.
                                String strIconJpg = strFPathPart + ".jpg";
                                String strIconPng = strFPathPart + ".png";
                                if (fileExist(strIconJpg)) {
                                    ringInfo.strImgIcon = strIconJpg;
                                } else if (fileExist(strIconPng)) {
                                    ringInfo.strImgIcon = strIconPng;
                                } else
                                    ringInfo.strImgIcon = strFPathPart.substring(0, strFPathPart
                                            .lastIndexOf("/") + 1)
                                            + "list_icon_mp3.png";
                            }

                            Log.v("myring", "ringInfo.strDir = " + ringInfo.strDir);
                            Log.v("myring", "ringInfo.strImgIcon = " + ringInfo.strImgIcon);

                            // Rows are added in the sorted order, so list positions follow
                            // modification time, newest first.
                            mList.add(ringInfo);
                        }

                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * Marks at most one row as playing. The row at iPos gets bNormal false and shows pause, and
     * every other row shows play. Passing -1, or any position outside the list, leaves every row
     * showing play.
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

    /**
     * The check ignores case, so RING.Mp3 is accepted. Any other extension makes getLocalData skip
     * the file.
     */
    private boolean validFile(String strFName) {
        if (strFName.toUpperCase().endsWith(".MP3") || strFName.toUpperCase().endsWith(".AMR")) {
            return true;
        }
        return false;
    }

    /**
     * The row count the adapter reports. It is 0 for a null list.
     */
    private int getTotalSize() {
        int iListLength = 0;
        if (mList != null) {
            iListLength = mList.size();
            printme("iListLength = " + iListLength);
        }
        return iListLength;
    }

    /**
     * Positions come straight from the adapter or a button listener, so a position past the end of
     * mList throws instead of returning null.
     */
    private Object getElement(int iIndex) {
        if (mList != null) {
            return mList.get(iIndex);
        }
        return null;
    }

    // 设置联系人铃声
    private void setContactRingtone(String strFile) {
        // Looks up the media store row whose _data column equals the file path, then hands that
        // row's content URI to ListContactActivity. The id is read from column 0 of a query with a
        // null projection. With no match, id stays -1 and the URI ends in /-1.
        Intent intent = new Intent();
        int id = -1;
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                "_data=?", new String[] {
                    strFile
                }, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = cursor.getInt(0);
        }
        cursor.close();

        Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + id);
        Log.i(TAG, "SET contact ringtone: uri=" + uri.toString());
        intent.setData(uri);
        intent.setClass(MainActPage.this, ListContactActivity.class);
        startActivity(intent);
    }

    // 添加到铃声库并设置默认铃声
    private boolean addAndSetRingtone(int iPos, int iType) {
        // Registers a copy of the row's file, and makes it the system default for iType only if
        // the media store returned a URI. Returns whether that happened.
        boolean bRes = false;
        Uri uri = addRingtone(iPos, iType);
        if (uri != null) {
            RingtoneManager.setActualDefaultRingtoneUri(MainActPage.this, iType, uri);
            bRes = true;
        }
        return bRes;
    }

    // 添加到铃声库
    private Uri addRingtone(int iPos, int iType) {
        // Copies the file into the folder for its type, then inserts a media store row for the
        // copy in which only the matching IS_ flag is true. Any failure, including a bad position,
        // is swallowed, and the result is null.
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
            // A type other than these three constants leaves all the IS_ flags unset.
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
            // Any earlier row with the same path is deleted first, so registering the same file
            // twice leaves one row, not two.
            getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + "=?",
                    new String[] { strDest });
            uri = getContentResolver().insert(contentUri, contentValues);
        } catch (Exception e) {
        }
        return uri;
    }

    private String getCurPlayerDuration(String strMP3File) {
        // Prepares the file on the shared mMediaPlayer only to read its length, then resets the
        // player so it can accept the next source. Milliseconds are cut down to whole seconds, for
        // example 29750 ms gives "29s". An IOException returns an empty string without resetting
        // the player. getView calls this for every row it draws.
        try {
            mMediaPlayer.setDataSource(strMP3File);
            mMediaPlayer.prepare();
            int iDuration = mMediaPlayer.getDuration();
            mMediaPlayer.reset();
            iDuration /= 1000;
            return (iDuration + "s");
        } catch (IllegalStateException e) {
            mMediaPlayer.reset();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";

    }

    private void onPlay(ViewHolder vh, int pos) {

        // Marks this row as playing and redraws it, stops the previous task's player, then starts
        // a new task on mStrCurFile, which the listener set just before this call.
        reSetLocalData(pos);
        refreshListView();

        stopRingPlay();

        // A new task is created every time because an AsyncTask can run only once.
        pAudio = new pAudioAsyncTask();
        pAudio.execute(mStrCurFile);

    }

    private void onPause(ViewHolder vh, int pos) {

        // Clears every playing mark and stops the latest task's player; the position is not used.
        reSetLocalData(-1);
        refreshListView();

        stopRingPlay();
    }

    private void onSet(ViewHolder vh, int pos) {

    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
    	  boolean main = true;  
    	  
    	  // Back never reaches the default handling: it always opens a quit dialog and reports the
    	  // key as handled. The string resource ifno decides which dialog appears: "Y" gives the
    	  // rate-or-quit dialog, and any other value gives the plain quit confirmation.
    	  if( keyCode == KeyEvent.KEYCODE_BACK ) {  
    		  //返回事件处理  
    		  String alarmsgon = getResources().getString(R.string.ifno);
    		  if (alarmsgon.equals("Y"))
    		  {
    	       quitSystem(MainActPage.this);
    	      }
    		  else
    		   {
    				quitSystem();
    		   }
    		 
    		  main = true;  
    	  }else{  
    	      // 默认处理  
    	    main = super.onKeyDown( keyCode, event );  
    	  }  
    	      
    	  return main;  
    }  
    
    public void quitSystem(){
		// Yes finishes the activity, and Cancel only closes the dialog.
		new AlertDialog.Builder(MainActPage.this).setTitle(getResources().getString(R.string.txt_quit_title)).setMessage(getResources().getString(R.string.txt_quit_body)).setIcon(R.drawable.icon).setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				finish();

			}

		}).setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

		}).show();
	}

    public void quitSystem(Context context){
    	
        final String packagename = getPackageName();
		// Both buttons leave the activity. The positive one just finishes it; the negative one
		// first opens a VIEW intent for this package's details page and then finishes.
		new AlertDialog.Builder(context).setTitle(getResources().getString(R.string.txt_quit_title)).setMessage(getResources().getString(R.string.txt_rate)).setIcon(R.drawable.icon).setPositiveButton(getResources().getString(R.string.btn_rate_quit), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				finish();

			}

		}).setNegativeButton(getResources().getString(R.string.btn_rate), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename));
                MainActPage.this.startActivity(intent);
                MainActPage.this.finish();
			}

		}).show();
	}
    
    // Copies an asset to the destination path unless that file already exists
    private void releaseAssetRes(String strSrcFile, String strDestFile)
    {
             File data = new File(strDestFile);
             // An existing destination is never overwritten, so each asset is released at most
             // once per file name.
             if ((data.exists()))
             {
                 return;
             }
        
             InputStream inputStream = null;
             OutputStream fos = null;
             BufferedInputStream bis = null;
             BufferedOutputStream bos = null;
             try {      

                 inputStream = getAssets().open(strSrcFile)    ;  
                bis = new BufferedInputStream(inputStream);    
                fos = new FileOutputStream(strDestFile);    
                bos = new BufferedOutputStream(fos);    

                 int len = -1;  
                 byte[] buffer = new byte[1024];  
                 // read returns -1 at the end of the stream; each chunk of up to 1024 bytes is
                 // written and flushed before the next read.
                 while ((len = bis.read(buffer)) != -1) {    
                     bos.write(buffer, 0, len);    
                     bos.flush();    
                 }    
  
             } catch (IOException e) {    
                 e.printStackTrace();    
             }finally{  
                 // Each stream is closed in its own try, so one failing close does not stop the
                 // others from closing.
                 if(bis != null){  
                     try {  
                         bis.close();  
                     } catch (IOException e) {  
                         e.printStackTrace();  
                     }  
                 }  
                 if(inputStream!=null){  
                         try {  
                             inputStream.close();  
                         } catch (IOException e) {  
                             e.printStackTrace();  
                         }  
                     }  
                 if(bos != null){  
                     try {  
                         bos.close();  
                     } catch (IOException e) {  
                         e.printStackTrace();  
                     }  
                 }  
                 if(fos != null){  
                     try {  
                         fos.close();  
                     } catch (IOException e) {  
                         e.printStackTrace();  
                     }  
                 }  
             }  

     }    

      
    private void Initialization()
    {
        String strDir = RingUtil.getSubFolder() + "/";
        Log.v("myring", "strDir = " + strDir);
        try
        {
            File file = new File(strDir);
            File[] filelist = file.listFiles();
            // The assets are copied only when the folder exists but is empty, so files the user
            // already has are left alone.
            if (filelist.length == 0)
            {
                Log.v("myring", "mkdirs strDir = " + strDir);
                file.mkdirs();
                // list("") returns the names at the top level of the assets; each one is copied
                // under the same name into the ring folder.
                String[] fsubFiles = getResources().getAssets().list("");

                Log.v("myring", "fsubFiles.length = " + fsubFiles.length);

                for (int iIndex = 0; iIndex < fsubFiles.length; iIndex++)
                {
                    releaseAssetRes(fsubFiles[iIndex], strDir + fsubFiles[iIndex]);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void printme(String msg) {
        Log.v("ming", msg);
    }

    private void stopRingPlay() {
        // Does nothing before the first play, because pAudio is null until then. The rows' playing
        // marks are left as they are.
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

    public String copyMP3(File src, int type) {
        // The destination is the root path, then /MagicRing, then the RingUtil subfolder, then a
        // folder for the type, then the source's file name. For TYPE_ALARM and song.mp3 that gives
        // <root>/MagicRing<sub>/Alarm/song.mp3; an unknown type gets no type folder.
        String strDest = RingUtil.getRootPath() + "/MagicRing" + RingUtil.strRingSubFolder;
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
            default:
                break;
        }

        strDest += src.getName();
        try {
            File file = new File(strDest);
            // Creates the missing parent folders before copying the file.
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();

            RingUtil.copyFile(src.getAbsolutePath(), strDest);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return strDest;
    }

    /**
     * Holds one row's views in the row's tag, so a recycled row skips findViewById.
     */
    public final class ViewHolder {
        public TextView tv_title;
        public TextView tv_info;
        public ImageView iv_img;
        public ImageButton btn_play;
        public ImageButton btn_pause;
        public ImageButton btn_set;

    }

    class MyAdapter extends BaseAdapter {
        /**
         * Shared across calls, it points at the holder of whichever row getView handled last.
         * buttonListener compares view ids against it, and that works because every row inflates
         * the same layout and so uses the same ids.
         */
        private ViewHolder holder;

        public MyAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return MainActPage.this.getTotalSize();
        }

        @Override
        public Object getItem(int iIndex) {
            return MainActPage.this.getElement(iIndex);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated and its views are looked up once; a recycled row takes its
            // cached holder from the tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(MainActPage.this).inflate(
                        R.layout.my_rings_item, null);

                holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_ico);

                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_ring_title);

                holder.tv_info = (TextView) convertView.findViewById(R.id.tv_ring_info);

                // 播放控制按钮, 动态切换显示
                holder.btn_play = (ImageButton) convertView.findViewById(R.id.btn_play);
                holder.btn_pause = (ImageButton) convertView.findViewById(R.id.btn_pause);

                holder.btn_set = (ImageButton) convertView.findViewById(R.id.btn_set);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RingInfo ring = (RingInfo) MainActPage.this.getElement(position);
            if (ring != null) {
                holder.tv_title.setText(ring.strTitle);

                // The info text reads like "( 29s, <size> )". The duration comes from preparing
                // the file again each time the row is drawn.
                String strInfo = "( " + getCurPlayerDuration(ring.strDir)+ ", ";
                strInfo += OtherUtil.FormatFileSize(ring.lFilesize);
                strInfo += " )";
                holder.tv_info.setText(strInfo);

                // The row marked by reSetLocalData (bNormal false) shows pause, and every other
                // row shows play. Listeners are set again on every bind because a recycled view
                // may now show another position.
                if (ring.bNormal) {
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

                /* 设置图标 */
                Bitmap bitmap = BitmapFactory.decodeFile(ring.strImgIcon);
                // decodeFile returns null when the icon cannot be read, and that leaves the image
                // empty.
                holder.iv_img.setImageBitmap(bitmap);
            }
            return convertView;
        }

        /**
         * Captures the position the row had when it was bound, so a click acts on that entry of
         * mList.
         */
        class buttonListener implements View.OnClickListener {
            private ViewHolder viewHolder;

            private int position;

            public buttonListener(ViewHolder vh, int pos) {
                viewHolder = vh;
                position = pos;
            }

            @Override

            public void onClick(View view) {
                int vid = view.getId();
                if (vid == holder.btn_play.getId()) {

                    RingInfo ring = (RingInfo) MainActPage.this.getElement(position);
                    // This must be set before onPlay, because the new task reads the field when it
                    // starts.
                    mStrCurFile = ring.strDir;

                    Log.v("myring", "onClick mStrCurFile = " + mStrCurFile);

                    onPlay(viewHolder, position);

                } else if (vid == holder.btn_pause.getId()) {
                    onPause(viewHolder, position);
                } else if (vid == holder.btn_set.getId()) {
                    // Any preview stops as soon as the menu opens. An open popup is dismissed and
                    // replaced, so only one is ever showing.
                    stopRingPlay();

                    if (mQuickAction == null) {
                        mQuickAction = new QuickActionActivity(view);
                    } else {
                        mQuickAction.dismiss();
                        mQuickAction = new QuickActionActivity(view);
                    }

                    ActionItem actionItem1 = new ActionItem();
                    actionItem1.setTitle(getResources().getString(R.string.menu_ringtone));
                    actionItem1.setIcon(getResources().getDrawable(R.drawable.ringtone));
                    actionItem1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            stopRingPlay();
                            // The first three items copy and register the file for one
                            // RingtoneManager type and make it the default; the boolean result is
                            // ignored.
                            addAndSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
                            mQuickAction.dismiss();
                        }
                    });

                    ActionItem actionItem2 = new ActionItem();
                    actionItem2.setTitle(getResources().getString(R.string.menu_alarm));
                    actionItem2.setIcon(getResources().getDrawable(R.drawable.alarm));
                    actionItem2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            stopRingPlay();
                            addAndSetRingtone(position, RingtoneManager.TYPE_ALARM);
                            mQuickAction.dismiss();
                        }
                    });

                    ActionItem actionItem3 = new ActionItem();
                    actionItem3.setTitle(getResources().getString(R.string.menu_notification));
                    actionItem3.setIcon(getResources().getDrawable(R.drawable.notification));
                    actionItem3.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            stopRingPlay();
                            addAndSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                            mQuickAction.dismiss();
                        }
                    });

                    ActionItem actionItem4 = new ActionItem();
                    actionItem4.setTitle(getResources().getString(R.string.menu_contact_ring));
                    actionItem4.setIcon(getResources().getDrawable(R.drawable.contact));
                    actionItem4.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            stopRingPlay();
                            RingInfo ring = (RingInfo) MainActPage.this.getElement(position);
                            setContactRingtone(ring.strDir);
                            mQuickAction.dismiss();
                        }
                    });
                    ActionItem actionItem5 = new ActionItem();
                    actionItem5.setTitle(getResources().getString(R.string.menu_delete));
                    actionItem5.setIcon(getResources().getDrawable(R.drawable.delete));
                    actionItem5.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            stopRingPlay();

                            // Deletes the file, redraws, removes the media store row matching that
                            // path, then reloads mList from disk so that positions match the files
                            // left.
                            RingInfo ring = (RingInfo) MainActPage.this.getElement(position);
                            // delete ring and update the list
                            File file = new File(ring.strDir);
                            file.delete();
                            mQuickAction.dismiss();


                            // Calls refreshListView directly on the current thread.
                            runnable.run();
                            // removed from database
                            Uri uri = MediaStore.Audio.Media
                                    .getContentUriForPath(ring.strDir);
                            String strCondition = MediaStore.MediaColumns.DATA + "=?";
                            getContentResolver().delete(uri, strCondition,
                                    new String[] { ring.strDir });

                            refreshListViewAll();
                        }
                    });
                    

                    // Items appear in the order they are added.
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
     * playing. An IllegalStateException resets the player, and other errors are ignored.
     */
    class MyPlayerRunnable implements Runnable {

        @Override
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

            } catch (Exception ex) {
            }

        }

    }

    /**
     * Each instance owns its own MediaPlayer, so stopping one task does not touch the activity's
     * mMediaPlayer.
     */
    class pAudioAsyncTask extends AsyncTask {
        private MediaPlayer mPlayer;

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        public synchronized void StopPlay() {
            // Cancelling keeps a task whose doInBackground has not started yet from playing;
            // doInBackground holds the same lock. The player is stopped if playing, then released.
            cancel(false);
            if (mPlayer != null && mPlayer.isPlaying())
                mPlayer.stop();
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // doInBackground releases this player and makes a new one, so StopPlay reaches
            // whichever player was assigned last.
            mPlayer = new MediaPlayer();

            Log.v("zxl", "onPreExecute ");
        }

        protected void onPostExecute(String strtxt) {
            reSetLocalData(-1);
            refreshListView();
        }

        protected void onProgressUpdate(int iPercent) {

        }

        @Override
        protected synchronized Object doInBackground(Object[] arrParams) {
            Log.v("zxl", "doInBackground called and input 0 = " + arrParams[0]);
            try {
                if (isCancelled())
                    return true;
                mPlayer.release();
                mPlayer = new MediaPlayer();

                // When playback ends, every row goes back to showing play. Exceptions are
                // swallowed so a failed redraw cannot escape the callback.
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

                // Reads the field mStrCurFile; onPlay passes the same value in arrParams[0], which
                // is only logged.
                mPlayer.setDataSource(mStrCurFile);
                mPlayer.prepare();
                // start returns at once, so the task finishes while the sound keeps playing. The
                // player stays reachable through pAudio for StopPlay.
                mPlayer.start();

            } catch (IllegalStateException e1) {
                Log.v("zxl", "async play IllegalStateException.......");

            } catch (Exception ex) {
            }

            // Returns true whether or not playback started.
            return true;
        }
    }

    /**
     * what 0 stops and resets mMediaPlayer. what 1 expects a ViewHolder in obj and switches that
     * row to showing pause. Any other value does nothing.
     */
    class MyHandler extends Handler {

        public MyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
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

    class sortByTime implements Comparator<File> {

        @Override
        public int compare(File o1, File o2) {

            // Returns only the sign of the difference rather than casting the long gap to int. A
            // cast could overflow and flip the order, for example a gap of 2^31 ms would turn
            // negative.
            long ldiff = o2.lastModified() - o1.lastModified();

            return ldiff > 0 ? 1 : (ldiff == 0 ? 0 : -1);// 降序排时间最新的在前面
        }

    }

    class LocalRunnable implements Runnable {

        @Override
        public void run() {
            refreshListView();
        }
    }

    private LocalRunnable runnable = new LocalRunnable();

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // 5001 is the id that onOptionsItemSelected matches for sharing.
        menu.add(0, 5001, 0, getResources().getString(R.string.menu_share));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);

        switch (item.getItemId())
        {

            case 5001:
                // Sends the share text and subject through a chooser. EXTRA_EMAIL holds an empty
                // recipient list, so the user picks the recipients in the app they choose.
                Intent intent = new Intent(Intent.ACTION_SEND);

                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {});
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.txt_mailcontent));
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.txt_mailsubject));
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.txt_choice)));
                break;
        }
        // Returns true for every item, including items this switch does not handle.
        return true;
    }

}
