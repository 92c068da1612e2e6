/*
 * Records microphone audio to test.pcm on external storage while a timer label counts up, then
 * plays the clip back. The start button sets the volatile isRecording flag and starts a worker
 * thread running record(). That worker loops, reading PCM samples into the file and posting the
 * elapsed time through handler, so the label is updated on the main thread. The stop button clears
 * the flag, waits for that worker to end, then runs play() on another thread, which loads the
 * whole file into memory and writes it to an AudioTrack. record() and play() share only the file
 * path and must agree on rate, channels and sample width.
 */
package com.fenroDor;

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
import android.view.View.OnClickListener;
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
	private Thread thread;
	/**
	 * Volatile because record() polls it on the worker thread while the buttons and onDestroy
	 * change it on the main thread; false ends the read loop once its current read returns.
	 */
	public volatile Boolean isRecording = false;
	/**
	 * Wall-clock start of the current recording, set just before the read loop; the timer label
	 * shows whole seconds since it.
	 */
	private long lStartTime = 0;
	public TextView tv_time;
	/**
	 * Created in onCreate on the main thread, so messages sent from the recording thread are
	 * handled there, where the label may be touched.
	 */
	Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recorda);
		mBtnStart = (Button) findViewById(R.id.btn_start);
		mBtnStop = (Button) findViewById(R.id.btn_stop);
		
		tv_time = (TextView)findViewById(R.id.tv_timer);
		tv_time.setText("test");
		mBtnStart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isRecording = true;
				// Recording runs off the main thread because its loop blocks on audioRecord.read
				// until the flag is cleared.
				thread = new Thread(new Runnable() {
					@Override
					public void run() {
						record();
					}
				});
				thread.start();

			}
		});
		mBtnStop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("myring", "after 10 seconds ");
				isRecording = false;
				try {
					if (thread != null) {
						// Waiting here makes sure record() has stopped and closed the file before
						// play() reads it; the main thread blocks until the current read returns.
						thread.join();
					}
				} catch (InterruptedException e) {
				}
				// play() blocks for the length of the clip, so it runs on its own thread
				new Thread(new Runnable() {
					@Override
					public void run() {
						Log.v("myring", "start play");
						play();
						Log.v("myring", "finished play");
					}
				}).start();
			}
		});
		
		
		handler = new Handler() {
			@Override
			  public void handleMessage(Message msg) {
				Log.v("myring", "msg.what = " + msg.what );
				
				// obj carries the mm:ss or hh:mm:ss string built by FormatDuration in record().
				String strMsg = (String)msg.obj;  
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
		// Records at 11025 Hz, 16-bit, stereo; play() uses the same rate and channels.
		final int sampleFrequency = 11025;
		final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		File musicData = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/test.pcm");
		// Any earlier recording is deleted, so each run starts with a fresh file.
		if (musicData.exists())
			musicData.delete();
		try {
			musicData.createNewFile();
		} catch (IOException e) {
			Log.e("AudioRecord", "Failed to create " + musicData.toString());
			return;
		}
		DataOutputStream dos = null;
		AudioRecord audioRecord = null;
		try {
			OutputStream os = new FileOutputStream(musicData);
			BufferedOutputStream bos = new BufferedOutputStream(os);
			dos = new DataOutputStream(bos);
			// The minimum size reported for this format is used both as the recorder's buffer size
			// and as the number of shorts asked for in each read.
			int bufferSize = AudioRecord.getMinBufferSize(sampleFrequency, channelConfiguration, audioEncoding);
			Log.v("myring", "bufferSize = " + bufferSize );
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleFrequency,channelConfiguration, audioEncoding, bufferSize);
			short[] buffer = new short[bufferSize];


			Log.v("myring", "startRecording 1 bufferSize = " + bufferSize );
			audioRecord.startRecording();
			Log.v("myring", "isRecording = " + isRecording );
			int bufferReadResult;
			Log.v("myring", "startRecording 2 bufferSize1 = " + bufferSize );
			int icount = 0;
			lStartTime = System.currentTimeMillis();  
			while (isRecording ) {
				//get elapsed times
				Message msg = new Message();
				// Whole seconds since start, truncated: 2.9 s elapsed shows as 00:02.
				int iCurrTime = (int)((System.currentTimeMillis() -  lStartTime)/1000);
				String strTmp = FormatDuration(iCurrTime);
				msg.what = icount;
				msg.obj = strTmp;  
				// One message is sent per read, so the label is refreshed about once per buffer,
				// not once a second.
				handler.sendMessage(msg);
					
				
				Log.v("myring", "icount = " + icount++);
				bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
				for (int i = 0; i < bufferReadResult; i++) {
					// writeShort stores each sample as two big-endian bytes, which play() reads
					// back with readShort, so the file holds two bytes per sample.
					dos.writeShort(buffer[i]);
				}
			}
			Log.v("myring", "bufferSize2 = " + bufferSize );
			audioRecord.stop();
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
		File musicData = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/test.pcm");
		// Two bytes per sample, so a 44100-byte file gives 22050 shorts, which is one second of
		// stereo at 11025 Hz.
		int musicLength = (int) (musicData.length() / 2);
		short[] music = new short[musicLength];
		try {
			InputStream is = new FileInputStream(musicData);
			BufferedInputStream bis = new BufferedInputStream(is);
			DataInputStream dis = new DataInputStream(bis);
			int i = 0;
			while (dis.available() > 0) {
				// Samples are stored back to front, so the clip plays reversed; with stereo
				// interleaving this also swaps which sample of each pair comes first.
				music[musicLength - 1 - i] = dis.readShort();
				i++;
			}
			dis.close();
			AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 11025, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, musicLength, AudioTrack.MODE_STREAM);
			audioTrack.play();
			// write returns the number of shorts it queued, which the wait below turns into
			// frames.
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
	 * Format Duration.
	 * @param iDuration in Second.
	 * @return Format String
	 */
	public static String FormatDuration(int iDuration)
	{
	// Now Duration is in Second
	    int iHour = iDuration/3600;
	    int iMinute = (iDuration % 3600) / 60;
	    int iSecond = iDuration % 60;

	    String strDuration;
	    // Hours appear only when nonzero: 3725 s splits into 1, 2 and 5 and gives 01:02:05, while
	    // 65 s gives 01:05.
	    if(iHour > 0)
	    {
	        strDuration = GetFormatted(iHour)+":"+GetFormatted(iMinute)+":"+GetFormatted(iSecond);
	    } else {
	        strDuration = GetFormatted(iMinute)+":"+GetFormatted(iSecond);
	    }
	    return strDuration;
	}

	/**
	 * Pads single digits with a leading zero: 7 gives 07, while 42 and 120 are returned unchanged.
	 */
	public static String GetFormatted(int i)
	{
	    String strTmp = ""+i;
	    if(i < 10) {
	        strTmp = "0"+strTmp;
	    }
	    return strTmp;
	}
}
