/*
 * Shows a splash layout, then after one second copies the app's bundled assets into a folder for
 * this package and opens MainActPage. The delayed runnable calls Initialization and then sends an
 * empty message to handler, whose handleMessage starts MainActPage and finishes the splash. The
 * message is sent only after Initialization returns, so the copy is finished before the switch.
 * Copying happens only when the folder is missing or empty, and any single file that already
 * exists is skipped.
 */
package com.Zaldanex;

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
    private boolean bReady;
    private Handler handler;
    private Thread thread;
    private Resources mRes;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.start_splash);

        mRes = getResources();
        // Any message, whatever its what value, triggers the switch to MainActPage.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, MainActPage.class);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
            }
        };

        // Both this runnable and the message it sends run on the main thread, so the splash stays
        // on screen while the copy runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Initialization();
                handler.sendEmptyMessage(0);
            }
        }, 1000);

    }

    /**
     * Copies one asset to a file path in 1024-byte chunks; an existing destination is left
     * untouched, so files already there are never overwritten.
     */
    private void releaseAssetRes(String strSrcFile, String strDestFile) {
        Log.i("splash", "src=" + strSrcFile + ", dest=" + strDestFile);

        File file = new File(strDestFile);
        if (!file.exists()) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            BufferedInputStream bufferedInput = null;
            BufferedOutputStream bufferedOutput = null;
            try {
                inputStream = mRes.getAssets().open(strSrcFile);
                bufferedInput = new BufferedInputStream(inputStream);
                outputStream = new FileOutputStream(strDestFile);
                bufferedOutput = new BufferedOutputStream(outputStream);

                byte[] buffer = new byte[1024];
                int iLen = 0;
                while (true) {
                    iLen = bufferedInput.read(buffer);
                    if (iLen == -1) {
                        break;
                    }
                    bufferedOutput.write(buffer, 0, iLen);
                    // Each chunk is flushed as soon as it is written, so the output is pushed
                    // through on every read rather than only when the buffer fills.
                    bufferedOutput.flush();
                }

            } catch (IOException ex) {
                ex.printStackTrace();
                // Removes whatever was written before the failure, so no truncated copy stays at
                // the destination.
                new File(strDestFile).delete();
            } finally {
                // Each stream is closed in its own try, so a failure closing one does not stop the
                // others from being closed.
                if (null != bufferedInput) {
                    try {
                        bufferedInput.close();
                    } catch (IOException ex2) {
                        ex2.printStackTrace();
                    }
                }
                if (null != inputStream) {
                    try {
                        inputStream.close();
                    } catch (IOException ex2) {
                        ex2.printStackTrace();
                    }
                }
                if (null != bufferedOutput) {
                    try {
                        bufferedOutput.close();
                    } catch (IOException ex2) {
                        ex2.printStackTrace();
                    }
                }
                if (null != outputStream) {
                    try {
                        outputStream.close();
                    } catch (IOException ex2) {
                        ex2.printStackTrace();
                    }
                }
            }
        }
    }

    private void Initialization() {
        // The target folder is read back from RingUtil after being set from the package name; a
        // slash is added so that asset names can be appended directly.
        RingUtil.setSubFolder(getPackageName());
        String strDir = RingUtil.getSubFolder();
        strDir += "/";

        Log.v("myring", "strDir = " + strDir);
        try {
            File file = new File(strDir);
            // listFiles returns null when the path is missing or is not a directory, so both null
            // and zero length are taken to mean nothing has been copied yet.
            File[] filelist = file.listFiles();

            // 目录不存在或为空时，创建目录并释放assets中的文件
            if (filelist == null || filelist.length == 0) {
                Log.v("myring", "mkdirs strDir = " + strDir);

                file.mkdirs();

                // list("") names the entries at the root of the assets, and each one is copied
                // under the same name into strDir.
                String[] fsubFiles = mRes.getAssets().list("");

                Log.v("myring", "fsubFiles.length = " + fsubFiles.length);
                for (int iIndex = 0; iIndex < fsubFiles.length; iIndex++) {
                    releaseAssetRes(fsubFiles[iIndex], strDir + fsubFiles[iIndex]);
                }
            }

        } catch (Exception e) {
            // A failure here is only logged, and the runnable still sends the message, so the
            // splash moves on to MainActPage anyway.
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so it cannot close the splash before the switch.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (thread != null) {
                thread.stop();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
