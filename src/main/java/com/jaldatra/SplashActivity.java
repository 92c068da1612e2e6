/*
 * Shows a splash screen, then after a one-second delay copies the app's bundled assets into a
 * folder and opens MainActPage. The delayed Runnable runs Initialization and then sends a message
 * whose handler starts the next activity and finishes this one, so the copy finishes before the
 * switch. A file already present at a destination is never overwritten.
 */
package com.jaldatra;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.ring3.util.RingUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SplashActivity extends Activity {

	private Handler handler;

	private Thread thread;

	private boolean bReady = false;
	
	private Resources mRes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.start_splash);
		mRes = this.getResources();
		// The handler is created in onCreate, so it and the Runnable posted on it both run on the
		// main thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {

				Intent intent = new Intent(SplashActivity.this, com.jaldatra.MainActPage.class);
				startActivity(intent);
				SplashActivity.this.finish();
			}
		};

		handler.postDelayed(new Runnable() {

			public void run() {
				Initialization();
				handler.sendEmptyMessage(0);
			}
		}, 1000);
	}

	private void releaseAssetRes(String strSrcFile, String strDestFile) {

		Log.i("splash", "src=" + strSrcFile + ", dest=" + strDestFile);
		File file = new File(strDestFile);
		// An existing destination file is never overwritten.
		if (file.exists()) // file is already there
			return;
		InputStream inputStream = null;
		BufferedInputStream bInputStream = null;
		OutputStream outputStream = null;
		BufferedOutputStream bOutputStream = null;
		try {
			inputStream = this.mRes.getAssets().open(strSrcFile);			
			bInputStream = new BufferedInputStream(inputStream);
			outputStream = new FileOutputStream(strDestFile);
			bOutputStream = new BufferedOutputStream(outputStream);

			byte[] buffer = new byte[1024];
			int len;
			// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
			while ((len = bInputStream.read(buffer)) != -1) {

				bOutputStream.write(buffer, 0, len);
				bOutputStream.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A failed copy removes the partial file, so the exists check above does not skip it
			// next time.
			new File(strDestFile).delete();
		} finally {
			// 操作完毕，记得依次关闭输入/输出流
			if(bInputStream != null)
			{
				try {
					bInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if(bOutputStream != null)
				try {
					bOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (outputStream != null)
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

    //拷贝assets里的录音资源到默认的录音目录
	private void Initialization() {
		
		// Registers the package name with RingUtil and reads back the folder to copy into.
		RingUtil.setSubFolder(this.getPackageName());
		String strDir = RingUtil.getSubFolder();
		strDir += "/";
		
		Log.v("myring", "strDir = " + strDir);
		try {
			File file = new File(strDir);
			// Copying only happens when the folder is missing or empty. A single existing file
			// skips every asset.
			File[] filelist = file.listFiles();
			if (filelist == null || filelist.length == 0) // nodata
			{
				Log.v("myring", "mkdirs strDir = " + strDir);
				file.mkdirs();
				// Lists the top level of the assets and copies each entry to the same name inside
				// the folder.
				String[] fsubFiles = mRes.getAssets().list("");
				Log.v("myring", "fsubFiles.length = " + fsubFiles.length);
				for (int iIndex = 0; iIndex < fsubFiles.length; ++iIndex) {
					releaseAssetRes(fsubFiles[iIndex], strDir + fsubFiles[iIndex]);
				}
			}
		}catch(Exception e) {
			// Any failure is only logged, so the splash still moves on to MainActPage.
			e.printStackTrace();
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean boolKeyDown;

		// Back is consumed, so pressing it does not close the splash before the timed switch.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (thread != null) {
				thread.stop();
			}
			boolKeyDown = true;
		} else {
			boolKeyDown = super.onKeyDown(keyCode, event);
		}

		return boolKeyDown;
	}
}
