/*
 * Shows a splash screen, waits one second, copies the app's top-level asset files into a
 * per-package folder, then opens MainActPage and finishes. A posted Runnable does the copy and
 * then messages the Handler, which starts the next screen; both run on the main thread, in that
 * order. The copy runs only when the folder is missing or empty.
 */
package com.LanveRen;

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
		
		mRes = getResources(); 
		handler = new Handler() {
			public void handleMessage(Message msg) {
				Intent intent = new Intent(SplashActivity.this,
						MainActPage.class);
				SplashActivity.this.startActivity(intent);
				SplashActivity.this.finish();
			}
		};
		
		// The message is sent only after Initialization returns, so MainActPage never opens before
		// the copy ends.
		handler.postDelayed(new Runnable() {
			public void run() {
				Initialization();
				handler.sendEmptyMessage(0);
			}
		}, 1000);
	}
	
	private void releaseAssetRes(String strSrcFile, String strDestFile) {
		Log.i("splash", "src="+strSrcFile+", dest="+strDestFile);
		File f = new File(strDestFile);
		// An existing destination is kept, so a file is never overwritten.
		if(f.exists() ==  true)
			return;
		
		InputStream in = null; 
		OutputStream out = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		try {
			in = mRes.getAssets().open(strSrcFile);
			bis = new BufferedInputStream(in);
			out = new FileOutputStream(strDestFile);
			bos = new BufferedOutputStream(out); 

			byte[] btBuffer = new byte[1024];

			int iLen;

			// Copies in chunks of up to 1024 bytes: a 2500-byte asset is written as 1024, 1024 and
			// 452.
			while (true) {
				iLen = bis.read(btBuffer);
				if (iLen == -1)
					break;

				bos.write(btBuffer, 0, iLen);
				bos.flush();
			}

		} catch (IOException e) {
			e.printStackTrace();
			// Deletes a partly written copy so no truncated file keeps the destination name.
			new File(strDestFile).delete();
		} finally {
			if(bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if(in  != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if(bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if(out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
	}
	
	private void Initialization() {
		
		RingUtil.setSubFolder(this.getPackageName());
        
		String strDir = RingUtil.getSubFolder() + "/";
		Log.v("myring", "strDir = " + strDir);
		
		try {
			File file = new File(strDir);
			File[] filelist = file.listFiles();
			// A missing folder yields null; treat it like an empty one
			if (filelist == null || filelist.length == 0) {
				Log.v("myring", "mkdirs strDir = " + strDir);
				file.mkdirs();			
			}
			else
				return;
			
			// Lists only top-level asset entries; each one goes to the same name in the folder.
			String fsubFiles[] = mRes.getAssets().list("");
			Log.v("myring", "fsubFiles.length = " + fsubFiles.length);
			
			for (int iIndex = 0; iIndex < fsubFiles.length; iIndex++) {		    
				releaseAssetRes(fsubFiles[iIndex], strDir+fsubFiles[iIndex]);

			}
			
		}
		catch (Exception e1) {
			e1.printStackTrace();
        }

	}
	
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(thread != null){
				thread.stop();
			}
			
			// Consuming back keeps the key from leaving the splash during the delay.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
