package com.yjing.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands in for yjing imageeditlibrary's EditImageActivity (the library can't be had here). The
 * editor itself is not rebuilt: this screen saves the picked image unchanged to the output path
 * and closes at once with RESULT_OK, "save_file_path" (the output path) and "image_is_edit" true,
 * as the editor answers after a save. If the image can't be copied it closes with
 * RESULT_CANCELED.
 */
public class EditImageActivity extends Activity {

    private static final String FILE_PATH = "file_path";
    private static final String EXTRA_OUTPUT = "extra_output";

    public static void start(Activity context, String editImagePath, String outputPath, int requestCode) {
        Intent intent = new Intent(context, EditImageActivity.class);
        intent.putExtra(FILE_PATH, editImagePath);
        intent.putExtra(EXTRA_OUTPUT, outputPath);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String in = getIntent().getStringExtra(FILE_PATH);
        String out = getIntent().getStringExtra(EXTRA_OUTPUT);
        try {
            copy(in, out);
            Intent data = new Intent();
            data.putExtra("save_file_path", out);
            data.putExtra("image_is_edit", true);
            setResult(RESULT_OK, data);
        } catch (IOException | RuntimeException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static void copy(String from, String to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
