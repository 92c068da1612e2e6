/*
 * Records microphone audio into a raw PCM file on external storage and plays it back reversed.
 * Start sets the shared isRecording flag and runs record() on a worker thread, which loops reading
 * samples into the file and posts the elapsed time to a handler that updates the timer label on
 * the UI thread. Stop clears the flag, joins the worker so the file is complete, then runs play()
 * on another thread. FormatDuration and GetFormatted build the label text.
 */
package com.AldaTra;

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

public class RecordActPageA extends Activity
{
	private Button mBtnStart, mBtnStop;
	private Thread thread;
	/**
	 * Shared between the UI thread, which sets and clears it, and the recording thread, which
	 * polls it once per read.
	 */
	public volatile Boolean isRecording = false;
	public TextView tv_time;
	Handler handler;
	/**
	 * Wall-clock milliseconds taken just before the read loop; each elapsed-seconds value is
	 * measured from it.
	 */
	private long lStartTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recorda);
		mBtnStart = (Button)findViewById(R.id.btn_start);
		mBtnStop = (Button)findViewById(R.id.btn_stop);

		tv_time = (TextView)findViewById(R.id.tv_timer);
		tv_time.setText("test");

		mBtnStart.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Set before the thread starts, so the loop in record() cannot see false on its
				// first check and exit at once.
				isRecording = true;
				thread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						record();
					}
				});
				thread.start();
			}
		});

		mBtnStop.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Log.v("myring", "after 10 seconds ");
				isRecording = false;
				try
				{
					if (thread != null)
					{
						// Waits for record() to leave its loop and close the file, so play() reads
						// the finished recording.
						thread.join();
					}
				}
				catch (InterruptedException e)
				{
				}
				// play() blocks for the length of the clip, so it runs on its own thread
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						Log.v("myring", "start play");
						play();
						Log.v("myring", "finished play");
					}
				}).start();
			}
		});

		// Created on the UI thread in onCreate, so handleMessage runs there and may touch the
		// TextView even though record() sends from a worker thread.
		handler = new Handler()
		{
			@Override
			public void handleMessage (Message msg)
			{
				Log.v("myring", "msg.what = " + msg.what);
				// obj carries the formatted time; what is only the loop count, used for logging.
				String strMsg = (String)msg.obj;
				tv_time.setText(strMsg);
			}
		};
	}

	@Override
	protected void onDestroy()
	{
		// Leaving the screen ends a recording in progress, which releases the microphone
		isRecording = false;
		super.onDestroy();
	}

	public void record()
	{
		// 16-bit stereo at 11025 Hz gives two shorts per frame.
		int frequency = 11025;
		int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

		File file = new File(
			Environment.getExternalStorageDirectory().getAbsolutePath() + "/test.pcm");

		// Deleting and recreating starts each recording from an empty file.
		if(file.exists())
		{
			file.delete();
		}

		try
		{
			file.createNewFile();
		}
		catch (IOException e)
		{
			Log.e("AudioRecord", "Failed to create " + file.toString());
			return;
		}

		DataOutputStream dos = null;
		AudioRecord audioRecord = null;
		try
		{
			OutputStream os = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(os);
			dos = new DataOutputStream(bos);

			// getMinBufferSize reports the smallest buffer for these settings, in bytes.
			int bufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, 
				audioEncoding);
			Log.v("myring", "bufferSize = " + bufferSize);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
				channelConfiguration, audioEncoding, bufferSize);
			short[] buffer = new short[bufferSize];
			Log.v("myring", "startRecording 1 bufferSize = " + bufferSize);
			audioRecord.startRecording();
			Log.v("myring", "isRecording = " + isRecording);
			Log.v("myring", "startRecording 2 bufferSize1 = " + bufferSize);
			int icount = 0;
			int bufferReadResult;

			lStartTime = System.currentTimeMillis();
			int iCurrTime;
			String strTmp;
			// isRecording is volatile, so the loop sees Stop clear it; the loop ends only after the
			// current read returns.
			while (isRecording)
			{
				Message msg = new Message();
				// Whole seconds since the start, e.g. 125,000 ms gives 125, which formats as
				// "02:05".
				iCurrTime = (int)((System.currentTimeMillis() - lStartTime) / 1000);
				strTmp = RecordActPageA.FormatDuration(iCurrTime);
				msg.what = icount;
				msg.obj = strTmp;
				handler.sendMessage(msg);
				Log.v("myring", "icount = " + icount++);

				// Blocks until samples arrive and returns how many were read; a negative error
				// code makes the for loop run zero times.
				bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
				for (int i = 0; i < bufferReadResult; i++)
				{
					// writeShort stores each sample as two bytes, high byte first.
					dos.writeShort(buffer[i]);
				}
			}

			Log.v("myring", "bufferSize2 = " + bufferSize);
			audioRecord.stop();
			dos.close();
		}
		catch (Throwable t)
		{
			Log.e("AudioRecord", "Recording Failed");
		}
		finally
		{
			// Frees the microphone, and closes the file if recording failed
			if (audioRecord != null)
			{
				audioRecord.release();
			}
			try
			{
				if (dos != null)
				{
					dos.close();
				}
			}
			catch (IOException e)
			{
			}
		}
	}

	public void play()
	{
		int musicLength;
		short[] music;
		InputStream is;
		BufferedInputStream bis;
		DataInputStream dis;

		File file = new File(
			Environment.getExternalStorageDirectory().getAbsolutePath() + "/test.pcm");
		// Two bytes per stored short, e.g. a 44,100-byte file holds 22,050 samples.
		musicLength = (int)(file.length() / 2);
		music = new short[musicLength];

		try
		{
			is = new FileInputStream(file);
			bis = new BufferedInputStream(is);
			dis = new DataInputStream(bis);

			// samples are stored back to front, so the recording plays reversed
			int i = 0;
			int iCount = musicLength - 1;
			while (dis.available() > 0)
			{
				// iCount counts down from the last index, so the first sample read lands at the
				// end of the array.
				music[iCount--] = dis.readShort();
				i++;
			}

			dis.close();
			// Playback declares stereo at 11025 Hz, as record() captured.
			AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
				11025, AudioFormat.CHANNEL_CONFIGURATION_STEREO, 
				AudioFormat.ENCODING_PCM_16BIT, musicLength, AudioTrack.MODE_STREAM);
			audioTrack.play();
			// In stream mode this write blocks until the whole array is queued, so Stop runs play()
			// on its own thread.
			int written = audioTrack.write(music, 0, musicLength);
			// The queued end still has to play before the track is released (two shorts a frame).
			while (audioTrack.getPlaybackHeadPosition() < written / 2)
			{
				Thread.sleep(10);
			}
			audioTrack.release();
		}
		catch (Throwable t)
		{
			Log.e("AudioTrack", "Playback Failed");
		}
	}

	/**
	 * Splits seconds into parts and adds hours only when nonzero, e.g. 125 gives "02:05" and 3725
	 * gives "01:02:05".
	 */
	public static String FormatDuration(int iDuration)
	{
		String strDuration;
		int iHour = iDuration / 3600;
		int iMinute = (iDuration % 3600) / 60;
		int iSecond = iDuration % 60;

		if (iHour > 0)
		{
			strDuration = GetFormatted(iHour) + ":" + GetFormatted(iMinute) + ":" + GetFormatted(iSecond);
		}
		else
		{
			strDuration = GetFormatted(iMinute) + ":" + GetFormatted(iSecond);
		}

		return strDuration;
	}

	/**
	 * Pads values below 10 with a leading zero, e.g. 7 gives "07"; larger values, such as 100
	 * hours, are left as they are.
	 */
	public static String GetFormatted(int i)
	{
		String strTmp = "" + i;
		if (i < 10)
		{
			strTmp = "0" + strTmp;
		}

		return strTmp;
	}
}
