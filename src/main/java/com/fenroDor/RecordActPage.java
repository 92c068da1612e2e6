/*
 * Records microphone audio to a temp file, shows the elapsed time and a sound-level gauge while
 * recording, and lets the user play the take, save it under a random name or close the screen. A
 * Start click starts a worker thread that runs record() and a Timer whose ticks reach the handler
 * on the UI thread, where the time label and gauge angle are refreshed. A Stop click cancels the
 * timer, joins the worker, stops and releases the recorder, and enables Play and Save. The click
 * handlers, the worker and the handler share mMediaRecorder, path, strFilePath, timer and thread.
 * Save moves the temp file and points path at the saved copy, so Play then opens that copy.
 */
package com.fenroDor;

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
	private boolean mAnimate;
	public Boolean isRecording = false; // 录音状态
	private long lStartTime = 0;  // 录音开始时间
	private MediaRecorder mMediaRecorder = null;	//录音器
	private String strFilePath = "";	//录音文件路径
	private File home = null, path = null;	//相关文件
	private String tempFName = "recaudio_";	//录音文件临时名称
	private String recordFName = "rec";	//录音文件名称
	private AdvView vView;	//音量图
	/**
	 * Amplitudes are clamped to this before being mapped to the gauge, so any reading of 30000 or
	 * more gives full deflection.
	 */
	private float fMaxSound = 30000f; //最大音量
	/**
	 * Used both as the timer period and as the milliseconds per tick when the tick count is turned
	 * into seconds.
	 */
	int iTimerUnit = 100;	//计时间隔（毫秒）
	private float mValues = 0.0f;//音量

	private Paint mPaint = new Paint();
	private Path mPath = new Path();
	
	private Button mBtnStart, mBtnPlay, mBtnSave, mBtnCancel;
	public TextView tv_time;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record);
		mBtnStart = (Button) findViewById(R.id.btn_start);
		mBtnPlay = (Button) findViewById(R.id.btn_play);
		mBtnSave = (Button) findViewById(R.id.btn_save);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		vView = (AdvView) findViewById(R.id.v_view);
		tv_time=(TextView)findViewById(R.id.tv_timer);
		tv_time.setText(FormatDuration(0));
		
		//init
		strFilePath = RingUtil.getTempFolder() + "/" + tempFName;
		// Deletes any recording left from an earlier session and creates the temp folder so the
		// recorder has somewhere to write.
		path = new File(strFilePath);
		if (path.exists()) {
			path.delete();
		}
		if (!path.getParentFile().exists()) {
			path.getParentFile().mkdirs();
		}
		// Play and Save stay disabled until a recording has been stopped.
		setButtons(false);
		mBtnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strStart = (String) getResources().getText(R.string.btn_start); // Start
				String strStop = (String) getResources().getText(R.string.btn_stop); // Stop
				// One button serves as both Start and Stop, and its current label decides which
				// branch runs.
				if (mBtnStart.getText().equals(strStart)) {
					setButtons(false);
					// path is reset to the temp file because Save may have pointed it at a saved
					// recording, and record() writes to path.
					strFilePath = RingUtil.getTempFolder() + "/" + tempFName;
					path = new File(strFilePath);
					if (path.exists()) {
						path.delete();
					}
	
					mBtnStart.setText(strStop);
					
					// Recording is prepared and started off the UI thread; the stop branch joins
					// this thread first so it stops the recorder this thread made and started.
					thread = new Thread(new Runnable() {
						@Override
						public void run() {
							record();
						}
					});
					thread.start();
					startTimer();	//开始计时
				} else {
					setButtons(true);
					timer.cancel();
					mBtnStart.setText(strStart);
					try {
						thread.join();
					} catch (InterruptedException e) {
					}
					// Stopping a recorder that never started throws, which the empty catch ignores
					// so the buttons and label still reset; the recorder is released all the same.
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
			@Override
			public void onClick(View v) {
				Log.i("RecordActPage", "mp3=" + path);
				PlayMusic(path);
			}
	
		});
	
		mBtnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("myring", "strFilePath = " + strFilePath);
				String strExt = ".amr";
				// The name is rec plus a number from 0 to 999999 plus .amr, for example
				// rec4821.amr in the sub folder.
				int iRan = (int) (Math.random() * 1000000);
				String strRecordPath = RingUtil.getSubFolder() + "/" + recordFName + iRan + strExt;
				Log.v("myring", "strFilePath = " + strFilePath);
				Log.v("myring", "strRecordPath = " + strRecordPath);
				File fCur = new File(strFilePath);
				Log.v("myring", "fCur.exists() = " + fCur.exists());
				if (fCur.exists()) {
					fileRename(strFilePath, strRecordPath);
					// After the move the temp name no longer exists, so a second Save without a
					// new recording moves nothing but still shows the saved message.
					path = new File(strRecordPath);
				}
				Toast.makeText(RecordActPage.this, getResources().getString(R.string.msg_file_saved), 2000).show();
			}
		});
	
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecordActPage.this.finish();
			}
		});
		
		// Because it is created on the main thread, messages sent from the timer thread are
		// handled here on the UI thread, where views may be changed.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Log.v("myring", "msg.what = " + msg.what);
				int iTime=msg.what;	//计时器已触发的次数
				// Integer division gives whole seconds: tick 25 gives 2500 / 1000 = 2, shown as
				// 00:02, so the label changes every 10 ticks.
				String strMsg = FormatDuration(iTimerUnit * iTime / 1000);
				tv_time.setText(strMsg);
				
				/*
				 * 获取音量值对应的角度，然后重绘音量图
				 * */
				try {
					// The recorder is null before the worker creates it and after Stop releases
					// it; the catch skips the gauge on those ticks while the time label above
					// still updates.
					float fSound = mMediaRecorder.getMaxAmplitude();
					if (fSound > fMaxSound) {
						fSound = fMaxSound;
					}
					// Maps 0..30000 onto -90..90 degrees: 0 gives -90, 15000 gives 0, and 30000
					// gives 90.
					float fAngle = 180f * fSound / fMaxSound - 90f;
					vView.setAngle(fAngle);
					vView.invalidate();	//更新一下界面
					Log.v("myring", "----> sound output = " + fSound + " " + fMaxSound + " " + fAngle);
				} catch (Exception e) {
				}
			}
		};
		
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.adlayout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}
	Timer timer;
	/**
	 * The task runs on the Timer's own thread, first at once with count 0 and then every
	 * iTimerUnit ms. Its counter belongs to each new TimerTask, so every recording counts from
	 * zero.
	 */
	public void startTimer() 
	{
		timer = new Timer();
		timer.schedule(new TimerTask() {
			int i=0;
			@Override
			public void run() {
				Log.i("RecordTimer", Thread.currentThread().getName());
				Message msg=new Message();
				msg.what=i++;
				handler.sendMessage(msg);
			}
		}, 0, iTimerUnit);
	}
	
	Handler handler;
	private Thread thread;
	
	/*
	 * 开始录音
	 * */
	public void record() {
		try {
			if (mMediaRecorder != null) {
				mMediaRecorder.stop();
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
			// The calls below follow the order MediaRecorder requires: source, output format,
			// encoder, output file, then prepare and start.
			mMediaRecorder = new MediaRecorder();
			// 设置音频录入源
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 设置录制音频的输出格式
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			// 设置音频的编码格式
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			// 设置录制的音频文件的保存路径
			mMediaRecorder.setOutputFile(path.getAbsolutePath());
			
			//准备并启动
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
				@Override
				public void run() {
					// Runs on the UI thread because the label can only be changed there; Play and
					// Save stay disabled, since the Start branch already turned them off.
					timer.cancel();
					mBtnStart.setText(R.string.btn_start);
				}
			});
		}
	}
	/**
	 * Reads test.pcm from external storage as 16-bit samples and streams them through an
	 * AudioTrack at 11025 Hz mono; any failure is only logged.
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
				// readShort reads big-endian pairs, and they are stored from the end of the array
				// backwards, so the last sample read is played first.
				music[musicLength - 1 - i] = dis.readShort();
				i++;
			}

			dis.close();

			// The buffer size is given in bytes and equals the sample count, half the file size;
			// in stream mode write() then feeds every sample.
			AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 11025, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, musicLength, AudioTrack.MODE_STREAM);

			audioTrack.play();
			audioTrack.write(music, 0, musicLength);

		} catch (Throwable t) {
			Log.e("AudioTrack", "Playback Failed");
		}
	}


	/**
	 * Splits a count of seconds into hours, minutes and seconds; 3725 gives 01:02:05, and 125
	 * gives 02:05 because the hour field is dropped at zero.
	 */
	public static String FormatDuration(int iDuration) {
		int iHour = 0;
		int iMinute = 0;
		int iSecond = 0;
	
		iHour = iDuration / 3600;
		iMinute = (iDuration % 3600) / 60;
		iSecond = iDuration % 60;
	
		String strDuration = "";
		if (iHour > 0) {
			strDuration = GetFormatted(iHour) + ":" + GetFormatted(iMinute) + ":" + GetFormatted(iSecond);
		} else {
			strDuration = GetFormatted(iMinute) + ":" + GetFormatted(iSecond);
		}
		return strDuration;
	}

	/**
	 * Pads values below 10 with one leading zero, so 7 becomes 07 and 42 stays 42.
	 */
	public static String GetFormatted(int i) 
	{
		String strTmp = "" + i;
		if (i < 10) {
			strTmp = "0" + strTmp;
		}
	
		return strTmp;
	}
	public static void delFile(String filePathAndName) 
	{
		java.io.File myDelFile = new java.io.File(filePathAndName);
		if (myDelFile.exists()) {
			myDelFile.delete();
		}
	}

	/**
	 * Hands the file to whatever app handles ACTION_VIEW for audio/amr; a missing file only shows
	 * a toast.
	 */
	public void PlayMusic(File file) 
	{
		if (!file.exists()) {
			Toast.makeText(this, getString(R.string.file_not_exist), 2000).show();
		} else {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);

			intent.setDataAndType(Uri.fromFile(file), "audio/amr");
			startActivity(intent);
		}
	}
	public void setButtons(Boolean b) 
	{
		mBtnPlay.setEnabled(b);
		mBtnSave.setEnabled(b);
	}
	/**
	 * Moves the file by renaming it; the boolean result of renameTo is not used.
	 */
	public void fileRename(String strIn, String strOut) 
	{
		File fileIn = new File(strIn);
		File fileOut = new File(strOut);

		Log.v("myring", "fileRename strIn = " + strIn);
		Log.v("myring", "fileRename strOut = " + strOut);

		fileIn.renameTo(fileOut);
	}
	
	/**
	 * Fills a new Canvas with white and sets the shared mPaint to an anti-aliased black fill, so
	 * later users of mPaint inherit that style.
	 */
	private Canvas getDrawCanvas(int iWidth, int iHeight) 
	{
		Canvas canvas = new Canvas();
		Paint paint = mPaint;
	
		canvas.drawColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
	
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		int iHalfWidth = w / 2;
		int iHalfHeight = h / 2;
	
		return canvas;
	
	}

	@Override
	protected void onDestroy() {
		// Stops the timer and, once the worker has finished, releases the microphone if the
		// activity closes while still recording; stop throws if the recorder never started, hence
		// the catches.
		if (timer != null) {
			timer.cancel();
		}
		try {
			if (thread != null) {
				thread.join();
			}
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
	
	/**
	 * Copies the file in 1 KB chunks when the source exists, does nothing when it is absent, and
	 * rethrows any I/O failure to the caller.
	 */
	public static void copyFile(String oldPathFile, String newPathFile) throws Exception 
	{
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPathFile);
			if (oldfile.exists()) // 文件存在时
			{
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
