/*
 * Records microphone audio as raw 16-bit stereo PCM at 11025 Hz into a fixed file on external
 * storage for as long as a shared flag stays set, then plays that file back. The start button sets
 * the volatile flag and runs record() on a worker thread. Each pass of its loop posts the elapsed
 * time, formatted by FormatDuration, through the Handler so the TextView is changed on the UI
 * thread. The stop button clears the flag, waits for the recording thread to end, then runs play()
 * on another thread, which reads the same path with the same format.
 */
package com.brarelio;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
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
	/**
	 * Written by the UI thread and read by the recording loop; volatile makes a cleared value
	 * visible there, so the loop exits after its current read.
	 */
	public volatile Boolean isRecording = false;

	private Button mBtnStart;
	private Button mBtnStop;

	private Thread thread;
	public TextView tv_time;
	Handler handler;

    /**
     * Elapsed whole seconds shown on screen are measured from this start time.
     */
    private long lStartTime = 0;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recorda);

		mBtnStart = (Button) findViewById(R.id.btn_start);
		mBtnStop = (Button) findViewById(R.id.btn_stop);
		tv_time = (TextView) findViewById(R.id.tv_timer);
		
		tv_time.setText("test");
		mBtnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Set before the thread starts, so the loop in record() sees true on its first
				// check.
				isRecording = true;
				thread = new Thread(new Runnable() {
					public void run() {
						record();
					}

				});
				thread.start();
			
			}
		});
		mBtnStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.v("myring", "after 10 seconds ");
				isRecording = false;
				try {
					if (thread != null) {
						// Waiting here lets record() close the file before play() opens it.
						thread.join();
					}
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
		
		// Created in onCreate on the UI thread, so handleMessage runs there and may update the
		// TextView for messages sent from the recording thread.
		handler=new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				Log.v("myring", "msg.what = " + msg.what);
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

	public void record() {
		int frequency = 11025;
		int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/test.pcm");
		// Each recording starts from an empty file instead of adding to the previous clip.
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			Log.e("AudioRecord", "Failed to create " + file.toString());
			return;
		}
		DataOutputStream dos = null;
		AudioRecord audioRecord = null;
		try {
			OutputStream os = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(os);
			dos = new DataOutputStream(bos);
			// The minimum size is in bytes; the same count is used as the short array length and
			// as the read length.
			int bufferSize = AudioRecord.getMinBufferSize(frequency,
					channelConfiguration, audioEncoding);
			Log.v("myring", "bufferSize = " + bufferSize );
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
					channelConfiguration, audioEncoding, bufferSize);
			short[] buffer = new short[bufferSize];
			Log.v("myring", "startRecording 1 bufferSize = " + bufferSize );
			audioRecord.startRecording();
			Log.v("myring", "isRecording = " + isRecording);
			Log.v("myring", "startRecording 2 bufferSize1 = " + bufferSize );
			
			int icount = 0;
			int bufferReadResult;
            lStartTime = System.currentTimeMillis();
            Long alDuration;
            alDuration = 0L;
            
			while (isRecording) {
				Message msg=new Message();
				// For example, 75,400 ms since the start gives 75 seconds, shown as "01:15".
				int iCurrTime = (int)((System.currentTimeMillis() - lStartTime) / 1000);
                String strTmp = FormatDuration(iCurrTime);
				msg.what=icount;
				msg.obj=strTmp;
				handler.sendMessage(msg);
				Log.v("myring", "icount = " + icount++);
				// Blocks until samples arrive; the result is the number of shorts read, and a
				// negative error code makes the loop below write nothing.
				bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
				for (int i = 0; i < bufferReadResult; i++) {
					// writeShort stores each sample as two big-endian bytes, which play() reads
					// back with readShort.
					dos.writeShort(buffer[i]);
				}
			}
			Log.v("myring", "bufferSize2 = " + bufferSize );
			audioRecord.stop();
			// Closing flushes the buffered output so the last samples reach the file.
			dos.close();
		} catch (Throwable t) {
			Log.e("AudioRecord", "Recording Failed");
		} finally {
			// Frees the microphone, and closes the file if recording failed
			if (audioRecord != null) {
				audioRecord.release();
			}
			try {
				if (dos != null) {
					dos.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public void play() {
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/test.pcm");
		// Two bytes per sample, so a 44,100-byte file gives 22,050 shorts.
		int musicLength = (int) (file.length() / 2);
		short[] music = new short[musicLength];
		try {
			InputStream is = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			DataInputStream dis = new DataInputStream(bis);
			int i = 0;
			// samples are filled from the end, so playback runs backwards
			while (dis.available() > 0) {
				music[musicLength - 1 - i] = dis.readShort();
				i++;
			}
			dis.close();
			AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					11025, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
					AudioFormat.ENCODING_PCM_16BIT, musicLength,
					AudioTrack.MODE_STREAM);
			audioTrack.play();
			int written = audioTrack.write(music, 0, musicLength);
			// The queued end still has to play before the track is released (two shorts a frame).
			while (audioTrack.getPlaybackHeadPosition() < written / 2) {
				Thread.sleep(10);
			}
			audioTrack.release();

		} catch (Throwable t) {
			Log.e("AudioTrack", "Playback Failed");
		}
	}
	
    /**
     * Formats a duration in seconds as mm:ss, or hh:mm:ss when it spans an hour.
     */
    public static String FormatDuration(int iDuration) {
        int iHour, iMinute, iSecond;
        String strDuration;

        // For example, 3725 seconds gives 1 hour, 125 % 60 = 5 seconds and 125 / 60 = 2 minutes,
        // so "01:02:05".
        iHour = iDuration / 3600;
        iMinute = (iDuration % 3600) / 60;
        iSecond = (iDuration % 3600) % 60;

        if (iHour > 0) {
            strDuration = GetFormatted(iHour) + ":" + GetFormatted(iMinute) + ":" + GetFormatted(iSecond);
        } else {
            strDuration = GetFormatted(iMinute) + ":" + GetFormatted(iSecond);
        }

        return strDuration;
    }
    
    /**
     * Pads values below ten with a leading zero.
     */
    public static String GetFormatted(int i) {
        // Values of 100 or more keep all their digits, so 100 hours prints as "100".
        String strTmp = "" + i;
        
        if (i < 10) {
            strTmp = "0" + strTmp;
        }
        
        return strTmp;
    }
  
}
