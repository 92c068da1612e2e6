/*
 * Test screen that records raw 16-bit stereo PCM from the microphone at 11025 Hz into test.pcm on
 * external storage, then plays it back. Start spawns a worker running record(), which loops while
 * the volatile isRecording flag is true. Each pass writes a buffer of samples and posts the
 * elapsed time as a string to a Handler that updates the timer label. Stop clears the flag, joins
 * the worker so the file is complete, then runs play() on another thread. Leaving the screen also
 * clears the flag.
 */
package com.TorleBex;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecordActPageA extends Activity {
	private Button mBtnStart;
	private Button mBtnStop;
	public TextView tv_time;
	/**
	 * volatile because the UI thread clears it while the worker's loop reads it; it is the only
	 * stop signal record() receives.
	 */
	public volatile Boolean isRecording=false;
	private long lStartTime = 0;

	@Override
	public void onCreate(Bundle
	savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recorda);
		mBtnStart = (Button) findViewById(R.id.btn_start);
		mBtnStop = (Button) findViewById(R.id.btn_stop);
		tv_time = (TextView)findViewById(R.id.tv_timer);

		tv_time.setText("test");
		
		mBtnStart.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {				
	              // Set before the worker starts, so the loop sees true on its first check.
	              isRecording = true;
	            thread =new Thread(new Runnable(){  
	    			public void run(){  
	    				record();  
	    			}  
	    		});  
	    		thread.start();
			}
		});		

		mBtnStop.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {	
				Log.v("myring", "after 10 seconds ");
				
		        isRecording = false;
		        // Joining on the UI thread blocks it until the loop's current read returns and the
		        // stream is closed, so play() reads the whole take.
		        try {
					if (thread != null)
						thread.join();
				} catch (InterruptedException e) {
				}		        
		        
		        // play() blocks for the length of the clip, so it runs on its own thread
		        new Thread(new Runnable() {
		        	public void run() {
		        		Log.v("myring", "start play");
		        		play();
		        		Log.v("myring", "finished play");
		        	}
		        }).start();
		        
			}
		});	
		
		 handler = new Handler() { 
	            public void handleMessage(Message msg) {  //重写消息处理函数
	            Log.v("myring", "msg.what = " + msg.what);
	            		// msg.obj carries the formatted elapsed time built in record(); msg.what
	            		// is only the pass count.
	            		String strMsg = (String) msg.obj;
	            		tv_time.setText(strMsg);
	            	}
	        }; 
        	
	}

	@Override
	protected void onDestroy() {
		// Leaving the screen ends a recording in progress, which releases the microphone
		isRecording = false;
		super.onDestroy();
	}

	Handler handler; 
 
	 private Thread thread; 
	/**
	 * Deletes and recreates test.pcm, then reads the microphone at 11025 Hz, 16-bit, with the
	 * buffer sized from getMinBufferSize. Each pass writes every sample read as a big-endian
	 * short, the same order play() reads them back.
	 */
	public void record() {
    	int frequency = 11025;
    	// Recorded as stereo, the way play() plays it back.
    	int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
    	int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "test.pcm");

        if (file.exists())
        	file.delete();
        try {
        	file.createNewFile();
        } 
        catch (IOException e) {        	
        	// Logged and no recording made; an exception thrown here would crash the app.
        	Log.e("AudioRecord", "Failed to create " + file.toString());
        	return;
        }
            
        DataOutputStream dos = null;
        AudioRecord audioRecord = null;
        try {
            OutputStream os = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(os);
            dos = new DataOutputStream(bos);
        	
            int bufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
            Log.v("myring", "bufferSize = " + bufferSize);
            audioRecord = new AudioRecord(AudioSource.MIC, frequency, channelConfiguration, audioEncoding, bufferSize);
        
            short[] buffer = new short[bufferSize];
                    int bufferReadResult;
                Log.v("myring", "startRecording 1 bufferSize = " + bufferSize);
                audioRecord.startRecording();
                 Log.v("myring", "isRecording = " + isRecording);
                 Log.v("myring", "startRecording 2 bufferSize1 = " + bufferSize);
                 
                 int i = 0;
                    lStartTime = System.currentTimeMillis();
                    Long lCurrTime = 0L;
                    
                    while(isRecording)
                            {
                    	Message msg=new Message();//创建Message对象  	
                    	// Whole seconds since the start; for example, 75 seconds shows as 01:15.
                    	int iCurrTime = (int) ((System.currentTimeMillis()-lStartTime)/1000);
                    	String strTmp = FormatDuration(iCurrTime);
                    	
                    	msg.what=i;//存放要传送的数据
            		    msg.obj = strTmp;
            		    
            		    handler.sendMessage(msg); 
                    	Log.v("myring", "icount = " + i++);
                        // read blocks until samples arrive and returns how many it got. Only that
                        // many are written, so a negative error code writes nothing.
                        bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
                            for (int i1 = 0; i1 < bufferReadResult; i1++) 
                                   dos.writeShort(buffer[i1]);
                    }
                    Log.v("myring", "bufferSize2 = " + bufferSize);
                    
                    // Reached once the flag is cleared; closing the stream here flushes the
                    // buffered samples to the file before play() opens it.
                    audioRecord.stop();
                    dos.close();
        }
    catch (Throwable t) {
            Log.e("AudioRecord", "Recording Failed");

    }
    finally {
            // Frees the microphone, and closes the file if recording failed
            if (audioRecord != null)
            	audioRecord.release();
            try {
            	if (dos != null)
            		dos.close();
            } catch (IOException e) {
            }
    }

    }	

    /**
     * Loads the whole file into memory, two bytes per sample. It fills the array from the end, so
     * the samples play in reverse order. It then plays them as stereo at 11025 Hz, blocking until
     * done; Stop runs it on a helper thread.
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
            
            AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 11025, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, musicLength, AudioTrack.MODE_STREAM);
            audioTrack.play();
            int written = audioTrack.write(music, 0, musicLength);
            // The queued end still has to play before the track is released (two shorts a frame).
            while (audioTrack.getPlaybackHeadPosition() < written / 2)
                Thread.sleep(10);
            audioTrack.release();
    } catch (Throwable t) {
            Log.e("AudioTrack", "Playback Failed");
    }
}
    
    /**
     * Same layout as the timer label: 59 gives 00:59, and 3600 gives 01:00:00.
     */
    public static String FormatDuration(int iDuration) {
    	int iHour = iDuration/3600;
    	int iMinute = (iDuration%3600)/60;
    	int iSecond = iDuration%60;
		String strDuration;
		if (iHour > 0)
			strDuration = RecordActPageA.GetFormatted(iHour) + ":" + RecordActPageA.GetFormatted(iMinute) + ":" + RecordActPageA.GetFormatted(iSecond);
		else
			strDuration = RecordActPageA.GetFormatted(iMinute) + ":" + RecordActPageA.GetFormatted(iSecond);
		return strDuration;
	}
	 
    /**
     * Pads 0 to 9 with a leading zero, so 5 becomes 05.
     */
    public static String GetFormatted(int value) {
    	
		String strTmp = "" + value;
		if (value < 10) {
			strTmp = "0" + strTmp;
		}
		return strTmp;
	}    
	
	
}
