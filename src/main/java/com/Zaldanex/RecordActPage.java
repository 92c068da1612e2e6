/*
 * Records microphone audio into a temporary file, shows the elapsed time and a needle that follows
 * the input level, and lets the user play back or save the take. The Start button toggles
 * recording: Start deletes any old temp file, runs record() on a worker thread and starts a Timer
 * whose ticks reach the handler on the UI thread. The handler updates the time label and reads the
 * recorder's amplitude for the needle. Stop cancels the timer, joins the worker, then stops and
 * releases the recorder. The worker and the UI thread share mMediaRecorder, so the join must come
 * before the recorder is stopped.
 */
package com.Zaldanex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.ring3.util.RingUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen that drives one recording at a time; path is what Play opens, and strFilePath is the temp
 * file the recorder writes.
 */
public class RecordActPage extends Activity {
    public TextView tv_time;
    Handler handler;
    Timer timer;
    private Thread thread;
    public Boolean isRecording = false;
    private long lStartTime = 0;
    private MediaRecorder mMediaRecorder = null;
    private String strFilePath = "";
    private File home = null;
    /**
     * Starts as the temp file; after Save it points at the saved copy, so Play opens whichever
     * file holds the latest take.
     */
    private File path = null;
    private String tempFName = "recaudio_";
    private String recordFName = "rec";
    private Button mBtnPlay = null;
    private Button mBtnStart = null;
    private Button mBtnSave = null;
    private Button mBtnCancel = null;
    private AdvView vView = null;
    /**
     * Amplitude ceiling for the needle; anything louder is clamped, so the needle stops at 90
     * degrees.
     */
    private float fMaxSound = 30000.0f;
    /**
     * Tick period in milliseconds; the handler turns the tick count into seconds with it.
     */
    int iTimerUnit = 100;
    private boolean mAnimate = false;
    private float mValues = 0.0f;
    private Paint mPaint = new Paint();
    private Path mPath = new Path();
    private static final String TAG = "Compass";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record);
        this.mBtnStart = (Button) findViewById(R.id.btn_start);
        this.mBtnPlay = (Button) findViewById(R.id.btn_play);
        this.mBtnSave = (Button) findViewById(R.id.btn_save);
        this.mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        this.vView = (AdvView) findViewById(R.id.v_view);
        this.tv_time = (TextView) findViewById(R.id.tv_timer);
        this.tv_time.setText(FormatDuration(0));
        // The parent folders are created here because the recorder writes straight to this path
        // and cannot create missing directories.
        this.strFilePath = RingUtil.getTempFolder() + "/" + this.tempFName;
        this.path = new File(this.strFilePath);
        if (this.path.exists()) {
            this.path.delete();
        }
        if (!this.path.getParentFile().exists()) {
            this.path.getParentFile().mkdirs();
        }
        // Play and Save stay disabled until a take has been stopped.
        setButtons(false);
        this.mBtnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strStart = (String) RecordActPage.this.getResources().getText(R.string.btn_start);
                String strStop = (String) RecordActPage.this.getResources().getText(R.string.btn_stop);
                // The button's own label decides whether this click starts or stops.
                if (RecordActPage.this.mBtnStart.getText().equals(strStart)) {
                    RecordActPage.this.setButtons(false);
                    // The path is rebuilt because an earlier Save may have pointed path at the
                    // saved file; without this a new take would overwrite it.
                    RecordActPage.this.strFilePath = RingUtil.getTempFolder() + "/" + RecordActPage.this.tempFName;
                    RecordActPage.this.path = new File(RecordActPage.this.strFilePath);
                    if (RecordActPage.this.path.exists()) {
                        RecordActPage.this.path.delete();
                    }
                    RecordActPage.this.mBtnStart.setText(strStop);
                    // The timer starts right away, so ticks can arrive before record() has created
                    // the recorder; the handler's try block absorbs that.
                    RecordActPage.this.thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            RecordActPage.this.record();
                        }
                    });
                    RecordActPage.this.thread.start();
                    RecordActPage.this.startTimer();
                    return;
                }
                RecordActPage.this.setButtons(true);
                RecordActPage.this.timer.cancel();
                RecordActPage.this.mBtnStart.setText(strStart);
                try {
                    // Waiting for the worker first keeps a late record() from starting a recorder
                    // after this stop.
                    RecordActPage.this.thread.join();
                } catch (InterruptedException e1) {
                }
                // Null here when record() failed and already released the recorder.
                if (RecordActPage.this.mMediaRecorder != null) {
                    try {
                        // stop() can throw if recording had barely started; the recorder is
                        // released and cleared all the same.
                        RecordActPage.this.mMediaRecorder.stop();
                    } catch (Exception e) {
                    } finally {
                        RecordActPage.this.mMediaRecorder.release();
                        RecordActPage.this.mMediaRecorder = null;
                    }
                }
            }
        });
        this.mBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("RecordActPage", "mp3=" + RecordActPage.this.path);
                RecordActPage.this.PlayMusic(RecordActPage.this.path);
            }
        });
        this.mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("myring", "strFilePath = " + RecordActPage.this.strFilePath);
                String strExt = ".amr";
                // Random suffix from 0 to 999999: for example 0.4271 gives 427100 and the file
                // name rec427100.amr in the sub folder.
                int iRan = (int) (Math.random() * 1000000.0d);
                String strRecordPath = RingUtil.getSubFolder() + "/" + RecordActPage.this.recordFName + iRan + strExt;
                Log.v("myring", "strFilePath = " + RecordActPage.this.strFilePath);
                Log.v("myring", "strRecordPath = " + strRecordPath);
                File fCur = new File(RecordActPage.this.strFilePath);
                Log.v("myring", "fCur.exists() = " + fCur.exists());
                // Without a temp file, for example after a second Save, nothing moves and path is
                // left alone; the saved message is shown in either case.
                if (fCur.exists()) {
                    RecordActPage.this.fileRename(RecordActPage.this.strFilePath, strRecordPath);
                    RecordActPage.this.path = new File(strRecordPath);
                }
                Toast.makeText(RecordActPage.this, RecordActPage.this.getResources().getString(R.string.msg_file_saved), 2000).show();
            }
        });
        this.mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordActPage.this.finish();
            }
        });
        // Created on the UI thread in onCreate, so messages sent from the Timer thread are handled
        // on the UI thread, where views may be touched.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.v("myring", "msg.what = " + msg.what);
                int iTime = msg.what;
                // Whole seconds by integer division: tick 37 gives 3700 / 1000 = 3, shown as
                // "00:03".
                String strMsg = RecordActPage.FormatDuration((RecordActPage.this.iTimerUnit * iTime) / 1000);
                RecordActPage.this.tv_time.setText(strMsg);
                try {
                    // getMaxAmplitude gives the peak since its last call; when there is no
                    // recorder yet the exception is caught and the needle keeps its angle.
                    float fSound = RecordActPage.this.mMediaRecorder.getMaxAmplitude();
                    if (fSound > RecordActPage.this.fMaxSound) {
                        fSound = RecordActPage.this.fMaxSound;
                    }
                    // map the amplitude onto a needle angle from -90 to 90 degrees
                    float fAngle = (((180.0f * fSound) / RecordActPage.this.fMaxSound) - 90.0f) + 0.0f;
                    RecordActPage.this.vView.setAngle(fAngle);
                    RecordActPage.this.vView.invalidate();
                    Log.v("myring", "----> sound output = " + fSound + " " + RecordActPage.this.fMaxSound + " " + fAngle);
                } catch (Exception e) {
                }
            }
        };
        // A banner ad is added to the adlayout container and loaded with a default request.
        AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.adlayout);
        layout.addView(adView);
        adView.loadAd(new AdRequest());
    }

    public void startTimer() {
        // A new Timer each time, because the previous one was cancelled on Stop and a cancelled
        // Timer cannot take new tasks; the tick counter restarts at 0.
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            int i = 0;

            @Override
            public void run() {
                Log.i("rectimer", Thread.currentThread().getName());
                Message msg = new Message();
                msg.what = this.i;
                this.i++;
                // The tick number travels in msg.what; the first tick fires at once with 0, then
                // one every iTimerUnit ms.
                RecordActPage.this.handler.sendMessage(msg);
            }
        }, 0L, this.iTimerUnit);
    }

    /**
     * Runs on the worker thread; any earlier recorder is stopped and released first so only one
     * holds the microphone.
     */
    public void record() {
        try {
            if (this.mMediaRecorder != null) {
                this.mMediaRecorder.stop();
                this.mMediaRecorder.release();
                this.mMediaRecorder = null;
            }
            this.mMediaRecorder = new MediaRecorder();
            // The microphone is recorded with the default format and encoder; PlayMusic opens the
            // result as audio/amr.
            this.mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // MediaRecorder needs this order: source, output format, encoder, output file,
            // prepare, start.
            this.mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            this.mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            this.mMediaRecorder.setOutputFile(this.path.getAbsolutePath());
            this.mMediaRecorder.prepare();
            this.mMediaRecorder.start();
        } catch (Exception e) {
            // Nothing records (e.g. the microphone is busy or not allowed): the recorder is let go
            // and the screen goes back to idle.
            Log.v("myring", "e.toString() = " + e.toString());
            if (this.mMediaRecorder != null) {
                this.mMediaRecorder.release();
                this.mMediaRecorder = null;
            }
            // Posted to the UI thread because the label may only change there; resetting it to the
            // start text makes the next click start again.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RecordActPage.this.timer.cancel();
                    RecordActPage.this.mBtnStart.setText(R.string.btn_start);
                }
            });
        }
    }

    /**
     * Reads test.pcm from the external storage root as big-endian 16-bit samples, fills the array
     * from its last index down so the clip plays reversed, then streams it at 11025 Hz mono.
     */
    public void play() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/test.pcm");
        // One short per two bytes: a 22050-byte file gives 11025 samples, one second at this rate.
        short[] music = new short[((int) (file.length() / 2))];
        try {
            InputStream is = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            DataInputStream dis = new DataInputStream(bis);
            int i = 0;
            while (dis.available() > 0) {
                music[(music.length - 1) - i] = dis.readShort();
                i++;
            }
            dis.close();
            AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 11025, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, music.length, AudioTrack.MODE_STREAM);
            audioTrack.play();
            audioTrack.write(music, 0, music.length);
        } catch (Throwable t) {
            Log.e("AudioTrack", "Playback Failed");
        }
    }

    /**
     * Turns seconds into mm:ss, adding hh: only from one hour up: 65 gives "01:05" and 3725 gives
     * "01:02:05".
     */
    public static String FormatDuration(int iDuration) {
        int iHour = iDuration / 3600;
        int iMinute = (iDuration % 3600) / 60;
        int iSecond = iDuration % 60;
        String strDuration = "";
        if (iHour > 0) {
            strDuration = strDuration + GetFormatted(iHour) + ":";
        }
        return strDuration + GetFormatted(iMinute) + ":" + GetFormatted(iSecond);
    }

    /**
     * Pads values below 10 to two digits: 7 gives "07", while 123 stays "123".
     */
    public static String GetFormatted(int i) {
        String strTmp = i + "";
        if (i < 10) {
            strTmp = "0" + strTmp;
        }
        return strTmp;
    }

    /**
     * Deletes the file only when it exists, so a missing path does nothing.
     */
    public static void delFile(String filePathAndName) {
        File myDelFile = new File(filePathAndName);
        if (myDelFile.exists()) {
            myDelFile.delete();
        }
    }

    /**
     * A missing file shows a toast; otherwise playback is handed to whatever app handles audio/amr
     * for a file URI.
     */
    public void PlayMusic(File file) {
        if (!file.exists()) {
            Toast.makeText(this, getString(R.string.file_not_exist), 2000).show();
            return;
        }
        Intent intent = new Intent();
        // The new-task flag is added when starting the viewer with a file URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "audio/amr");
        startActivity(intent);
    }

    /**
     * Play and Save are switched together; the Boolean is unboxed, so a null argument would throw.
     */
    public void setButtons(Boolean b) {
        this.mBtnPlay.setEnabled(b.booleanValue());
        this.mBtnSave.setEnabled(b.booleanValue());
    }

    /**
     * Moves the temp take with File.renameTo, which also frees the temp name for the next Start.
     */
    public void fileRename(String strIn, String strOut) {
        File fileIn = new File(strIn);
        File fileOut = new File(strOut);
        Log.v("myring", "fileRename strIn = " + strIn);
        Log.v("myring", "fileRename strOut = " + strOut);
        fileIn.renameTo(fileOut);
    }

    /**
     * Paints a new Canvas white and sets the shared mPaint to antialiased black fill before
     * returning the canvas.
     */
    private Canvas getDrawCanvas(int iWidth, int iHeight) {
        Canvas canvas = new Canvas();
        Paint paint = this.mPaint;
        canvas.drawColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        int iCenterX = w / 2;
        int iCenterY = h / 2;
        return canvas;
    }

    /**
     * The timer is cancelled first so no tick reaches the recorder during teardown, and the worker
     * is joined so record() cannot create a recorder after it is released.
     */
    @Override
    protected void onDestroy() {
        if (this.timer != null) {
            this.timer.cancel();
        }
        try {
            if (this.thread != null) {
                this.thread.join();
            }
            if (this.mMediaRecorder != null) {
                // The finally block releases the recorder even if stop() throws; that exception is
                // then logged and super.onDestroy still runs.
                try {
                    this.mMediaRecorder.stop();
                } finally {
                    this.mMediaRecorder.release();
                    this.mMediaRecorder = null;
                }
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Copies in 1 KB chunks when the source exists; a missing source copies nothing, and I/O
     * errors are passed on to the caller.
     */
    public static void copyFile(String oldPathFile, String newPathFile) throws Exception {
        int bytesum = 0;
        try {
            File oldfile = new File(oldPathFile);
            if (oldfile.exists()) {
                InputStream inStream = new FileInputStream(oldPathFile);
                FileOutputStream fs = new FileOutputStream(newPathFile);
                byte[] buffer = new byte[1024];
                while (true) {
                    int byteread = inStream.read(buffer);
                    if (byteread != -1) {
                        bytesum += byteread;
                        fs.write(buffer, 0, byteread);
                    } else {
                        inStream.close();
                        fs.close();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }
}
