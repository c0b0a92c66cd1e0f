/*
 * Grid picker over the device's MediaStore images, with an optional camera cell first. onCreate
 * reads the extras, sets up the title bar and grid, then loads image paths in a background task
 * once read permission is granted, asking for the permission first if needed. A tap either
 * launches the camera or toggles a path in selectList. Single mode returns on the first tap; multi
 * mode returns when the title-bar commit is pressed. A camera shot is written into a MediaStore
 * row created beforehand and returned at once, and the row is deleted if no file arrives.
 */
package com.cynedor.app.main.discover.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.utils.TitlebarUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从手机相册(MediaStore)选择图片，可选拍照。
 * 传入：is_show_camera 是否显示拍照格，select_mode 0单选/1多选，max_num 图片总数上限，total_num 已选张数。
 * 返回：RESULT_OK，picker_result 为所选图片的文件路径(ArrayList<String>)。
 */
public class PhotoPickerActivity extends BaseActivity {

    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_PERMISSION = 101;
    /**
     * Any select_mode other than 0 is treated as multi-select.
     */
    private static final int MODE_SINGLE = 0;

    private boolean isShowCamera;
    private int selectMode;
    /**
     * maxNum caps the whole batch, including the totalNum photos chosen before this screen opened.
     */
    private int maxNum;
    private int totalNum;

    private TextView tvCommit;
    private PhotoAdapter adapter;
    /** 相册中的全部图片路径，按添加时间倒序 */
    private List<String> photoList = new ArrayList<>();
    /** 本次选中的图片路径 */
    private ArrayList<String> selectList = new ArrayList<>();
    /** 拍照时写入的媒体库条目 */
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        isShowCamera = getIntent().getBooleanExtra("is_show_camera", false);
        selectMode = getIntent().getIntExtra("select_mode", MODE_SINGLE);
        maxNum = getIntent().getIntExtra("max_num", 9);
        totalNum = getIntent().getIntExtra("total_num", 0);

