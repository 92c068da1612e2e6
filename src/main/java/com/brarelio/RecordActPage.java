/*
 * Records microphone audio to a temporary file, shows the elapsed time and a live level needle
 * while recording, and then lets the user play, save or discard the take. The Start button toggles
 * between starting and stopping. Starting spawns a worker thread that runs record() and starts a
 * Timer whose ticks reach the UI thread through handler, which updates the clock and turns the
 * recorder's peak amplitude into a needle angle on vView. Stopping cancels the timer, joins the
 * worker and releases the shared mMediaRecorder. Save renames the temp file into the ring sub
 * folder and repoints path, which is the file Play opens.
 */
package com.brarelio;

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

public class RecordActPage extends Activity {
	Timer timer;
	private Thread thread;
	Handler handler;
	public Boolean isRecording=false;
	public TextView tv_time;
	private long lStartTime = 0;
    private MediaRecorder mMediaRecorder = null;
    
    private String strFilePath="";
    private File home=null;
    private File path = null;
    /**
     * A fixed temp name, so every new take overwrites the last unsaved one in the temp folder.
     */
    private String tempFName="recaudio_";
    private String recordFName="rec";
    
    private Button mBtnStart;
    private Button mBtnPlay;
    private Button mBtnSave;
    private Button mBtnCancel;

    private static final String TAG = "Compass";
    private AdvView vView;
    private float mValues;
    private boolean mAnimate;
    private Paint mPaint = new Paint();
    private Path mPath = new Path();


