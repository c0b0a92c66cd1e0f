/*
 * Downloads a URL over HttpURLConnection into the app's external downloads directory as
 * update.apk. It writes 1 KB chunks and advances the dialog's progress bar by the bytes received.
 */
package com.cynedor.app.main.profile.entity;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，并在进度条对话框里显示下载进度。
 */
public class DownLoadManager {

    /**
     * 在后台线程调用：把 url 的文件下载到本应用的下载目录，返回下载好的文件。
     */
    public static File getFileFromServer(String url, ProgressDialog pd) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The connect timeout is 5 s. getContentLength below opens the connection and returns -1
        // when the server sends no length; that value goes to the bar unchanged.
        conn.setConnectTimeout(5000);
        // 获取文件的大小
        pd.setMax(conn.getContentLength());
        // The file name is fixed, so each download overwrites the previous file.
        File file = new File(pd.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        InputStream is = conn.getInputStream();
        FileOutputStream fos;
        try {
            // If the file can't be opened, the network stream and the connection are closed before
            // the error is rethrown.
            fos = new FileOutputStream(file);
        } catch (Exception e) {
            is.close();
            conn.disconnect();
            throw e;
        }
        BufferedInputStream bis = new BufferedInputStream(is);
        byte[] buffer = new byte[1024];
        int len;
        int total = 0;
        try {
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                // total counts the bytes so far; a 3000-byte file advances the bar to 1024, 2048
                // and then 3000.
                total += len;
                // 获取当前下载量
                pd.setProgress(total);
            }
        } finally {
            // The streams and the connection are closed even when a read or write fails.
            fos.close();
            bis.close();
            conn.disconnect();
        }
        return file;
    }
}