        TitlebarUtil.setTitle(this, R.string.photo_picker_title);
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvCommit = (TextView) findViewById(R.id.titlebar_tv_right_first);
        // Only multi mode shows and wires the commit button. Single mode returns before
        // updateCommit in selectPhoto, so updateCommit is only reached in multi mode.
        if (selectMode != MODE_SINGLE) {
            tvCommit.setVisibility(View.VISIBLE);
            tvCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnResult();
                }
            });
            updateCommit();
        }

        GridView gridView = (GridView) findViewById(R.id.gv_photos);
        adapter = new PhotoAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the camera cell shown, position 0 is the camera and photos shift by one,
                // which getItem undoes.
                if (isShowCamera && position == 0) {
                    openCamera();
                } else {
                    selectPhoto(adapter.getItem(position));
                }
            }
        });

        // Until the load finishes photoList is empty, so the grid shows at most the camera cell.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            new LoadPhotoTask().execute();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // A denial only shows a toast; the grid stays without photos and the request is not
            // repeated.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new LoadPhotoTask().execute();
            } else {
                Toast.makeText(this, R.string.photo_picker_no_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 还能再选几张
     */
    private int canSelectNum() {
        // Example: max 9, with 3 chosen earlier and 4 ticked here, leaves 2; zero or less blocks
        // further picks and the camera.
        return maxNum - totalNum - selectList.size();
    }

    private void selectPhoto(String path) {
        // Single mode returns at once with just this path.
        if (selectMode == MODE_SINGLE) {
            selectList.add(path);
            returnResult();
            return;
        }
        // The contains check comes before the limit check, so a tap on a ticked photo always
        // unticks it, even at the limit.
        if (selectList.contains(path)) {
            selectList.remove(path);
        } else if (canSelectNum() > 0) {
            selectList.add(path);
        } else {
            Toast.makeText(this, getString(R.string.photo_picker_max, maxNum), Toast.LENGTH_SHORT).show();
            // Returns without redrawing, since nothing changed.
            return;
        }
        updateCommit();
        adapter.notifyDataSetChanged();
    }

    private void updateCommit() {
        // Shows the running total against the cap; for example, 3 earlier plus 2 here with max 9
        // gives 5 and 9 as the format arguments.
        tvCommit.setText(getString(R.string.photo_picker_commit, totalNum + selectList.size(), maxNum));
    }

    private void returnResult() {
        Intent intent = new Intent();
        // Sends the whole list; in multi mode it is empty if commit is pressed with nothing
        // ticked.
        intent.putStringArrayListExtra("picker_result", selectList);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 拍照：先在媒体库建一条图片记录，相机把照片写进去
     */
    private void openCamera() {
        // The shot is returned as an extra pick, so it also needs a free slot.
        if (canSelectNum() <= 0) {
            Toast.makeText(this, getString(R.string.photo_picker_max, maxNum), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No app can handle the capture intent, so no row is inserted.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.photo_picker_no_camera, Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The empty row gives the camera an output Uri; onActivityResult deletes it again if no
        // photo arrives.
        cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (cameraUri == null) {
            Toast.makeText(this, R.string.photo_picker_no_camera, Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests. cameraUri is held only in memory, so when it is null there is no
        // row to read or delete.
        if (requestCode != REQUEST_CAMERA || cameraUri == null) {
            return;
        }
        String path = null;
        if (resultCode == RESULT_OK) {
            // Reads back the file path MediaStore assigned to the inserted row.
            Cursor cursor = getContentResolver().query(cameraUri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        // A cancelled capture leaves a missing or empty file; File.length() returns 0 for a
        // missing file, so both cases delete the placeholder row.
        if (path != null && new File(path).length() > 0) {
            // 拍好的照片直接作为选中结果返回
            selectList.add(path);
            returnResult();
        } else {
            getContentResolver().delete(cameraUri, null, null);
        }
        // Cleared so a later result cannot reuse or delete the same row.
        cameraUri = null;
    }

    /**
     * 读取媒体库中的全部图片路径
     */
    private class LoadPhotoTask extends AsyncTask<Void, Void, List<String>> {

        @Override
        protected List<String> doInBackground(Void... params) {
            List<String> list = new ArrayList<>();
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null && new File(path).exists()) {
                        list.add(path);
                    }
                }
                cursor.close();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<String> list) {
            // The list is swapped on the main thread before notifying, so the adapter never sees a
            // half-built list.
            photoList = list;
            adapter.notifyDataSetChanged();
        }
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell when the camera is shown.
            return photoList.size() + (isShowCamera ? 1 : 0);
        }

        @Override
        public String getItem(int position) {
            // Maps a grid position to a photo index; for example, with the camera on, position 1
            // is photoList index 0. It must not be called for the camera cell.
            return photoList.get(isShowCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_photo_picker, parent, false);
                // 每格为正方形，一行三格
                convertView.setLayoutParams(new AbsListView.LayoutParams(mWidth / 3, mWidth / 3));
            }
            // Cells are reused for both the camera role and the photo role, so each branch resets
            // the visibility of the views it uses.
            TextView tvCamera = (TextView) convertView.findViewById(R.id.tv_picker_camera);
            ImageView ivPhoto = (ImageView) convertView.findViewById(R.id.iv_picker_photo);
            ImageView ivCheck = (ImageView) convertView.findViewById(R.id.iv_picker_check);
            if (isShowCamera && position == 0) {
                tvCamera.setVisibility(View.VISIBLE);
                ivPhoto.setVisibility(View.GONE);
                ivCheck.setVisibility(View.GONE);
                return convertView;
            }
            tvCamera.setVisibility(View.GONE);
            ivPhoto.setVisibility(View.VISIBLE);
            String path = getItem(position);
            // Loaded at cell size and center-cropped to fill the square.
            Picasso.with(PhotoPickerActivity.this).load(new File(path)).resize(mWidth / 3, mWidth / 3)
                    .centerCrop().placeholder(R.drawable.loading_pic_bg).error(R.drawable.fail_pic).into(ivPhoto);
            if (selectMode == MODE_SINGLE) {
                ivCheck.setVisibility(View.GONE);
            } else {
                ivCheck.setVisibility(View.VISIBLE);
                // The tick is recomputed from selectList on each bind, so notifyDataSetChanged
                // after a toggle redraws it.
                ivCheck.setImageResource(selectList.contains(path) ? R.drawable.blue_select : R.drawable.checkbox_normal);
            }
            return convertView;
        }
    }
}
