/*
 * Shows a splash layout and, one second later on the main thread, copies the app's top-level
 * assets into a sub-folder, but only when that folder is missing or empty. Once copying returns,
 * an empty message to the handler starts MainActPage and finishes the splash. releaseAssetRes
 * skips files that already exist and deletes a partial copy after an I/O error. The Back key is
 * consumed while the splash shows.
 */
package com.AldaTra;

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
	private Thread thread;
	private boolean bReady;
	private Resources mRes;

	@Override    
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		setContentView(R.layout.start_splash);
		mRes = getResources();
		// The handler belongs to the main looper, so Initialization runs on the main thread, and
		// navigation only follows after copying finishes.
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				Initialization();
				handler.sendEmptyMessage(0);
			}
		}, 1000);
	}

	private void releaseAssetRes(String strSrcFile, String strDestFile)
	{
		Log.i("splash", "src=" + strSrcFile + ", dest=" + strDestFile);
		File file = new File(strDestFile);
		// An existing file is kept as is, without comparing it to the asset.
		if (file.exists())
		{
			return;
		}

		InputStream inputStream = null;
		OutputStream outputStream = null;
		BufferedInputStream bInputStream = null;
		BufferedOutputStream bOutputStream = null;
		try
		{
			inputStream = mRes.getAssets().open(strSrcFile);
			bInputStream = new BufferedInputStream(inputStream);
			outputStream = new FileOutputStream(strDestFile);
			bOutputStream = new BufferedOutputStream(outputStream);

			byte[] btBuffer = new byte[1024];
			int iLen;
			// Copies in 1024-byte chunks until read returns -1 at end of asset.
			while (true)
			{
				iLen = bInputStream.read(btBuffer);
				if (iLen == -1)
				{
					break;
				}

				bOutputStream.write(btBuffer, 0, iLen);
				bOutputStream.flush();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Removes the partial file so a later run does not find it and skip the copy.
			new File(strDestFile).delete();
		}
		finally
		{
			if (bInputStream != null)
			{
				try
				{
					bInputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			if (bOutputStream != null)
			{
				try
				{
					bOutputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private void Initialization()
	{
		RingUtil.setSubFolder(getPackageName());
		String strDir = RingUtil.getSubFolder() + "/";

		Log.v("myring", "strDir = " + strDir);
		try
		{
			File file = new File(strDir);
			// listFiles returns null when the path does not exist or is not a directory.
			File[] filelist = file.listFiles();
			// a missing folder lists as null and must be filled as well
			if(filelist == null || filelist.length == 0)
			{
				Log.v("myring", "mkdirs strDir = " + strDir);
				file.mkdirs();
				String[] fsubFiles = mRes.getAssets().list("");
				Log.v("myring", "fsubFiles.length = " + fsubFiles.length);
				for(int iIndex = 0; iIndex < fsubFiles.length; iIndex++)
				{
					// Each asset keeps its own name under strDir, e.g. asset "a.mp3" is copied to
					// strDir + "a.mp3".
					releaseAssetRes(fsubFiles[iIndex], strDir + fsubFiles[iIndex]);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// The message content is ignored; any message moves on to the main screen.
			Intent intent = new Intent(SplashActivity.this, MainActPage.class);
			SplashActivity.this.startActivity(intent);
			SplashActivity.this.finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(thread != null)
			{
				thread.stop();
			}
			// Returning true consumes Back, so the splash cannot be dismissed before it moves on.
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode,event);
		}
	}
}
