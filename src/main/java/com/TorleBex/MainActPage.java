/*
 * Lists the MP3 and AMR files in the app's ring folder, newest first, and lets the user play one,
 * set it as ringtone, alarm or notification sound, hand it to a contact picker, or delete it.
 * getLocalData fills mList from the folder, MyAdapter draws each RingInfo, and the per-row
 * buttonListener sends clicks to onPlay, onPause or a QuickActionActivity popup. mList's bNormal
 * flags are shared state: reSetLocalData marks at most one row as playing, so that row shows its
 * pause button instead of play. Playback runs through a pAudioAsyncTask that reads mStrCurFile,
 * which the click handler must set before onPlay starts the task. Setting a sound copies the file
 * into a per-type folder, replaces its MediaStore row and registers the new URI with
 * RingtoneManager.
 */
package com.TorleBex;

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

/**
 * Everything lives in this one activity, and the inner classes read and write its fields directly.
 */
public class MainActPage extends Activity {

    /*
     * private data here
     */
    String TAG = "MainActPage";
    
    /**
     * mBtnRecord opens RecordActPage, and mBtnMore opens a store search page.
     */
    private Button mBtnMore, mBtnRecord;
    private ListView listView;
    /**
     * mbResume stays false until the first onResume, so the list is not loaded twice at startup.
     */
    private boolean mbResume = false;
    private boolean mbPause = false;
    /**
     * The adapter's backing list; each row's bNormal is true unless that row is the one marked as
     * playing.
     */
    private ArrayList<RingInfo> mList = new ArrayList<RingInfo>();
    private MyAdapter mAdapter = new MyAdapter();

    /**
     * Shared by getCurPlayerDuration, which prepares each row's file to read its length, and by
     * MyHandler and MyPlayerRunnable; the pAudioAsyncTask plays through its own player instead.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private MyPlayerRunnable mPlayerRunnable = null;
    private Thread mPlayerThread = null;

    private MyHandler mHandler = new MyHandler();
    /**
     * Path of the file to play; the play click sets it and pAudioAsyncTask reads it.
     */
    private String mStrCurFile;
    private static final int NUMPERPAGE = 100;
    private static final String MP3 = "MP3";
    private static final String AMR = "AMR";
    /**
     * Most recent playback task; stopRingPlay can only stop this one.
     */
    private pAudioAsyncTask pAudio;
    /**
     * Kept so the popup open for an earlier row can be dismissed before a new one is built.
     */
    private QuickActionActivity mQuickAction = null;
    /**
     * Only refreshes the adapter; the delete action runs it directly rather than posting it.
     */
    private LocalRunnable runnable = new LocalRunnable();

    /***********************************************************private data end*****************************************************************/

