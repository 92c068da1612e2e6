/*
 * Records a microphone take into a fixed temporary file, shows the elapsed time and a level needle
 * while recording, and lets the user play, save or drop the take. One button toggles between start
 * and stop by comparing its label. Start spawns a thread that builds and starts a MediaRecorder,
 * and a Timer posts a tick count every 100 ms to a Handler on the UI thread. Each tick updates the
 * clock and turns the AdvView needle from the recorder's peak amplitude. Stop cancels the timer
 * and joins the record thread, and only then stops and releases the recorder, which the threads
 * share through a field. Save moves the take into the sub folder under a random name and points
 * path at it for later playback.
 */
package com.AldaTra;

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
import android.view.View.OnClickListener;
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

	// 计数时间
	public TextView tv_time;

	// 是否开始录音
	public Boolean isRecording = false;

	// 记录累计的标记
	private long lStartTime = 0;

	// 硬件录音机
	private MediaRecorder mMediaRecorder = null;

	private String strFilePath = "";

	private File home = null;
	private File path = null;

	/**
	 * Each take is written to this one temp name, so a new take replaces the last unsaved one.
	 */
	private String tempFName = "recaudio_";
	private String recordFName = "rec";

	/**
	 * Amplitude treated as full scale; louder readings are clamped to it so the needle angle stays
	 * within -90 to 90 degrees.
	 */
	private float fMaxSound = 30000.0f;

	private Button mBtnStart;
	private Button mBtnPlay;
	private Button mBtnSave;
	private Button mBtnCancel;

	private AdvView vView;

	private static final String TAG = "Compass";

	private float mValues = 0.0f;
	private Paint mPaint = new Paint();
	private Path mPath = new Path();
	private boolean mAnimate;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record);

		this.mBtnStart = (Button) this.findViewById(R.id.btn_start);
		this.mBtnPlay = (Button) this.findViewById(R.id.btn_play);
		this.mBtnSave = (Button) this.findViewById(R.id.btn_save);
		this.mBtnCancel = (Button) this.findViewById(R.id.btn_cancel);
		this.vView = (AdvView) this.findViewById(R.id.v_view);

		tv_time = (TextView) findViewById(R.id.tv_timer);
		tv_time.setText(FormatDuration(0));

		// Any leftover take from an earlier visit is deleted, so Play and Save find nothing until
		// a new take stops; the parent folder is created if absent so the recorder can write
		// there.
		strFilePath = RingUtil.getTempFolder() + "/" + tempFName;
		path = new File(strFilePath);
		if (path.exists())
			path.delete();

		if (!path.getParentFile().exists())
			path.getParentFile().mkdirs();

		// Play and Save stay disabled until a take has been stopped.
		setButtons(false);

		mBtnStart.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				String strStart = (String) getResources().getText(
						R.string.btn_start);
				String strStop = (String) getResources().getText(
						R.string.btn_stop);

				// The label doubles as the recording state: showing the start text means idle.
				if (mBtnStart.getText().equals(strStart)) {
					RecordActPage.this.setButtons(false);
					strFilePath = RingUtil.getTempFolder() + "/" + tempFName;
					path = new File(strFilePath);
					if (path.exists())
						path.delete();

					mBtnStart.setText(strStop);
					// Recorder setup runs off the UI thread; the stop branch joins this thread
					// before touching mMediaRecorder.
					thread = new Thread(new Runnable() {

						public void run() {
							record();
						}
					});
					thread.start();

					startTimer();
				} else {
					RecordActPage.this.setButtons(true);

					timer.cancel();

					mBtnStart.setText(strStart);
					// Waits for the record thread first, so the recorder it made and started is the
					// one stopped here.
					try {
						thread.join();
					} catch (InterruptedException e) {
					}
					if (mMediaRecorder != null) {
						// stop() throws on a take with no data; the recorder is released all the same.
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
		mBtnPlay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.i("RecordActPage", "mp3=" + path);
				PlayMusic(path);
			}
		});
		mBtnSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.v("myring", "strFilePath = " + strFilePath);

				String strExt = ".amr";

				// Math.random() is below 1, so iRan is 0 to 999999; for example 0.1234567 gives
				// 123456 and the name rec123456.amr.
				int iRan = (int) (Math.random() * 1000000);
				String strRecordPath = RingUtil.getSubFolder() + "/"
						+ recordFName + iRan + strExt;

				Log.v("myring", "strFilePath = " + strFilePath);
				Log.v("myring", "strRecordPath = " + strRecordPath);

				File fCur = new File(strFilePath);
				Log.v("myring", "fCur.exists() = " + fCur.exists());
				// Only an existing take is moved; path then points at the new file so Play opens
				// the saved copy, while strFilePath keeps the temp name, so a second Save without
				// a new take moves nothing but still shows the toast.
				if (fCur.exists()) {
					RecordActPage.this.fileRename(strFilePath, strRecordPath);
					path = new File(strRecordPath);
				}
				Toast.makeText(RecordActPage.this,
						getResources().getString(R.string.msg_file_saved), 2000).show();
			}
		});
		mBtnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				RecordActPage.this.finish();
			}
		});

		handler = new Handler() {

			public void handleMessage(Message msg) {
				Log.v("myring", "msg.what = " + msg.what);

				// msg.what is the tick count; at 100 ms a tick, tick 25 gives 100*25/1000 = 2
				// seconds, shown as 00:02.
				int iTime = msg.what;
				String strMsg = FormatDuration((iTimerUnit * iTime / 1000));
				tv_time.setText(strMsg);

				// Before the record thread has made a recorder, or after it is released, reading
				// the amplitude throws; the exception is dropped and only the clock changes.
				try {
					float fSound = mMediaRecorder.getMaxAmplitude();

					if (fSound > fMaxSound) {
						fSound = fMaxSound;
					}

					// Maps 0..fMaxSound onto -90..90 degrees: 0 gives -90, 15000 gives 0, 30000
					// gives 90.
					float fAngle = fSound * 180 / fMaxSound - 90.0f;

					vView.setAngle(fAngle);

					vView.invalidate();

					Log.v("myring", "----> sound output = " + fSound + " "
							+ fMaxSound + " " + fAngle);
				} catch (Exception e) {
				}
			}
		};

		// The banner is added to the adlayout container in code and loaded with a default request.
		AdView adView = new AdView(this, AdSize.BANNER,
				"YOUR_AD_UNIT_ID");

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.adlayout);
		layout.addView(adView);

		AdRequest request = new AdRequest();

		adView.loadAd(request);

	}

	int iTimerUnit = 100;

	Timer timer;
	Handler handler;
	private Thread thread;

	/**
	 * A fresh Timer is made for each take because a cancelled Timer cannot be scheduled again; the
	 * task runs on the timer thread, so it only posts messages and leaves view updates to handler.
	 */
	public void startTimer() {
		timer = new Timer();

		timer.schedule(new TimerTask() {
			// The counter lives in the task, so each take restarts its clock at zero.
			int i = 0;

			@Override
			public void run() {
				Log.i("tick", Thread.currentThread().getName());
				Message msg = new Message();
				msg.what = i++;
				handler.sendMessage(msg);
			}
		}, 0, iTimerUnit);

	}

	/**
	 * Runs on the record thread. Any earlier recorder is stopped and released first; source,
	 * format, encoder, output file, prepare, start is the order MediaRecorder requires.
	 */
	public void record() {
		try {
			if (mMediaRecorder != null) {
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
		} catch (Exception e) {
			// Nothing records (e.g. the microphone is busy): the recorder is let go and the screen
			// goes back to idle.
			Log.v("myring", "e.toString() = " + e.toString());
			if (mMediaRecorder != null) {
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
			// The timer and the button belong to the UI thread, so the reset is posted there.
			runOnUiThread(new Runnable() {
				public void run() {
					timer.cancel();
					mBtnStart.setText(R.string.btn_start);
				}
			});
		}

	}

	/**
	 * Reads 16-bit big-endian samples from test.pcm on external storage, fills the array from its
	 * end so the samples come out in reverse order, and streams them mono at 11025 Hz; any failure
	 * is only logged.
	 */
	public void play() {
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/test.pcm");
		// Two bytes per sample, so a 22050-byte file holds 11025 samples, one second at this rate.
		int musicLength = (int) (file.length() / 2);
		short[] music = new short[musicLength];
		try {
			InputStream is = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			DataInputStream dis = new DataInputStream(bis);
			int i = 0;
			while (dis.available() > 0) {
				music[musicLength - 1 - i] = dis.readShort();
				i++;
			}
			dis.close();
			AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					11025, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, musicLength,
					AudioTrack.MODE_STREAM);
			audioTrack.play();
			audioTrack.write(music, 0, musicLength);
		} catch (Throwable t) {
			Log.e("AudioTrack", "Playback Failed");
		}
	}

	/**
	 * 实现时间格式化输出 比如输入180 则返回 03:00
	 */
	public static String FormatDuration(int iDuration) {
		// 时
		int iHour = iDuration / 3600;
		// 分
		int iMinute = (iDuration % 3600) / 60;
		// 秒
		int iSecond = iDuration % 60;

		// Hours show only when nonzero: 3725 gives 1 h, 2 min, 5 s, written 01:02:05, while 59
		// gives 00:59.
		String strDuration = "";
		if (iHour > 0) {
			strDuration = GetFormatted(iHour) + ":" + GetFormatted(iMinute)
					+ ":" + GetFormatted(iSecond);
		} else {
			strDuration = GetFormatted(iMinute) + ":" + GetFormatted(iSecond);
		}
		return strDuration;
	}

	/**
	 * 数字格式化
	 */
	public static String GetFormatted(int i) {
		String strTmp = i + "";

		// 你小于10 则 在数字的前面加一个0
		if (i < 10) {
			strTmp = "0" + strTmp;
		}

		return strTmp;
	}

	/**
	 * Deletes the file only if present; a missing path is not an error.
	 */
	public static void delFile(String filePathAndName) {
		java.io.File myDelFile = new java.io.File(filePathAndName);
		if (myDelFile.exists())
			myDelFile.delete();
	}

	/**
	 * The take is handed through ACTION_VIEW with a file Uri to whatever app handles audio/amr; a
	 * missing file only shows a toast.
	 */
	public void PlayMusic(File file) {
		// 文件不存在直接返回
		if (!file.exists()) {
			Toast.makeText(this, this.getString(R.string.file_not_exist), 2000)
					.show();
			return;
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "audio/amr");
		startActivity(intent);
	}

	/**
	 * Toggles only Play and Save; Start and Cancel stay usable.
	 */
	public void setButtons(Boolean b) {
		mBtnPlay.setEnabled(b);
		mBtnSave.setEnabled(b);
	}

	/**
	 * Moves the take by renaming it; on success the file at strIn no longer exists.
	 */
	public void fileRename(String strIn, String strOut) {

		File fileIn = new File(strIn);
		File fileOut = new File(strOut);

		Log.v("myring", "fileRename strIn = " + strIn);
		Log.v("myring", "fileRename strOut = " + strOut);

		fileIn.renameTo(fileOut);
	}

	private Canvas getDrawCanvas(int iWidth, int iHeight) {
		Canvas canvas = new Canvas();
		Paint paint = mPaint;
		canvas.drawColor(Color.WHITE);

		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);

		int w = canvas.getWidth();
		int h = canvas.getHeight();
		int cx = w / 2;
		int cy = h / 2;

		return canvas;
	}

	/**
	 * Cancels the timer and waits for the record thread; stop() throws if the recorder never
	 * started; the exception is logged and the recorder is released all the same.
	 */
	protected void onDestroy() {
		if (timer != null)
			timer.cancel();
		try {
			if (thread != null)
				thread.join();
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
		// The superclass call comes last, after the recorder is released.
		super.onDestroy();
	}

	/**
	 * 复制单个文件
	 * 
	 * @param oldPathFile
	 *            准备复制的文件源
	 * @param newPathFile
	 *            拷贝到新绝对路径带文件名
	 * @throws Exception
	 */
	public static void copyFile(String oldPathFile, String newPathFile)
			throws Exception {
		// Copies in 1 KB chunks; if the source is missing, nothing is written and no exception is
		// raised, and I/O errors are passed on to the caller.
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPathFile);
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPathFile); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPathFile);
				byte[] buffer = new byte[1024];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
			}
		} catch (Exception e) {
			throw e;
		}
	}
}
