/*
 * Records microphone audio as raw 16-bit stereo PCM at 11025 Hz into test.pcm on external storage
 * and, once stopped, plays that file back in reverse. The start button sets isRecording and runs
 * record() on a worker thread. That loop posts the elapsed time to handler, which shows it in
 * tv_time, and appends each block it reads to the file. The stop button clears the shared volatile
 * flag, joins the worker so the file is closed, and then runs play() on another thread. Both
 * methods use the same path, sample rate and format, so the file is read back in the layout it was
 * written in.
 */
package com.Zaldanex;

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

// 录音功能：录制PCM到外部存储，停止后倒序播放
public class RecordActPageA extends Activity {
	// 录音中标志位
	public volatile Boolean isRecording = false;
	// 开始时间
	private long lStartTime = 0;
	/**
	 * Only ever written on the main thread, through handler; the recording worker never touches it
	 * directly.
	 */
	public TextView tv_time;

	// Start 和 Stop按钮
	private Button mBtnStart;
	private Button mBtnStop;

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
				// The flag is set before the thread starts, so the first loop check in record()
				// already sees true.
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
				// Clearing the flag ends the recording loop. The join then waits for the worker to
				// stop and close the file before play() reads it. play() blocks for the length of
				// the clip, so it runs on its own thread.
				isRecording = false;
				if (thread != null) {
					try {
						thread.join();
					} catch (InterruptedException e) {
					}
				}

				new Thread(new Runnable() {
					public void run() {
						Log.v("myring", "start play");
						play();
						Log.v("myring", "finished play");
					}
				}).start();
			}
		});

		// 用来接收录音线程向主线程通信的handler
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.v("myring", "msg.what = " + msg.what);
				// msg.obj always holds the mm:ss or hh:mm:ss string built by FormatDuration in
				// record(), while msg.what is the loop count and is only logged.
				String strMsg = (String) msg.obj;
				tv_time.setText(strMsg);

				return;
			}
		};
	}

	@Override
	protected void onDestroy() {
		// Leaving the screen ends a recording in progress, which releases the microphone.
		isRecording = false;
		super.onDestroy();
	}

	/**
	 * Created in onCreate, so it is bound to the main looper; record() uses it to hand each
	 * elapsed-time string back to the UI.
	 */
	Handler handler;

	/**
	 * The current recording worker, which the stop button joins before playback starts.
	 */
	private Thread thread;

	public void record() {
		int frequency = 11025;
		int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_STEREO; /*
																 * 录音是双声道的
																 */
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT; /*
															 * 该声音数据编码是PCM的数据格式
															 */

		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/test.pcm");
		if (file.exists()) {
			file.delete();
		}

		try {
			file.createNewFile();
		} catch (IOException e) {
			// A file that can't be created ends the worker thread here, so no recording happens.
			Log.e("AudioRecord", "Failed to create " + file.toString());
			return;
		}

		DataOutputStream dos = null;
		AudioRecord audioRecord = null;
		try {
			OutputStream os = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(os);
			dos = new DataOutputStream(bos);

			// The minimum size is reported in bytes and is reused below both as the AudioRecord
			// buffer size and as the length of the short array.
			int bufferSize = AudioRecord.getMinBufferSize(frequency,
					channelConfiguration, audioEncoding);

			Log.v("myring", "bufferSize = " + bufferSize);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, channelConfiguration, audioEncoding, bufferSize);

			short[] buffer = new short[bufferSize];

			Log.v("myring", "startRecording 1 bufferSize = " + bufferSize);
			audioRecord.startRecording();
			Log.v("myring", "isRecording = " + isRecording);
			Log.v("myring", "startRecording 2 bufferSize1 = " + bufferSize);
			int icount = 0;
			int iCurrTime;
			String strTmp;
			// Elapsed time is counted from this point, just after capture has started.
			lStartTime = System.currentTimeMillis();

			Long lInterval = 0l;

			while (isRecording) {
				Message msg = new Message(); // 用于在录音线程和主线程间传值
				// Whole seconds since the start, so 65300 ms elapsed gives 65, which is shown as
				// 01:05.
				iCurrTime = (int) ((System.currentTimeMillis() - lStartTime) / 1000);
				strTmp = FormatDuration(iCurrTime);
				msg.obj = strTmp;
				msg.what = icount;
				handler.sendMessage(msg);
				Log.v("myring", "icount = " + icount++);

				// read blocks until data arrives, which paces the loop; a negative error code
				// makes the for loop below write nothing for that pass.
				int bufferReadResult = audioRecord
						.read(buffer, 0, bufferSize);

				for (int i = 0; i < bufferReadResult; i++) {
					// writeShort stores each sample high byte first, which is the order readShort
					// in play() expects.
					dos.writeShort(buffer[i]);
				}
			}

			Log.v("myring", "bufferSize2 = " + bufferSize);

			audioRecord.stop();
			dos.close();
		} catch (Throwable t) {
			Log.e("AudioRecord", "Recording Failed");
		} finally {
			// Frees the microphone, and closes the file if recording failed.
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
		File f = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/test.pcm");

		// Each stored short takes two bytes, so a 44100-byte file gives 22050 shorts, one second
		// of stereo at 11025 Hz.
		int musicLength = (int) (f.length() / 2);
		short[] music = new short[musicLength];
		try {
			InputStream is = new FileInputStream(f);
			BufferedInputStream bis = new BufferedInputStream(is);
			DataInputStream dis = new DataInputStream(bis);
			int i = 0;
			while (dis.available() > 0) {
				// The array is filled from the end, so the first sample read lands last and
				// playback runs backwards; because samples interleave left then right, reversing
				// them also swaps the two channels.
				music[musicLength - 1 - i] = dis.readShort();
				i++;
			}
			dis.close();

			AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					11025, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
					AudioFormat.ENCODING_PCM_16BIT, musicLength,
					AudioTrack.MODE_STREAM);
			audioTrack.play();
			// The returned count is in shorts and is used below to work out when playback has
			// reached the end.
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
	 * Splits whole seconds into hours, minutes and seconds, so 3725 gives 1 h 2 min 5 s, formatted
	 * as 01:02:05, while 65 drops the hour part and gives 01:05.
	 */
	public static String FormatDuration(int iDuration) {
		int iHour = iDuration / (60 * 60);
		int iMinute = (iDuration % (60 * 60)) / 60;
		int iSecond = (iDuration % 60);
		String strDuration;

		if (iHour > 0) {
			strDuration = GetFormatted(iHour) + ":" + GetFormatted(iMinute)
					+ ":" + GetFormatted(iSecond);
		} else {
			strDuration = GetFormatted(iMinute) + ":" + GetFormatted(iSecond);
		}

		return strDuration;
	}

	/**
	 * Values below 10 get one leading zero, so 7 becomes 07 and 12 stays 12.
	 */
	public static String GetFormatted(int i) {
		String strTmp = "" + i;
		if (i < 10) {
			strTmp = "0" + strTmp;
		}

		return strTmp;
	}

}
