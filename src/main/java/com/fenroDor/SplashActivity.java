/*
 * Shows a splash layout, copies bundled assets into a storage folder on first run, then opens
 * MainActPage. onCreate posts a runnable that, after one second, runs Initialization on the main
 * thread and then sends handler an empty message. Handling that message starts MainActPage and
 * finishes this activity, so the copy always completes before the switch. Initialization copies
 * only when the folder named by RingUtil is missing or empty, and releaseAssetRes skips any file
 * already present.
 */
package com.fenroDor;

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

	private Thread thread;
	private Resources mRes;
	private boolean bReady;
	private Handler handler;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.start_splash);

		// 得到资源文件
		mRes = getResources();
		// Created on the main thread; any message it receives, whatever its what value, leads to
		// MainActPage.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 跳转至 MainActPage
				Intent intent = new Intent(SplashActivity.this,MainActPage.class);    
				SplashActivity.this.startActivity(intent);     
				SplashActivity.this.finish();
			}
		};

		// The delayed runnable also runs on the main thread, so the splash stays up for one second
		// plus the time the copy takes.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Initialization();
				handler.sendEmptyMessage(0);
			}
		}, 1000);

	}


	/**
	 * 释放assets中的资源文件 
	 * 
	 * @param strSrcFile
	 * @param strDestFile
	 */
	private void releaseAssetRes(String strSrcFile, String strDestFile)  
	{
		Log.i("splash", "src=" + strSrcFile + ", dest=" + strDestFile);
		File file = new File(strDestFile);
		// An existing file is never overwritten; a copy that fails deletes its partial file.
		if (file.exists()) {
			return;
		}

		InputStream inputStream = null;
		OutputStream outputStream = null;
		BufferedInputStream bInputStream = null;
		BufferedOutputStream bOutputStream = null;
		try {
			inputStream = mRes.getAssets().open(strSrcFile);
			bInputStream = new BufferedInputStream(inputStream);
			outputStream = new FileOutputStream(strDestFile);
			bOutputStream = new BufferedOutputStream(outputStream);
			// Copies in 1024-byte chunks until read returns -1 at the end of the asset, flushing
			// each chunk as it is written.
			byte[] btBuffer = new byte[1024];
			int iLen = 0;

			while (true) {
				iLen = bInputStream.read(btBuffer);
				if (iLen == -1) {
					break;
				}

				bOutputStream.write(btBuffer, 0, iLen);
				bOutputStream.flush();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			// Removing the partial file matters because the exists check above would otherwise
			// skip this asset on every later run.
			new File(strDestFile).delete();
		}
		finally {
			// Each stream is closed in its own try, so a failed close does not stop the remaining
			// streams from being closed.
			if (bInputStream != null) {
				try {
					bInputStream.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (inputStream != null) {
				try {
					inputStream.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (bOutputStream != null) {
				try {
					bOutputStream.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (outputStream != null) {
				try {
					outputStream.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}  

	private void Initialization()
	{
		// create subDir in sdcard 
		RingUtil.setSubFolder(this.getPackageName());
		// The trailing slash lets asset names be appended directly to form destination paths.
		String strDir = RingUtil.getSubFolder() + "/";
		Log.v("myring", "strDir = " + strDir);
		try 
		{
			File file = new File(strDir);
			File[] filelist = file.listFiles();
			// listFiles returns null when the folder does not exist, so a missing folder and an
			// empty one both count as a first run; a folder holding any file skips copying
			// entirely.
			if (filelist == null || filelist.length == 0) 
			{
				//first start, file is empty 
				Log.v("myring", "mkdirs strDir = " + strDir);
				file.mkdirs();
				
				String[] fsubFiles = mRes.getAssets().list(""); // 得到assets目录下所有文件的名称
				Log.v("myring", "fsubFiles.length = " + fsubFiles.length);
				if (fsubFiles.length > 0)
				{
					for (int iIndex = 0; iIndex < fsubFiles.length; iIndex++)
					{
						// Each asset keeps its own name in the folder; a failure inside
						// releaseAssetRes is caught there, so the remaining assets are still
						// copied.
						releaseAssetRes(fsubFiles[iIndex], strDir + fsubFiles[iIndex]);
					}
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override	
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		boolean bExit = false;	
		
		// Returning true marks the back key as handled, so it does not close the splash screen;
		// all other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			bExit = true;	
			if (thread != null) {		
				thread.stop();
			}		
		}
		else {			
			bExit = super.onKeyDown(keyCode, event);	
		}
		
		return bExit;
	}


}
