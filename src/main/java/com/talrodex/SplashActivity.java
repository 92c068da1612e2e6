/*
 * Shows the splash layout, waits one second, copies the app's top-level assets into a folder named
 * after the package on the first run, then opens MainActPage and closes itself. onCreate posts a
 * delayed runnable on a Handler. The runnable calls Initialization, which calls releaseAssetRes
 * for each asset, and then sends the message that starts the next screen. The Handler is created
 * in onCreate, so the copy runs on the main thread before navigation.
 */
package com.talrodex;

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

public class SplashActivity extends Activity
{
	private Handler		handler;
	private boolean		bReady;
	private Thread		thread;
	private Resources	mRes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_splash);
		mRes = this.getResources();
		// Any message sent to this handler opens MainActPage and finishes the splash, whatever its
		// contents.
		handler = new Handler() {
			@Override  
			public void handleMessage(Message msg) {
				Intent intent = new Intent(SplashActivity.this, MainActPage.class);
				SplashActivity.this.startActivity(intent);
				SplashActivity.this.finish();
			}
		};
		handler.postDelayed(new Runnable() {
            public void run() {
            	// Initialization runs before the message is sent, so every copy has been attempted
            	// before MainActPage starts.
            	Initialization();
               	handler.sendEmptyMessage(0);
            }
		}, 1000);
	}
	
    /**
     * Copies one asset into a file path through a 1024-byte buffer, one chunk at a time.
     */
    private void releaseAssetRes(String strSrcFile, String strDestFile)
	{
		Log.i("splash", "src=" + strSrcFile+ ", dest=" + strDestFile);
		File fDestFile = new File(strDestFile);
		// An existing destination is never overwritten; a copy that fails deletes its partial file.
		if (fDestFile.exists())
			return;
		InputStream fin = null;
		OutputStream fout = null;
		BufferedInputStream buffIn = null;
		BufferedOutputStream buffOut = null;
		try
		{
			fin = mRes.getAssets().open(strSrcFile);
			buffIn = new BufferedInputStream(fin);
			fout = new FileOutputStream(strDestFile);
			buffOut = new BufferedOutputStream(fout);
			byte[] btBuffer = new byte[1024];
			int iLen;
			while ((iLen = buffIn.read(btBuffer)) != -1)
			{
				buffOut.write(btBuffer, 0, iLen);
				buffOut.flush();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			new File(strDestFile).delete();
		}
		finally
		{
			// Each stream is closed in its own try block, so a failing close does not stop the
			// remaining streams from closing.
			if (buffIn != null)
			{
				try
				{
					buffIn.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (fin != null)
			{
				try
				{
					fin.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (buffOut != null)
			{
				try
				{
					buffOut.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (fout != null)
			{
				try
				{
					fout.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
    
    /******************************************
     * Initialization 注释: 第一次打开程序时， 提取assets
     * 文件目录下所有的路径，并省存到对应的文件夹当中
     ******************************************/
    private void Initialization()
    {
       	/** myring文件路径 */
       	RingUtil.setSubFolder(getPackageName());
    	// The trailing slash lets asset names be appended directly, so folder "x" and asset
    	// "a.mp3" give "x/a.mp3".
    	String strDir = RingUtil.getSubFolder() + "/";
    	Log.v("myring", "strDir = " + strDir);
       	try
       	{
           	File file = new File(strDir);
           	File[] filelist = file.listFiles();
           	// Copying happens only when the folder is missing (listFiles gives null) or empty, so
           	// a folder holding even one file skips every asset.
           	if (filelist == null || filelist.length == 0)
           	{
           		Log.v("myring", "mkdirs strDir = " + strDir);
            	file.mkdirs();
            	// Listing "" returns only the names at the assets root.
            	String[] fsubFiles = mRes.getAssets().list("");
            	Log.v("myring", "fsubFiles.length = " + fsubFiles.length);
            	for (int iIndex = 0; iIndex < fsubFiles.length; ++iIndex)
            	{
            		releaseAssetRes(fsubFiles[iIndex], strDir + fsubFiles[iIndex]);	
            	}
           	}
        }
        catch (Exception e) 
        {
            // An exception here ends the loop, so later assets are skipped, but the runnable still
            // moves on to MainActPage.
            e.printStackTrace();
        }
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The back key is consumed by returning true, so the splash cannot be left before the
		// handler opens MainActPage.
		if (keyCode == KeyEvent.KEYCODE_BACK)
        { 
			if (thread != null)
				thread.stop();
			return true; 
        }
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
}
