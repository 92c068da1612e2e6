/*
 * Records microphone audio to a temporary file, shows the elapsed time and a loudness needle while
 * recording, and lets the user play the take or move it into the save folder under a random name.
 * The start button toggles by its label. Starting runs record() on a worker thread and a Timer
 * whose ticks reach a Handler on the UI thread. Stopping cancels the timer, joins the worker, and
 * stops and releases the shared MediaRecorder. The listeners share path: record() writes to it,
 * Play opens it, and Save repoints it at the moved file.
 */
package com.TorleBex;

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
	private static final String TAG = "Compass";
	private AdvView 	vView;
	private Button mBtnStart;
	private Button mBtnPlay;
	private Button mBtnSave;
	private Button mBtnCancel;
	public TextView tv_time;
	public Boolean isRecording=false;
	private long lStartTime = 0;

	private MediaRecorder mMediaRecorder = null;
	
	private String strFilePath = "";
	private File home = null;
	private File path = null;
	private String tempFName = "recaudio_";
	private String recordFName = "rec";
	/**
	 * Loudness that gives full needle deflection; getMaxAmplitude readings above it are clamped,
	 * so 30000 and anything louder both map to +90 degrees.
	 */
	private float fMaxSound = 30000f;
	/**
	 * Timer period in milliseconds; the handler multiplies the tick count by it to get the elapsed
	 * time.
	 */
	int iTimerUnit = 100;
	private boolean mAnimate;
	private float mValues;
	private Paint mPaint = new Paint();
	private Path mPath = new Path();
	
	@Override
	public void onCreate(Bundle
	savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record);
		
		mBtnStart 	= (Button)	findViewById(R.id.btn_start);
		mBtnPlay  	= (Button)	findViewById(R.id.btn_play);
		mBtnSave  	= (Button)	findViewById(R.id.btn_save);
		mBtnCancel  	= (Button)	findViewById(R.id.btn_cancel);
		vView 				= (AdvView) findViewById(R.id.v_view);
		tv_time = (TextView)findViewById(R.id.tv_timer);
		tv_time.setText(FormatDuration(0));
		
		// The temp take always uses the same path, so a leftover file from an earlier session is
		// deleted, and the folder is created if absent so the recorder can write there.
		strFilePath = RingUtil.getTempFolder() + "/" + tempFName;
		path = new File(strFilePath);
		if(path.exists())
			path.delete();
		
		if (!path.getParentFile().exists()){
			path.getParentFile().mkdirs();
		}
		// Play and Save stay disabled until a take has been stopped.
		setButtons(false);
		
		mBtnStart.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {						
				final String strStart = (String)getResources().getText(R.string.btn_start);
				final String strStop = (String)getResources().getText(R.string.btn_stop);
				// The button label is the recording state: if it shows the start text, the screen
				// is idle.
				if(mBtnStart.getText().equals(strStart)) {
					setButtons(false);	
					// path is rebuilt here because Save may have pointed it at a saved file;
					// without this, the next take would be written over that saved file.
					strFilePath = RingUtil.getTempFolder() + "/" + tempFName;
					path = new File(strFilePath);
					if(path.exists())
						path.delete();
					mBtnStart.setText(strStop);		
					thread =new Thread(new Runnable(){  
		    			public void run(){  
		    				record();  
		    			}  
		    		});  
		    		thread.start();
		    		// Ticks start at once (delay 0) and drive both the time label and the needle.
		    		startTimer();
				}
				else {
					setButtons(true);	
					// Cancelling stops new ticks. A tick already queued still reaches the handler,
					// whose catch absorbs a recorder that is gone.
					timer.cancel();
					mBtnStart.setText(strStart);	
					try {
						// Waits for the worker first, so that the recorder a record() still setting up
						// makes and starts is the one stopped below.
						thread.join();
					} catch (InterruptedException e) {
					}
					if( mMediaRecorder != null ) {
						// stop() throws on a take with no data; the recorder is released all the same.
						try {
							mMediaRecorder.stop();
						} 
						catch (Exception e) {
							
						}
						finally {
							mMediaRecorder.release();
							mMediaRecorder = null;
						}
					}
				}
			}
		});		

		mBtnPlay.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
					// Opens whatever path points to: the temp take, or the saved file after Save.
					Log.i("RecordActPage", "mp3=" + path);
					  PlayMusic(path);
			}
		});
		
		mBtnSave.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {	
				
				Log.v("myring", "strFilePath = " + strFilePath);
				String strExt=".amr";
				// Random suffix from 0 to 999999; for example, 0.123456789 * 1000000 gives
				// rec123456.amr in the save folder.
				int iRan = (int)(Math.random()*1000000);
				String strRecordPath = RingUtil.getSubFolder() + "/" + recordFName + iRan + strExt;
				Log.v("myring", "strFilePath = " + strFilePath);
				Log.v("myring", "strRecordPath = " + strRecordPath);
				File fCur=new File(strFilePath); 
				Log.v("myring", "fCur.exists() = " + fCur.exists());
				
				// Only an existing take is moved. Afterwards path points at the new name so Play
				// still finds it, while strFilePath keeps the temp name. The toast appears either
				// way.
				if(fCur.exists()) {
					fileRename(strFilePath,strRecordPath); 
					path = new File(strRecordPath);
				}
				
				Toast.makeText(RecordActPage.this, getResources().getString(R.string.msg_file_saved), 2000).show(); 
			}
		});	
		
		mBtnCancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {		
				finish();
			}
		});	
		
	
		handler = new Handler() { 
            public void handleMessage(Message msg) {  //重写消息处理函数
            Log.v("myring", "msg.what = " + msg.what);
            	// Runs on the UI thread once per tick, and msg.what is the tick count. With a 100
            	// ms unit, tick 25 gives 100*25/1000 = 2 seconds, shown as 00:02.
            	int iTime = msg.what;
            	String strMsg = FormatDuration(iTimerUnit*iTime/1000);
            	tv_time.setText(strMsg);
            		
            		try {
					// getMaxAmplitude gives the peak since the previous call. If mMediaRecorder is
					// null (not yet created or already released), the exception is swallowed and
					// the needle keeps its last angle.
					float fSound = mMediaRecorder.getMaxAmplitude();
					if(fSound > fMaxSound)
						fSound = fMaxSound;
					// Maps 0..fMaxSound onto -90..+90 degrees: silence gives -90, 15000 gives
					// 180*0.5-90 = 0, and the cap gives +90.
					float fAngle = 180 * fSound / fMaxSound - 90; 
					vView.setAngle(fAngle);
					vView.invalidate();
					Log.v("myring", "----> sound output = " + fSound + " " + fMaxSound + " " + fAngle);
            		}
            		catch (Exception e) {
					}            	
            	
            	}
        }; 
        // An ad banner is added to the adlayout container and requested when the screen is
        // created.
        AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.adlayout);
        layout.addView(adView);   
        adView.loadAd(new AdRequest()); 
	}

	Handler handler; 
 
	
	  /**
	   * Needs handler, which onCreate assigns. Each call makes a new Timer and replaces the field,
	   * so stop and onDestroy cancel only the latest one.
	   */
	  public void startTimer(){//调用Timer来处理发送message事件
        timer = new Timer(); //创建Timer对象
        timer.schedule(new TimerTask() {
                    int count = 0;
                    public void run() // runs every iTimerUnit milliseconds
                    {
                        Log.i("yao",Thread.currentThread().getName()); //在Logcat中打印出线程名
                        Message msg = new Message(); //创建一个message对象
                        // count lives in the TimerTask, so each new recording restarts at tick 0
                        // and the label at 00:00.
                        msg.what = count++;
                        handler.sendMessage(msg); //发送message到Handler
                    }
                }, 0, iTimerUnit);
	  }
	  
	 private Thread thread; 
	 Timer timer;
	 
	 
	/**
	 * Runs on the worker thread. It stops and releases any earlier recorder, then sets up a new
	 * one in the order MediaRecorder requires: source, output format, encoder, output file,
	 * prepare, start. It returns once recording has begun, and the stop branch of the start button
	 * ends it.
	 */
	public void record() {
		
        try {
        	if( mMediaRecorder != null ) {
				mMediaRecorder.stop();
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
			
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);	
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			
			mMediaRecorder.setOutputFile(path.getAbsolutePath());
			
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			
        }
        catch (Exception e) {
        	// Nothing records (e.g. the microphone is busy): the recorder is let go and the screen
        	// goes back to idle.
        	Log.v("myring", "e.toString() = " + e.toString());
        	if( mMediaRecorder != null ) {
        		mMediaRecorder.release();
        		mMediaRecorder = null;
        	}
        	// The timer and button belong to the UI side, so the reset is posted there.
        	runOnUiThread(new Runnable(){
        		public void run(){
        			timer.cancel();
        			mBtnStart.setText(R.string.btn_start);
        		}
        	});
		}       
    }	    

    /**
     * Reads test.pcm from external storage as big-endian 16-bit samples and plays them as mono at
     * 11025 Hz. The array is filled from its end, so the samples play in reverse order. For
     * example, a 22050-byte file gives 11025 samples, one second of audio.
     */
    public void play() {
	    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "test.pcm");
	    int musicLength = (int) (file.length() / 2);
	    short[] music = new short[musicLength];
	    
	    try {
            InputStream is = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            DataInputStream dis = new DataInputStream(bis);
            
            int i = 0;
            while (dis.available() > 0) {
                    music[musicLength-1-i]=dis.readShort();
                i++;
            }
            
            dis.close();
            
            AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 11025, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, musicLength, AudioTrack.MODE_STREAM);
            audioTrack.play();
            audioTrack.write(music, 0, musicLength);
    } catch (Throwable t) {
            Log.e("AudioTrack", "Playback Failed");
    }
}
    
    /**
     * Splits whole seconds into hours, minutes and seconds and pads each to two digits, showing
     * hours only when nonzero. For example, 3725 gives 1, 2 and 5, so 01:02:05, while 65 gives
     * 01:05.
     */
    public static String FormatDuration(int iDuration) {
    	int iHour = iDuration/3600;
    	int iMinute = (iDuration%3600)/60;
    	int iSecond = iDuration%60;
		String strDuration;
		if (iHour > 0)
			strDuration = RecordActPage.GetFormatted(iHour) + ":" + RecordActPage.GetFormatted(iMinute) + ":" + RecordActPage.GetFormatted(iSecond);
		else
			strDuration = RecordActPage.GetFormatted(iMinute) + ":" + RecordActPage.GetFormatted(iSecond);
		return strDuration;
	}
	 
    /**
     * Pads single digits with one leading zero: 7 becomes 07, and 12 stays 12.
     */
    public static String GetFormatted(int value) {
		String strTmp = "" + value;
		if (value < 10) {
			strTmp = "0" + strTmp;
		}
		return strTmp;
	}  
    
    
    
    /**
     * Does nothing when the file is absent.
     */
    public static void delFile(String filePathAndName) {  //删除指定录音文件
    	       File myDelFile = new File(filePathAndName);   
    	        if(myDelFile.exists())
    	          myDelFile.delete();     
    	       
    	}  


    /**
     * Hands the file to whichever app handles audio/amr through ACTION_VIEW, started in its own
     * task because of the NEW_TASK flag. A missing file only shows a toast.
     */
    public void  PlayMusic(File file){  //系统播放
    	
        if (!file.exists()){
        	  Toast.makeText(this, getString(R.string.file_not_exist), 2000).show();  
            return;
        }

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "audio/amr");
        startActivity(intent);
    }
	
	/**
	 * True after a take is stopped; false at start and while recording.
	 */
	public void setButtons(Boolean b) {
		mBtnPlay.setEnabled(b);
		mBtnSave.setEnabled(b);
	}
    /**
     * Moves the file with File.renameTo. Save calls it with the temp take and the new random name.
     */
    public void fileRename(String strIn, String strOut){ 
        File fileIn = new File(strIn);  
        File fileOut = new File(strOut);  
         Log.v("myring", "fileRename strIn = " + strIn);
         Log.v("myring", "fileRename strOut = " + strOut);
        fileIn.renameTo(fileOut); 
        
    }
   
    /**
     * Builds a Canvas with no bitmap behind it, fills it white and sets the shared mPaint to
     * black, anti-aliased fill before returning it.
     */
    private Canvas getDrawCanvas(int iWidth, int iHeight) {
    	
    	
		Canvas canvas = new Canvas();
		Paint paint = mPaint;
	        
		canvas.drawColor(Color.WHITE);

		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);

		int width = canvas.getWidth();
		int height = canvas.getHeight();
		int centerx = width / 2;
		int centery = height / 2;
		return canvas;
	}
    
    @Override
    protected void onDestroy(){
   	
    	// Cancelled first so no tick is posted to the handler after the screen is gone.
    	if( timer != null )
    		timer.cancel();
    	try {
    		// Stops a recording still in progress when the screen closes, once the worker has
    		// finished; stop() on a recorder that never started throws and is only logged, and the
    		// recorder is released all the same.
    		if( thread != null )
    			thread.join();
    		if( mMediaRecorder != null ) {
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
   
    /**
     * Copies in 1 KB chunks. A missing source does nothing and creates no target, and any failure
     * is rethrown to the caller.
     */
    public static void copyFile(String oldPathFile, String newPathFile) throws Exception { 
    	try { 
    	int bytesum = 0; 
    	int byteread = 0; 
    	File oldfile = new File(oldPathFile); 
    	if (oldfile.exists()) { //文件存在时 
    	InputStream inStream = new FileInputStream(oldPathFile); //读入原文件 
    	
    	FileOutputStream fs = new FileOutputStream(newPathFile); 
    	byte[] buffer = new byte[1024];
    	
    	while ( (byteread = inStream.read(buffer)) != -1) { 
    	bytesum += byteread; //字节数 文件大小 
    	fs.write(buffer, 0, byteread); 
    	} 
    	inStream.close(); 
    	fs.close(); 
    	} 
    	} 
    	catch (Exception e) { 
		throw e;
    	} 
     
    }  
}
