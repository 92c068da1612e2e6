/*
 * Shows a splash layout, then after a one-second delay copies the app's top-level asset files into
 * a folder that RingUtil names from the package name, and opens MainActPage. The delayed runnable
 * and the Handler's message both run on the thread that created the Handler, so copying finishes
 * before the message that launches the next screen is sent. finish() then takes the splash off the
 * back stack. Copying is skipped when the folder already holds files, and each file is skipped
 * when it already exists.
 */
package com.TorleBex;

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
	private boolean bReady;
	private Thread thread ;
	private Resources mRes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_splash);
		
		mRes = getResources();
				
		// Any message, whatever its what value, starts MainActPage and closes this activity.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				
				Intent intent = new Intent(SplashActivity.this,MainActPage.class);
				startActivity(intent);
				SplashActivity.this.finish();
			};
		};
	
		// Runs once, 1000 ms after onCreate; the empty message is sent only after Initialization
		// returns.
		handler.postDelayed(new Runnable() {
			public void run() {
				Initialization();
				handler.sendEmptyMessage(0);
			}
		}, 1000);	
	}
	/**
	 * Copies one asset to a file path in 1024-byte chunks; a failed copy deletes the destination,
	 * so a later call tries again instead of keeping a truncated file.
	 */
	private void releaseAssetRes( String strSrcFile, String strDestFile )
	{
		Log.i("splash", "src=" + strSrcFile + ", dest=" + strDestFile);
		File file = new File( strDestFile );
		// Already released earlier, keep the existing copy
		if ( file.exists() )
			return;
		
		InputStream is = null;
        OutputStream os = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            is = mRes.getAssets().open(strSrcFile);
            bis = new BufferedInputStream(is);
            
            os = new FileOutputStream(strDestFile);
            bos = new BufferedOutputStream(os);
             
            byte[] buffer = new byte[1024];
            int iLen = -1;
            
            while((iLen = bis.read(buffer)) !=-1) {
            	bos.write(buffer, 0, iLen);
            	bos.flush();
            }	           
        }catch (IOException e) {
	 	  e.printStackTrace();
	 	  new File(strDestFile).delete();
		}finally{
            // Buffered wrappers are closed before the streams they wrap, each with its own catch
            // so one failed close does not stop the others.
            if(bis != null){
              try {
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
            }
            if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
            if(bos != null){
				try {
	              bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
            if(os != null){
				try {
	              os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
		}
	}
	private void Initialization( ) 
	{ 
		RingUtil.setSubFolder(getPackageName());
		String strDir = RingUtil.getSubFolder() + "/";
		Log.v("myring", "strDir = " + strDir );
		try 
		{
			File file = new File(strDir);
			File[] filelist = file.listFiles(); 
			// Copying happens only when the folder is missing (listFiles gives null) or empty; a
			// folder holding any file is left untouched.
			if ( filelist == null || filelist.length == 0 )
			{
				Log.v("myring", "mkdirs strDir = " + strDir );
				file.mkdirs();
				
				// Lists the entries at the asset root; each name is reused as the file name, so
				// asset "a.mp3" is copied to strDir + "a.mp3".
				String[] fsubFiles = mRes.getAssets().list("");
				
				Log.v("myring", "fsubFiles.length = " + fsubFiles.length );
				for ( int iIndex = 0; iIndex < fsubFiles.length; ++iIndex )
				{
					 releaseAssetRes( fsubFiles[iIndex], strDir + fsubFiles[iIndex] );
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Back is consumed by returning true, so it does not close the splash; every other key gets
	 * the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(thread != null)
				thread.stop();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
		
	}
}