    /***********************************************************onCreate, event, menu, Destroy*****************************************************************/
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        /*
         * set view
         */
        setContentView(R.layout.my_rings);
        // The sub folder is named after the package, and getLocalData and copyMP3 use it later, so
        // it must be set before the list is loaded.
        RingUtil.setSubFolder(getPackageName());
        // add ads
        AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.adlayout);
        layout.addView(adView);
        // The banner is added to the adlayout container before initView, so it shows whatever
        // happens to the list.
        adView.loadAd(new AdRequest());
        
		// initView must run before setAdapter because it is what looks up listView.
		initView();
		/*
		 * init listView
		 */
		listView.setAdapter(mAdapter);

		// get data from SD card
		String strStatus = Environment.getExternalStorageState();
		// Read-only or shared storage shows a blocking alert and leaves the list empty;
		// showFinalAlert's OK button ends the activity.
		if (strStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			showFinalAlert(getResources().getText(
					R.string.sdcard_readonly));
		} else if (strStatus.equals(Environment.MEDIA_SHARED)) {
			showFinalAlert(getResources().getText(
					R.string.sdcard_shared));
		} else {
			// Any other state that is not MEDIA_MOUNTED still shows the alert but goes on to try
			// the scan, and the empty catch keeps a failing scan from crashing onCreate.
			if (!strStatus.equals(Environment.MEDIA_MOUNTED)) {
				showFinalAlert(getResources().getText(
						R.string.no_sdcard));
			}
			try {
				getLocalData();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Blocking error dialog; setCancelable(false) means the back key cannot dismiss it, so the
	 * user's only way out is OK, which finishes the activity.
	 */
	private void showFinalAlert(CharSequence message) {
		new AlertDialog.Builder(MainActPage.this)
		.setTitle(
				getResources().getText(
						R.string.alert_title_failure))
						.setMessage(message).setPositiveButton(
								R.string.alert_ok_button,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// Exit the activity
										MainActPage.this.finish();
									}
								}).setCancelable(false).show();

	}
	
    /**
     * Stops and releases the shared player, then stops the async task's own player; after release
     * mMediaPlayer must not be used again.
     */
    protected void onDestroy() {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        mMediaPlayer.release();
        stopRingPlay();
        super.onDestroy();
    }

    /**
     * Only the shared player is stopped here; a ring playing through pAudioAsyncTask keeps its own
     * player.
     */
    protected void onStop() {
        super.onStop();
        if (mMediaPlayer != null)
            mMediaPlayer.stop();
    }

    /**
     * The first resume follows onCreate, which has already loaded the list; later resumes, such as
     * returning from RecordActPage, rescan the folder so new recordings appear.
     */
    protected void onResume() {
        if (mbResume) {
            refreshListViewAll();
        } else {
            mbResume = true;
        }

        super.onResume();
    }
    
    /**
     * Return/Back key to quit system
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and never reaches the default handling, so leaving the activity
        // only happens through a dialog button.
        boolean bRet = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // exit system here.
            if (getResources().getString(R.string.ifno).equals("Y")) {
                quitSystem(this);
            } else {
                quitSystem();
            }
            bRet = true;
        } else {
            bRet = super.onKeyDown(keyCode, event);
        }

        return bRet;
    }
    
    /**
     * Create Menu here.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // 5001 is the only menu id, and onOptionsItemSelected matches on it.
        menu.add(0, 5001, 0, getResources().getString(R.string.menu_share));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Capture menu events here.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        super.onOptionsItemSelected(item);
        // true is returned for every item, including ids this switch does not handle.
        switch (item.getItemId()) {
        case 5001:
            Intent email = new Intent(Intent.ACTION_SEND);
            // An empty recipient array leaves the address for the user to fill in, in whatever app
            // they choose.
            email.putExtra(Intent.EXTRA_EMAIL, new String[] {});
            email.putExtra(Intent.EXTRA_TEXT,
                    getResources().getString(R.string.txt_mailcontent));
            email.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.txt_mailsubject));
            email.setType("text/plain");
            // The chooser always lets the user pick the sending app, even when one is set as the
            // default.
            startActivity(Intent.createChooser(email, getResources()
                    .getString(R.string.txt_choice)));
            break;
        }
        return true;
    }

    /***********************************************************event, menu, Destroy end*****************************************************************/

    /***********************************************************display list view*****************************************************************/
    protected void refreshListViewAll() {
        // Rescans the folder into mList and redraws; use this when files have changed on disk.
        getLocalData();
        mAdapter.notifyDataSetChanged();
    }

    protected void refreshListView() {
        // Redraws from mList as it stands, for when only bNormal flags have changed.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * sort files by modification time, newest first
     */
    class sortByTime implements Comparator<File> {
        /**
         * Orders newest first: f1 modified at 2000 and f2 at 5000 give ldiff 3000, so 1 is
         * returned and f1 sorts after f2.
         */
        public int compare(File f1, File f2) {
            long ldiff = f2.lastModified() - f1.lastModified();
            // The sign is taken from the long difference rather than casting it to int, so large
            // time gaps keep the right sign.
            if (ldiff > 0)
                return 1;
            else if (ldiff == 0)
                return 0;
            else
                return -1;
        }
    }

    /**
     * UI init
     */
    private void initView() {
        mBtnMore = (Button) findViewById(R.id.btn_more);
        mBtnRecord = (Button) findViewById(R.id.btn_search);
        listView = (ListView) findViewById(R.id.lv_ring);
        // Row clicks are only logged; all actions come from the buttons inside each row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position,
                    long id) {
                // handle your click event
                Log.v("devlog", position + "clicked!");
            }
        });

        // When the shared player finishes, every row goes back to showing play.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                try {
                    reSetLocalData(-1);
                    refreshListView();
                } catch (Exception e) {
                }
            }
        });

        /*
         * Define the More button listener
         * jump to develop's other aplications
         */
        mBtnMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stopRingPlay();
                // The publisher name is appended to the store search query.
                String myName = "SampleStudio";
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setData(Uri
                        .parse("http://market.android.com/search?q=pub:"
                                + myName));
                startActivity(installIntent);
            }

        });

        /*
         * Define the record listener
         * Jump to Record Activity Page
         */
        mBtnRecord.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Playback is stopped before leaving, so a ring does not keep sounding over the
                // next screen.
                stopRingPlay();
                Intent intent = new Intent(MainActPage.this,
                        RecordActPage.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Caches the views of one row layout, so a recycled row skips findViewById.
     */
    public final class ViewHolder {
        public ImageView iv_img;
        public TextView tv_title; // ring name
        public TextView tv_info; // ring size, time length
        public ImageButton btn_play; // start play
        public ImageButton btn_pause; // pause play
        public ImageButton btn_set; // set ring to specified position
    }

    /**
     * Reads mList through getTotalSize and getElement, so mList must be changed on the UI thread
     * and followed by notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter {
        /**
         * Reassigned on every getView call; buttonListener compares clicked ids against whichever
         * holder is stored here, which works because every row uses the same resource ids.
         */
        private ViewHolder holder;

        public MyAdapter() {
        }

        public int getCount() {
            // getTotalSize returns 0 when mList is null.
            return getTotalSize();
        }

        public Object getItem(int iIndex) {
            return getElement(iIndex);
        }

        public long getItemId(int position) {
            // The position doubles as the id, because rows have no stable key of their own.
            return position;
        }

        public View getView(final int position, View convertView,
                ViewGroup parent) {
            View v = convertView;
            // A new row is inflated only when there is no recycled view; its holder is stored as
            // the tag so later calls can read it back.
            if (v == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(MainActPage.this);
                v = inflater.inflate(R.layout.my_rings_item, null);
                holder.iv_img = (ImageView) v.findViewById(R.id.iv_ico);
                holder.tv_title = (TextView) v.findViewById(R.id.tv_ring_title);
                holder.tv_info = (TextView) v.findViewById(R.id.tv_ring_info);
                holder.btn_play = (ImageButton) v.findViewById(R.id.btn_play);
                holder.btn_pause = (ImageButton) v.findViewById(R.id.btn_pause);
                holder.btn_set = (ImageButton) v.findViewById(R.id.btn_set);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // For each row, getCurPlayerDuration prepares the file on the UI thread, so building a
            // row costs one media prepare.
            RingInfo ring = (RingInfo) getElement(position);
            if (ring != null) {
                holder.tv_title.setText(ring.strTitle);
                // Info text reads "( 3s, " plus the formatted size plus " )"; it becomes "( , …"
                // when the duration cannot be read.
                String strInfo = "( " + getCurPlayerDuration(ring.strDir)
                        + ", ";
                strInfo += OtherUtil.FormatFileSize(ring.lFilesize) + " )";
                holder.tv_info.setText(strInfo);

                // bNormal true means idle, so play is shown and pause is hidden; false marks the
                // row playing and swaps them.
                if (ring.bNormal) {
                    holder.btn_play.setVisibility(View.VISIBLE);
                    // Listeners are reattached on every bind, because a recycled row's old
                    // listener holds the position of the row it showed before.
                    holder.btn_play
                            .setOnClickListener(new buttonListener(holder,
                                    position));
                    holder.btn_pause.setVisibility(View.GONE);
                    holder.btn_pause
                            .setOnClickListener(new buttonListener(holder,
                                    position));
                } else {
                    holder.btn_play.setVisibility(View.GONE);
                    holder.btn_play
                            .setOnClickListener(new buttonListener(holder,
                                    position));
                    holder.btn_pause.setVisibility(View.VISIBLE);
                    holder.btn_pause
                            .setOnClickListener(new buttonListener(holder,
                                    position));
                }

                holder.btn_set
                        .setOnClickListener(new buttonListener(holder, position));

                // strImgIcon always holds an icon path from getLocalData; if that file cannot be
                // decoded the bitmap is null and the ImageView is left empty.
                Bitmap bitmap = BitmapFactory.decodeFile(ring.strImgIcon);
                holder.iv_img.setImageBitmap(bitmap);
            }
            return v;
        }

        /**
         * Captures a row's holder and position at bind time, so a click acts on that row even
         * after the list scrolls.
         */
        class buttonListener implements View.OnClickListener {
            private ViewHolder viewHolder;
            private int position;

            public buttonListener(ViewHolder vh, int pos) {
                viewHolder = vh;
                position = pos;
            }

            public void onClick(View v) {

                int vid = v.getId();

                // Play stores the row's path in mStrCurFile before onPlay, because the playback
                // task reads that field and not its argument.
                if (vid == holder.btn_play.getId()) {
                    RingInfo ring = (RingInfo) getElement(position);
                    mStrCurFile = ring.strDir;
                    Log.v("myring", "onClick mStrCurFile = " + mStrCurFile);

                    onPlay(viewHolder, position);
                } else if (vid == holder.btn_pause.getId()) {
                    onPause(viewHolder, position);
                } else if (vid == holder.btn_set.getId()) {

                    // Opening the set popup stops any ring that is playing, before any choice is
                    // made.
                    stopRingPlay();

                    // A fresh popup anchored to the clicked button is built each time, and one
                    // still open is dismissed first so two are never shown together.
                    if (mQuickAction == null) {
                        mQuickAction = new QuickActionActivity(v);
                    } else {
                        mQuickAction.dismiss();
                        mQuickAction = new QuickActionActivity(v);
                    }

                    ActionItem actionItem = new ActionItem();
                    actionItem.setTitle(getResources().getString(
                            R.string.menu_ringtone));
                    actionItem.setIcon(getResources().getDrawable(
                            R.drawable.ringtone));
                    actionItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            stopRingPlay();
                            // addAndSetRingtone copies the file into the Ringtone folder and makes
                            // the copy the default; if it fails it returns false and nothing is
                            // shown.
                            addAndSetRingtone(position,
                                    RingtoneManager.TYPE_RINGTONE);
                            mQuickAction.dismiss();
                        }
                    });

                    ActionItem actionItemAlarm = new ActionItem();
                    actionItemAlarm.setTitle(getResources().getString(
                            R.string.menu_alarm));
                    actionItemAlarm.setIcon(getResources().getDrawable(
                            R.drawable.alarm));
                    actionItemAlarm
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {

                                    stopRingPlay();
                                    // Same path as the ringtone item, but copying into the Alarm
                                    // folder and flagging the MediaStore row as an alarm.
                                    addAndSetRingtone(position,
                                            RingtoneManager.TYPE_ALARM);
                                    mQuickAction.dismiss();
                                }
                            });

                    ActionItem actionItemNotification = new ActionItem();
                    actionItemNotification.setTitle(getResources().getString(
                            R.string.menu_notification));
                    actionItemNotification.setIcon(getResources().getDrawable(
                            R.drawable.notification));
                    actionItemNotification
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    stopRingPlay();
                                    // Same path again, using the Notification folder and the
                                    // notification flag.
                                    addAndSetRingtone(position,
                                            RingtoneManager.TYPE_NOTIFICATION);
                                    mQuickAction.dismiss();
                                }
                            });

                    ActionItem actionItemContact = new ActionItem();
                    actionItemContact.setTitle(getResources().getString(
                            R.string.menu_contact_ring));
                    actionItemContact.setIcon(getResources().getDrawable(
                            R.drawable.contact));
                    actionItemContact
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    stopRingPlay();
                                    RingInfo ring = (RingInfo) getElement(position);
                                    // Uses the original file's MediaStore row, not a copy, so the
                                    // file must already be indexed for a real id to be found.
                                    setContactRingtone(ring.strDir);
                                    mQuickAction.dismiss();
                                }
                            });

                    ActionItem actionItemDelete = new ActionItem();
                    actionItemDelete.setTitle(getResources().getString(
                            R.string.menu_delete));
                    actionItemDelete.setIcon(getResources().getDrawable(
                            R.drawable.delete));
                    actionItemDelete
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    stopRingPlay();
                                    RingInfo ring = (RingInfo) getElement(position);
                                    // The file is removed first; its return value is not checked,
                                    // so the steps below run even if nothing was deleted.
                                    File file = new File(ring.strDir);
                                    file.delete();

                                    mQuickAction.dismiss();
                                    // Called directly on this thread, this only redraws from the
                                    // stale mList; refreshListViewAll below rescans the folder.
                                    runnable.run();

                                    // delete media store
                                    Uri uri = MediaStore.Audio.Media
                                            .getContentUriForPath(ring.strDir);
                                    // The row is matched on its DATA path, so only the entry for
                                    // this exact file is removed from the store.
                                    String strCondition = MediaStore.MediaColumns.DATA
                                            + "=?";
                                    getContentResolver().delete(uri,
                                            strCondition,
                                            new String[] { ring.strDir });
                                    refreshListViewAll();
                                }
                            });

                    // The order added here is the order the items appear in the popup.
                    mQuickAction.addActionItem(actionItem);
                    mQuickAction.addActionItem(actionItemAlarm);
                    mQuickAction.addActionItem(actionItemNotification);
                    mQuickAction.addActionItem(actionItemContact);
                    mQuickAction.addActionItem(actionItemDelete);

                    mQuickAction.show();
                }
            }
        }
    }

    /**
     * run after delete action
     */
    class LocalRunnable implements Runnable {
        public LocalRunnable() {
        }

        /**
         * Redraws only; it does not rescan the folder.
         */
        public void run() {
            refreshListView();
        }
    }

    /**
     * play ring and update UI
     */
    class MyHandler extends Handler {
        public MyHandler() {
        }

        /**
         * what 0 stops and resets the shared player so it can take a new data source; what 1 shows
         * a row as playing, with msg.obj holding that row's ViewHolder.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.reset();
                break;
            case 1:
                ViewHolder holder = (ViewHolder) msg.obj;
                holder.btn_play.setVisibility(View.GONE);
                holder.btn_pause.setVisibility(View.VISIBLE);

                break;
            }
            // Any other what value falls through to the default Handler behaviour.
            super.handleMessage(msg);
        }
    }

    /**
     * play the current file with the shared player
     */
    class MyPlayerRunnable implements Runnable {
        /**
         * Plays mStrCurFile on the shared player; a player already playing is stopped and reset
         * first, since setDataSource needs a reset player.
         */
        public void run() {
            try {
                Log.v("devlog", "play run start.......");
                Log.v("devlog", "play run.......");
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();
                }

                Log.v("devlog", "src=" + mStrCurFile);
                mMediaPlayer.setDataSource(mStrCurFile);
                mMediaPlayer.prepare();
                mMediaPlayer.start();

            } catch (IllegalStateException e) {
                Log.v("devlog", "play IllegalStateException.......");
                // After an illegal state, reset brings the player back to idle so the next play
                // can set a source; any other failure is swallowed.
                mMediaPlayer.reset();
            } catch (Exception e) {
            }
        }
    }

    /**
     * just play ring
     */
    class pAudioAsyncTask extends AsyncTask {
        /**
         * This task's own player, apart from mMediaPlayer, so playback does not clash with the
         * prepares getCurPlayerDuration runs on the shared player.
         */
        private MediaPlayer mPlayer;

        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * stop the playing ring
         */
        public synchronized void StopPlay() {
            // Cancelling keeps a task whose doInBackground has not started yet from playing;
            // doInBackground holds the same lock.
            cancel(false);
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }

        }

        protected void onPreExecute() {
            super.onPreExecute();
            // A player exists from this point, so StopPlay called before doInBackground still has
            // an object to check.
            mPlayer = new MediaPlayer();
            Log.v("devlog", "onPreExecute ");
        }

        protected void onPostExecute(String result) {
            // Sends every row back to showing play.
            reSetLocalData(-1);
            refreshListView();
        }

        protected void onProgressUpdate(int result) {

        }

        /**
         * Plays mStrCurFile rather than params[0]; both hold the same path because onPlay passes
         * the field to execute.
         */
        protected synchronized Object doInBackground(Object[] params) {
            Log.v("devlog", "doInBackground called and input 0 = " + params[0]);

            try {
                if (isCancelled())
                    return true;
                // Releases and replaces the player made in onPreExecute, so StopPlay acts on this
                // one once it is assigned.
                mPlayer.release();
                mPlayer = new MediaPlayer();
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    // On finish, all rows go back to showing play.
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
            } catch (IllegalStateException e) {
                Log.v("devlog", "async play IllegalStateException.......");
            } catch (Exception e) {
            }
            
            return true;
        }
    }
    /*************************************** method used by other functions***************************************************/
	/*
	 * only MP3 and AMR files are listed
	 */
	private boolean validFile(String strFName) {
		// The check ignores case: "tune.Mp3" upper-cases to "TUNE.MP3" and matches.
		if (strFName.toUpperCase().endsWith(".MP3") || strFName.toUpperCase().endsWith(".AMR")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns 0 when mList is null, so the adapter shows an empty list.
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
		if(mList == null)
			return null;
		// An index outside mList throws IndexOutOfBoundsException; callers pass adapter positions,
		// which are in range only while mList matches the last notifyDataSetChanged.
		return mList.get(iIndex);
	}
	
    private void setContactRingtone(String strFile) {
        Intent intent = new Intent();
        // Stays -1 when the path has no MediaStore row, so the contact screen gets a URI ending in
        // "-1".
        int id = -1;
        Cursor cursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DATA + "=?",
                new String[] { strFile }, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The value is read from the first column of the first row of the query result.
            id = cursor.getInt(0);
        }
        cursor.close();
        // The contact screen gets the file as an EXTERNAL_CONTENT_URI entry URI in the intent's
        // data.
        Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                "" + id);
        Log.i(TAG, "SET contact ringtone: uri=" + uri.toString());
        intent.setData(uri);
        intent.setClass(MainActPage.this, ListContactActivity.class);
        startActivity(intent);
    }
    
    /**
     * Returns true only if the copy was inserted into MediaStore and then set as the default for
     * iType.
     */
    private boolean addAndSetRingtone(int iPos, int iType) {
        boolean bRes = false;
        Uri newUri = addRingtone(iPos, iType);
        if(newUri != null) {
            RingtoneManager.setActualDefaultRingtoneUri(MainActPage.this,
                    iType, newUri);
            bRes = true;
        }
        return bRes;
    }
    
    /**
     * Copies the file and indexes the copy; returns null if any step throws, so the caller never
     * sets a default.
     */
    private Uri addRingtone (int iPos, int iType) {
        Uri newUri = null;
        
        try{
        RingInfo ring = (RingInfo) getElement(iPos);
       
            // The copy, not the listed file, is what gets registered, so deleting the listed file
            // later leaves the ring in place.
            String strCopyFile = copyMP3(new File(ring.strDir), iType); // Copy File
            File f = new File(strCopyFile);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, strCopyFile);
            values.put(MediaStore.MediaColumns.TITLE, f.getName()); 
            values.put(MediaStore.MediaColumns.SIZE, f.length());

            // The MIME type is always audio/mp3, whatever the file's extension.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");

            // Exactly one of the three type flags is true and IS_MUSIC is false, so the copy
            // appears only in the matching system picker; any other iType leaves the flags unset.
            if (iType == RingtoneManager.TYPE_ALARM) {
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            }
            else if (iType == RingtoneManager.TYPE_NOTIFICATION) {
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            }
            else if (iType == RingtoneManager.TYPE_RINGTONE) {
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            }
            Log.w(TAG, "setRingtone=" + strCopyFile);
           Uri uri = MediaStore.Audio.Media.getContentUriForPath(strCopyFile);
           // Any row already stored for this path is deleted first, so setting the same ring again
           // leaves one entry instead of adding a duplicate.
           getContentResolver().delete(uri,MediaStore.MediaColumns.DATA + "=?",new String[] { strCopyFile });
            newUri = getContentResolver().insert(uri, values);
        }
        catch(Exception e){
            
        }
        return newUri;
    }
    
    /**
     * Uses the shared player, so calling this while mMediaPlayer is playing or prepared throws
     * IllegalStateException and ends in reset, which stops that playback.
     */
    private String getCurPlayerDuration(String strMP3File) {
        MediaPlayer mPlayer = mMediaPlayer;
        try {
            mPlayer.setDataSource(strMP3File);
            mPlayer.prepare();
            int iDuration = mPlayer.getDuration();
            // Reset right after reading the length returns the player to idle, ready for the next
            // row's setDataSource.
            mPlayer.reset();

            // Integer division truncates: 3750 ms gives 3 and "3s"; any failure returns an empty
            // string.
            iDuration = iDuration / 1000;
            return iDuration + "s";
        } catch (IllegalStateException e) {
            mPlayer.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    private void printme(String msg) {
        Log.v("devtrace", msg);
    }

    /**
     * Marks row which as playing so its pause button shows, then stops the previous task's player
     * before a new task starts, so only one ring sounds.
     */
    private void onPlay(ViewHolder holder, int which) {
        reSetLocalData(which);
        refreshListView();
        stopRingPlay();

        pAudio = new pAudioAsyncTask();

        // An AsyncTask can run only once, which is why a new pAudioAsyncTask is made for every
        // play.
        pAudio.execute(mStrCurFile);

    }

    /**
     * Clears every playing flag and stops the current task's player.
     */
    private void onPause(ViewHolder holder, int which) {
        reSetLocalData(-1);
        refreshListView();
        stopRingPlay();
    }

    private void onSet(ViewHolder holder, int which) {
    }

    /**
     * Rebuilds mList from scratch, so calling it again never duplicates entries; if the folder is
     * missing the list stays empty.
     */
    protected void getLocalData() {
        if (mList.size() > 0) {
            mList.clear();
        }
        String strDir = RingUtil.getSubFolder() + "/";
        File file = new File(strDir);
        if (file.exists()) {

            File[] subFiles = file.listFiles();

            // Sorted before filtering, so the kept rings stay newest first.
            Arrays.sort(subFiles, new sortByTime());
            for (int iIndex = 0; iIndex < subFiles.length; iIndex++) {

                File curFile = subFiles[iIndex];
                String strFName = curFile.getName();
                String strFPath = curFile.getAbsolutePath();

                // Directories and files that are not .mp3 or .amr are skipped, and the try makes
                // one failing file get dropped rather than ending the scan.
                if (curFile.isFile()) {
                    boolean validFile = validFile(strFName);
                    try {
                        if (validFile) {
                            RingInfo ringInfo = new RingInfo();
                            ringInfo.strTitle = curFile.getName();
                            ringInfo.strDir = strFPath;
                            ringInfo.lFilesize = curFile.length();
                            // New entries start idle, so a rescan clears any playing mark.
                            ringInfo.bNormal = true;

                            // set icon file path
                            String strFPathPart = strFPath.substring(0,
                                    strFPath.lastIndexOf("."));
                            // AMR files never look for their own image and always use
                            // dir/list_icon_amr.png from the same folder.
                            if (strFName.toUpperCase().endsWith(".AMR")) {
                                ringInfo.strImgIcon = strFPathPart.substring(
                                        0, strFPathPart.lastIndexOf("/") + 1)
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
                                            .substring(0,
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
                    }
                }
            }
        }
    }

    /**
     * iPos -1 marks every row idle; iPos 2 marks row 2 as playing and all others idle, so at most
     * one row is ever marked.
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
     * Copies one asset to strDestFile, skipping the copy when the destination already exists so
     * files already placed are not overwritten.
     */
    private void releaseAssetRes(String strSrcFile, String strDestFile) {
        File file = new File(strDestFile);
        if (file.exists()) {
            return;
        }
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            is = getAssets().open(strSrcFile);

            bis = new BufferedInputStream(is);
            os = new FileOutputStream(strDestFile);

            bos = new BufferedOutputStream(os);
            // Copies in 1024-byte chunks, writing only the iLen bytes each read returns, so the
            // last short chunk adds no padding.
            byte[] byteBuffer = new byte[1024];
            int iLen = 0;
            while ((iLen = bis.read(byteBuffer)) != -1) {
                bos.write(byteBuffer, 0, iLen);
                bos.flush();

            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills the ring folder from the app's assets only when the folder has no entries, so files
     * added by the user are never overwritten.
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
                // Lists the asset root and copies every entry under the same name into the ring
                // folder.
                String[] fsubFiles = getResources().getAssets().list("");
                Log.v("myring", "fsubFiles.length = " + fsubFiles.length);
                for (int iIndex = 0; iIndex < fsubFiles.length; iIndex++) {
                    releaseAssetRes(fsubFiles[iIndex], strDir
                            + fsubFiles[iIndex]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only pAudio's player is stopped; mMediaPlayer is left as it is, and nothing happens before
     * the first play.
     */
    private void stopRingPlay() {

        if (pAudio != null) {
            mbPause = true;
            pAudio.StopPlay();
            Log.v("devlog", "stopRingPlay called");
        }
    }
    
    /**
     * Logs each path checked, and returns whether anything exists there, file or directory.
     */
    private boolean fileExist(String strFilePath) {
        Log.v("myring", "fileExist  strFilePath = " + strFilePath);
        File file = new File(strFilePath);
        return file.exists();
    }

    /*
     * after this function, another File was made, if want to delete original,
     * please do some work after this function
     */
    public String copyMP3(File f, int type) {

        // Destination is root/MagicRing plus the sub folder plus a per-type folder plus the file
        // name; a type not in the switch leaves no type folder and copies straight under the sub
        // folder.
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

        strDest = strDest + f.getName();

        try {

            File file = new File(strDest);
            // Missing parent folders are created so the copy does not fail the first time a type
            // is used.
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

    /**
     * Quit confirmation: Yes finishes the activity, and Cancel just closes the dialog.
     */
    public void quitSystem() {
        new AlertDialog.Builder(MainActPage.this)
                .setTitle(getResources().getString(R.string.txt_quit_title))
                .setMessage(getResources().getString(R.string.txt_quit_body))
                .setIcon(R.drawable.icon)
                .setPositiveButton(
                        getResources().getString(R.string.btn_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                MainActPage.this.finish();
                            }
                        })
                .setNegativeButton(
                        getResources().getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                            }
                        }).show();
    }

    public void quitSystem(Context c) {
        // Final so the negative button's listener can use it to build the store details URI for
        // this app.
        final String packagename = this.getPackageName();
        new AlertDialog.Builder(c)
                .setTitle(getResources().getString(R.string.txt_quit_title))
                .setMessage(getResources().getString(R.string.txt_rate))
                .setIcon(R.drawable.icon)
                .setPositiveButton(
                        getResources().getString(R.string.btn_rate_quit),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                // The positive button only finishes the activity.
                                MainActPage.this.finish();
                            }
                        })
                .setNegativeButton(
                        getResources().getString(R.string.btn_rate),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                // open the store page to rate, then quit
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id="
                                                + packagename));
                                // Opens this app's store page and finishes at the same time, so
                                // backing out of the store does not return to this screen.
                                startActivity(intent);
                                MainActPage.this.finish();
                            }
                        }).show();
    }
}
