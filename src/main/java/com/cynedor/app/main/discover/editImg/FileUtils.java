/*
 * Places image-editing files in an edit folder under the public DCIM directory, creating the
 * folder on each access. genEditFile only names a new timestamped file, while saveBitmap writes a
 * bitmap there as PNG.
 */
package com.cynedor.app.main.discover.editImg;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 编辑图片用到的文件：编辑前的原图和编辑后的结果都放在相册目录下。
 */
public class FileUtils {

    private static File getDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "edit");
        // If the folder cannot be made, the later FileOutputStream throws and saveBitmap returns
        // null.
        dir.mkdirs();
        return dir;
    }

    /**
     * 编辑结果要写入的新文件。
     */
    public static File genEditFile() {
        return new File(getDir(), "edit_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * 把图片存成 PNG，返回文件路径；保存失败返回 null。
     */
    public static String saveBitmap(String fileName, Bitmap bitmap) {
        File file = new File(getDir(), fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect; a false result means the
            // bitmap could not be written.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            if (!ok) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
