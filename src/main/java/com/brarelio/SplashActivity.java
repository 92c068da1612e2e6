/*
 * Shows a splash layout, and one second after creation copies each root-level asset into an app
 * folder whose path RingUtil supplies, then opens MainActPage and finishes. The delayed Runnable
 * and the message handler both run on the main thread, so the copy finishes before the next screen
 * starts. Copying runs only when the folder is missing or empty, and any asset whose destination
 * file already exists is skipped.
 */
package com.brarelio;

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

public class SplashActivity extends Activity{
	private Resources mRes;
	private Handler handler;
	private boolean bReady;
	private Thread thread;
	
	protected void onCreate(Bundle bundle){
		super.onCreate(bundle);
		setContentView(R.layout.start_splash);
		mRes = this.getResources();
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				Intent intent = new Intent(SplashActivity.this , MainActPage.class);
				startActivity(intent);
				SplashActivity.this.finish();
			}
		};
		
		// The Handler belongs to the main thread, so Initialization runs there; the empty message
		// is queued after it and starts the next screen.
		handler.postDelayed(new Runnable(){
			@Override
			public void run(){
				Initialization();
				handler.sendEmptyMessage(0);
			}
		}, 1000);
}
	
	
	
	private void releaseAssetRes(String strSrcFile, String strDestFile){
		InputStream inputStream = null;
		OutputStream outputStream = null;
		BufferedInputStream bInputStream = null;
		BufferedOutputStream bOutputStream = null;
		try{
			Log.i("splash", "src=" + strSrcFile + ", dest=" + strDestFile);
			File file = new File(strDestFile);
			// An existing destination is left as is, so an asset is never overwritten.
			if(!file.exists()){
				inputStream = mRes.getAssets().open(strSrcFile);
				bInputStream = new BufferedInputStream(inputStream);
				
				outputStream = new FileOutputStream(strDestFile);
				bOutputStream = new BufferedOutputStream(outputStream);
				
				byte btBuffer[] = new byte[1024];
				int iLen;
				// Copies in 1024-byte chunks until read returns -1; a 2,500-byte asset is written
				// as 1024, 1024 and 452 bytes.
				while((iLen=bInputStream.read(btBuffer)) != -1){
					bOutputStream.write(btBuffer, 0, iLen);
					bOutputStream.flush();
				}
			}
		}catch(IOException e){
			e.printStackTrace();
			// A partly written destination is removed so it will not count as already present.
			new File(strDestFile).delete();
		}finally{
			// Closing a buffered wrapper also closes the stream it wraps; the raw streams are
			// closed separately for the case where no wrapper was made.
			if(bInputStream != null){
				try{
					bInputStream.close();
				}
				catch(IOException e){
					e.printStackTrace();
				}
			}
			
			if(inputStream != null){
				try{
					inputStream.close();
				}
				catch(IOException e){
					e.printStackTrace();
				}
			}
			
			// Closing the buffered output flushes any bytes still held in it.
			if(bOutputStream != null){
				try{
					bOutputStream.close();
				}
				catch(IOException e){
					e.printStackTrace();
				}
			}
			
			if(outputStream != null){
				try{
					outputStream.close();
				}
				catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	// copies the bundled assets into the sub folder when it is missing or empty
	private void Initialization(){
		RingUtil.setSubFolder(getPackageName());
		// The trailing separator lets asset names be appended directly.
		String strDir = RingUtil.getSubFolder() + "/";
		Log.v("myring", "strDir = " + strDir);
	try{
		File file = new File(strDir);
		File[] filelist = file.listFiles(); 
		// listFiles returns null when the path does not exist or is not a directory, so both that
		// case and an empty folder trigger the copy.
		if(filelist == null || filelist.length == 0){
			Log.v("myring", "mkdirs strDir = " + strDir);
			file.mkdirs();
			String fsubFiles[] = mRes.getAssets().list("");
			Log.v("myring", "fsubFiles.length = " + fsubFiles.length);
			for(int iIndex=0; iIndex < fsubFiles.length; ++iIndex){
				releaseAssetRes(fsubFiles[iIndex], strDir + fsubFiles[iIndex]);
			}
		}
	}catch(Exception e){
		e.printStackTrace();
	}
	}
	
	/**
	 * Returning true for Back consumes the key so the splash is not closed by it; other keys get
	 * the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean bKeyDwn = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(thread != null){
				thread.stop();
			}
		}else
			bKeyDwn = super.onKeyDown(keyCode, event);
		return bKeyDwn;
	}
}
