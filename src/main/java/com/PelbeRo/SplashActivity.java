/*
 * Shows the splash layout, waits one second, then copies the app's top-level assets into a
 * ringtone folder obtained from RingUtil and opens MainActPage. The delayed runnable and the
 * message that follows both run through the one Handler built in onCreate, so the copy finishes
 * before the main page starts. The Back key is consumed while the splash is showing.
 */
package com.PelbeRo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.TorleBex.MainActPage;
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
	/**
	 * Set in onCreate before the delayed runnable is posted; releaseAssetRes and Initialization
	 * read assets through it.
	 */
	private Resources   mRes;	
	private Thread thread;

    private boolean bReady;
    private Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.start_splash);
        
        mRes=getResources();          
        
		// Created in onCreate with no looper given, so it uses the UI thread's looper. Any message
		// it receives, whatever its what value, starts MainActPage and then finishes this
		// activity, so Back from the main page does not return here.
		handler = new Handler() {
            public void handleMessage(Message msg) {
                Intent intent = new Intent(SplashActivity.this,
                		MainActPage.class);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
            }
		};
       
        // 初始化铃声目录，然后进入主页面
        Runnable r = new Runnable() {
            public void run() 
            {	            	
            	Initialization();       	
            	// Sent only after Initialization returns. Initialization catches its own
            	// exceptions, so a failed copy still leads on to the main page.
            	SplashActivity.this.handler.sendEmptyMessage(0);                
            }
        };
        
        // Runs the runnable on this same handler after 1000 ms; the copy therefore runs on the UI
        // thread.
        handler.postDelayed(r, 1000); // go MainActPage
    }     
    
    // 释放assets目录下的媒体文件到指定目录
    private void releaseAssetRes(String strSrcFile, String strDestFile)
	{
		Log.i("splash", "src=" + strSrcFile + ", dest=" + strDestFile);
		File file = new File(strDestFile);
		// An existing destination file is kept as is, so an asset is never copied over a file that
		// is already there; a copy that fails deletes its partial file.
		if (file.exists())
		{  
			return;
		}
		
		InputStream inputStream	= null;
		OutputStream outputStream = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try
		{
			// The source name is relative to the assets root. A failure here, or during the copy,
			// is caught below and removes the partly written destination.
			inputStream = mRes.getAssets().open(strSrcFile);
			bis = new BufferedInputStream(inputStream);
			
			outputStream = new FileOutputStream(strDestFile);
			bos = new BufferedOutputStream(outputStream);

			// The copy goes in 1024-byte chunks; for example, a 2500-byte asset reads 1024, 1024
			// and 452 bytes, and then -1 ends the loop.
			byte[] btBuffer = new byte[1024];
			int iLen = 0;
			while ((iLen = bis.read(btBuffer)) != -1)
			{
				bos.write(btBuffer, 0, iLen);
				bos.flush();
			}
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			new File(strDestFile).delete();
		} 
		finally
		{
			// Each stream is closed in its own try, so a failure closing one still lets the others
			// close.
			if (bis != null)
			{
				try
				{
					bis.close();
				} catch (IOException e)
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
			if (bos != null)
			{
				try
				{
					bos.close();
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
	    
    // 初始化：铃声目录为空时，把assets中的文件释放到该目录
	private void Initialization()
 	{
 		// The package name is handed to RingUtil before the folder path is read back from it on
 		// the next line.
 		RingUtil.setSubFolder(getPackageName());
 		
 		// The trailing slash lets each asset name be appended directly to form its destination
 		// path.
 		String strDir=RingUtil.getSubFolder()+"/";
 		Log.v("myring", "strDir = " + strDir);
 		
 		try
 		{
 			File file=new File(strDir);
 			File[] filelist=file.listFiles();
 			
 			// listFiles gives null when the path is not a readable directory, and an empty array
 			// when it holds nothing; both cases copy the assets. A folder that already has any
 			// file skips the copy entirely.
 			if (filelist == null || 0==filelist.length)
 			{
 				Log.v("myring", "mkdirs strDir = " + strDir);
 				file.mkdirs();
 				
 				String[] fsubFiles=mRes.getAssets().list("");
 				Log.v("myring", "fsubFiles.length = " + fsubFiles.length);
 		 		for (int i=0;i<fsubFiles.length;i++)
 		 		{			 			
 		 			releaseAssetRes(fsubFiles[i],strDir+fsubFiles[i]);
 		 		}
 			} 	
 		}
 		catch(Exception e)
 		{
 			e.printStackTrace();
 		}
 	}	
	
    // 监听到返回按钮点击时 
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean bRet=false;		
 			 
		// Returning true consumes Back, so the user cannot leave during the splash delay; other
		// keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
 			if (thread != null) 
 				thread.stop();
			bRet=true;
		} 
		else 
		{
			bRet=super.onKeyDown(keyCode, event);
		}
	
		return bRet;
	} 
}