    /**
     * Amplitude ceiling for the needle: louder peaks are clamped to it, so the needle's sweep tops
     * out here.
     */
    private float fMaxSound = 30000;
    /**
     * Milliseconds per timer tick; the Timer period and the handler's tick-to-seconds conversion
     * both use it, so they stay in step.
     */
    int iTimerUnit=100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record);
        
        mBtnStart=(Button)this.findViewById(R.id.btn_start);
        mBtnPlay=(Button)this.findViewById(R.id.btn_play);
        mBtnSave=(Button)this.findViewById(R.id.btn_save);
        mBtnCancel=(Button)this.findViewById(R.id.btn_cancel);
        vView = (AdvView) findViewById(R.id.v_view);
        tv_time= (TextView)findViewById(R.id.tv_timer);
        tv_time.setText(FormatDuration(0));
        
        // Any leftover temp file from an earlier session is removed, and its folder is created so
        // the recorder can write there.
        strFilePath = RingUtil.getTempFolder() + "/" + tempFName;
        path = new File(strFilePath);
        if (path.exists()) {
			path.delete();
		}
        if (!path.getParentFile().exists()) path.getParentFile().mkdirs();
        
        // Play and Save stay disabled until a recording has been stopped, so neither acts on a
        // file that is still being written.
        setButtons(false);
    
         mBtnStart.setOnClickListener(new View.OnClickListener() {
         	public void onClick(View vw) {
         		String strStart = (String)getResources().getText(R.string.btn_start);
         		String strStop = (String)getResources().getText(R.string.btn_stop);
         		// The button's label is the recording state: it reads the start string when idle
         		// and is switched to the stop string once a take begins.
         		if (mBtnStart.getText().equals(strStart)) {
         			setButtons(false);
               		strFilePath = RingUtil.getTempFolder() + "/" + tempFName;
                	path = new File(strFilePath);
                  	if (path.exists()) path.delete();
                    mBtnStart.setText(strStop);  
                    // The recorder is prepared and started off the UI thread; the stop branch
                    // joins this thread first so it stops the recorder this thread started.
                    thread=new Thread(new Runnable(){
                    	public void run()
                    	{
                    			record();
                    	}
                    });
                    thread.start();
                    startTimer();
        		} else {
         			setButtons(true);
                    // The timer is cancelled before the join so no further ticks update the clock
                    // or read the recorder while it is being torn down.
                    timer.cancel();
                    mBtnStart.setText(strStart);
       				try {
						thread.join();
					} catch (InterruptedException e) {
					}
       				// Stop is called before release, and the field is cleared, even if stop throws,
       				// so the handler and onDestroy see no recorder.
       				if (mMediaRecorder != null) {
    					try {
    						mMediaRecorder.stop();
    					} catch (Exception e) {
    					} finally {
    						mMediaRecorder.release();
    						mMediaRecorder = null;
    					}
    				}
        		}
         	}
         });
         
         mBtnPlay.setOnClickListener(new View.OnClickListener() {
          	public void onClick(View vw) {
                Log.i("RecordActPage", "mp3="+path);
                PlayMusic(path);
          	}
         });
      
         mBtnSave.setOnClickListener(new View.OnClickListener() {
           	public void onClick(View vw) {
           		Log.v("myring", "strFilePath = " + strFilePath);
           		String strExt = ".amr";
           		// The random suffix ranges from 0 to 999999, so one saved name looks like
           		// rec48213.amr; a collision with an existing name is not checked.
           		int iRan = (int)(Math.random() * 1000000);
           		String strRecordPath = RingUtil.getSubFolder() + "/" + recordFName + iRan + strExt;
        	
           		Log.v("myring", "strFilePath = " + strFilePath);
           		Log.v("myring", "strRecordPath = " + strRecordPath);
           		File fCur = new File(strFilePath);
            	Log.v("myring", "fCur.exists() = " + fCur.exists());
            	if (fCur.exists()) {
            		fileRename(strFilePath, strRecordPath);
            		// After a save, Play opens the saved copy instead of the temp path, which no
            		// longer holds a file.
            		path = new File(strRecordPath);
            	}
          
           		// The toast is shown whether or not a temp file existed to move.
           		Toast.makeText(RecordActPage.this, getResources().getString(R.string.msg_file_saved), 2000).show(); 
           	}
         });
         
         mBtnCancel.setOnClickListener(new View.OnClickListener() {
           	public void onClick(View vw) {
                finish();
           	}
         });
  	     handler=new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				Log.v("myring", "msg.what = " + msg.what);
				// msg.what is the tick count, so seconds are ticks times 100 ms, divided by 1000
				// with truncation: 25 ticks give 2500 ms, then 2 s, shown as 00:02.
				int iTime = msg.what * iTimerUnit;
				iTime = iTime / 1000;
				
				String strMsg = FormatDuration(iTime);
         	  	tv_time.setText(strMsg);
         	  	
				// When no recorder exists, such as after a failed start, the amplitude call throws
				// and is swallowed, so only the clock updates.
				try {
					float fSound = (float)mMediaRecorder.getMaxAmplitude();
					if (fSound > fMaxSound) fSound = fMaxSound;
					// Maps 0..30000 onto -90..90 degrees: silence gives -90, 15000 gives 0, and a
					// clamped peak gives 90.
					float fAngle = fSound * 180 / fMaxSound - 90; 
					vView.setAngle(fAngle);
					vView.invalidate();
					
					Log.v("myring", "----> sound output = " + fSound + " " + fMaxSound + " " + fAngle);
				} catch (Exception e) {
				}
				
			}
  	     };
    	            

         
    	    // The banner is built in code and attached to the adlayout container rather than
    	    // declared in the layout.
    	    AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
            RelativeLayout layout=(RelativeLayout)findViewById(R.id.adlayout);
            layout.addView(adView);
            adView.loadAd(new AdRequest());
}
    public void startTimer() {
	    timer=new Timer();
	    // The task runs on the Timer's own thread, so it only posts a message; handler does the
	    // view work on the UI thread. The first tick fires at once with count 0.
	    timer.schedule(new TimerTask() {
		int iCount=0;
		public void run() {
			Log.i("yao",Thread.currentThread().getName());
			Message msg=new Message();
			msg.what = iCount++;
			handler.sendMessage(msg);
		}
	},0,iTimerUnit);
    }
    
    public void record() {
    	try { 
			// A recorder left from an earlier take is stopped and released before a new one is
			// made.
			if (mMediaRecorder != null) {
				mMediaRecorder.stop();
				mMediaRecorder.release();
				mMediaRecorder = null;
			}

			mMediaRecorder = new MediaRecorder();
			// MediaRecorder needs this order: source, then format, then encoder and output file,
			// then prepare, then start.
			mMediaRecorder
					.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder
					.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mMediaRecorder
					.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mMediaRecorder.setOutputFile(path.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();

			

    	} catch (Exception e) {  
        	// Nothing records (e.g. the microphone is busy): the recorder is let go and the screen
        	// goes back to idle.
        	Log.v("myring", "e.toString() = " + e.toString());
        	if (mMediaRecorder != null) {
        		mMediaRecorder.release();
        		mMediaRecorder = null;
        	}
        	runOnUiThread(new Runnable() {
        		public void run() {
        			timer.cancel();
        			mBtnStart.setText(R.string.btn_start);
        		}
        	});
        }      
    }

    public void play() {  
    	// Reads a fixed PCM file, two bytes per sample, as big-endian shorts through
    	// DataInputStream.
    	File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/test.pcm");  
    	int musicLength = (int)(file.length()/2);  
    	short[] music = new short[musicLength];  
    	try {  
    		InputStream is = new FileInputStream(file);  
    		BufferedInputStream bis = new BufferedInputStream(is);  
    		DataInputStream dis = new DataInputStream(bis);  
    		int i=0;  
    		while(dis.available()>0) {  
    			// Samples are stored from the end of the array backward, so the buffer holds the
    			// file's samples in reverse order.
    			music[musicLength-1-i]=dis.readShort();  
    			i++;  
    		}  
    		dis.close();  
    		// Plays the samples as 11025 Hz mono 16-bit PCM in streaming mode; any failure is only
    		// logged.
    		AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 11025,  
    							AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,  
    							musicLength, AudioTrack.MODE_STREAM);  
    		audioTrack.play();  
    		audioTrack.write(music, 0, musicLength);  
    	} catch (Throwable t) {  
    		Log.e("AudioTrack","Playback Failed");  
    	}  
    }
    /**
     * Splits seconds into fields and drops the hour when it is zero: 125 gives 02:05 and 3725
     * gives 01:02:05.
     */
    public static String FormatDuration(int iDuration) {
		String strDuration = "";
		int iHour = iDuration/3600;
		int iMinute = (iDuration % 3600)/60;
		int iSecond = iDuration % 60;
		if (iHour > 0) {
			strDuration = GetFormatted(iHour) + ":" + GetFormatted(iMinute) + ":" + GetFormatted(iSecond);
		} else {
			strDuration = GetFormatted(iMinute) + ":" + GetFormatted(iSecond);
		}

		return strDuration;
	}
	public static String GetFormatted(int iValue) {
		String strTmp = iValue + "";
		// Single digits get a leading zero, so 7 becomes 07 and 42 stays 42.
		if (iValue < 10) strTmp = "0" + strTmp;
		
		return strTmp;
	}
	public static void delFile(String filePathAndName) {
	        File myDelFile = new File(filePathAndName);
	        // A missing file is skipped; the result of delete is ignored.
	        if (myDelFile.exists()) {
	            myDelFile.delete();
	        }
	}
	public void PlayMusic(File file) {	
		if (!file.exists()) {
			Toast.makeText(this,getString(R.string.file_not_exist), 2000).show();
		} else {
			  Intent intent = new Intent();
			  // Hands the file to whichever app handles viewing audio/amr; a missing file shows a
			  // toast instead.
			  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			  intent.setAction(Intent.ACTION_VIEW);
			  intent.setDataAndType(Uri.fromFile(file), "audio/amr");
			  startActivity(intent);
		}      
	}
	
    /**
     * 设置组件是否可用
     */
    public void setButtons(Boolean enabled) {
    		// Only Play and Save are toggled; Start and Cancel remain usable at all times.
    		mBtnPlay.setEnabled(enabled);
    		mBtnSave.setEnabled(enabled);
    }
    public void fileRename(String strIn, String strOut) {
		File fileIn = new File(strIn);    	
		File fileOut = new File(strOut);
    	
		Log.v("myring", "fileRename strIn = " + strIn);
		Log.v("myring", "fileRename strOut = " + strOut);
		// File.renameTo reports failure by returning false rather than throwing, and that result
		// is discarded here.
		fileIn.renameTo (fileOut);
    }
    private Canvas getDrawCanvas(int iWidth, int iHeight) {
		
		Canvas canvas;
        
        // Sets up a canvas filled white and configures the shared mPaint for anti-aliased black
        // fill; the canvas has no bitmap behind it.
        canvas = new Canvas();
        
        Paint paint = mPaint;
        canvas.drawColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);

        int w = canvas.getWidth();
        int h = canvas.getHeight();
     	int halfWidth = w / 2;
     	int halfHeight = h / 2;
     	
     	return canvas;
    }
    @Override
	protected void onDestroy() {
    	// The timer is stopped and, once the worker has finished, the recorder is released when
    	// the page closes even during a recording; failures are printed and super is still called.
    	if (timer != null) timer.cancel();
    	try {
			// Joining waits for record() to finish, so the recorder it created is the one stopped
			// and released below.
			if (thread != null) thread.join();
			if (mMediaRecorder != null) {
				try {
					mMediaRecorder.stop();
				} finally {
					mMediaRecorder.release();
					mMediaRecorder = null;
				}
			}

		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
    public static void copyFile(String oldPathFile, String newPathFile) throws Exception {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPathFile);
            // A missing source file copies nothing and raises no error; otherwise the data is
            // streamed across in 1024-byte chunks.
            if (oldfile.exists()) {//文件存在时
                InputStream inStream = new FileInputStream(oldPathFile);//读入原文件
                FileOutputStream fs = new FileOutputStream(newPathFile);
                byte[] buffer = new byte[1024];
                while ( (byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数文件大小
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
            }
        }
        catch (Exception e) {
            // Any I/O failure is passed on to the caller unchanged.
            throw e;

        }
    }

}
