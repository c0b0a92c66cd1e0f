/*
 * Shows a swipeable, editable preview of a list of picked images passed in by the caller, and
 * hands the changed list back. onCreate reads the list and sets up the pager. MyPageAdapter draws
 * each item from its URL, its file path or a fallback picture. Deleting an item marks the list
 * changed. Editing saves the current image to a file and runs the image editor for request 9;
 * LoadImageTask then writes the returned path into the item and rebuilds the pages. Finishing
 * sends result 666 with the list when anything changed, and no result otherwise.
 */
package com.cynedor.app.main.discover.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.discover.editImg.FileUtils;
import com.cynedor.app.main.discover.imageUtils.ImageItem;
import com.cynedor.app.main.discover.imageUtils.PhotoView;
import com.cynedor.app.main.discover.imageUtils.ViewPagerFixed;
import com.squareup.picasso.Picasso;
import com.ta.utdid2.android.utils.StringUtils;
import com.yjing.imageeditlibrary.editimage.EditImageActivity;
import com.yjing.imageeditlibrary.utils.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PreviewPhotoActivity1 extends BaseActivity {

    private Context mContext;

    /**
     * Request code passed to EditImageActivity.start and matched again in onActivityResult.
     */
    public static final int ACTION_REQUEST_EDITIMAGE = 9;
    private Button send_bt;
    private TextView back_bt;
    private ImageView del_bt;
    private Button edit_bt;
    /**
     * Replaced in onCreate by the caller's list. Every listener, the adapter and the load task
     * read and change this one list, indexed by location.
     */
    List < ImageItem > tempSelectBitmap = new ArrayList < ImageItem > ();
    private ViewPagerFixed pager;
    private MyPageAdapter adapter;
    private Bitmap mainBitmap;
    /**
     * Index of the page on screen, kept up to date by the page listener. Delete, edit and the load
     * task all act on this index.
     */
    private int location = 0;
    private TextView tv_num_pic;
    /**
     * Set once an item is deleted or an edit returns OK; decides whether finishing sends the list
     * back.
     */
    private boolean isChage = false;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Shows the 1-based position over the current list size; page index 2 of a 4-item list
        // shows "3/4".
        public void onPageSelected(int arg0) {
            location = arg0;
            int idex = arg0 + 1;
            tv_num_pic.setText(idex + "/" + tempSelectBitmap.size());
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageScrollStateChanged(int arg0) {
        }

    };

    private Intent intent;
    private int position;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_photo);
        mContext = this;
        back_bt = (TextView) findViewById(R.id.gallery_back);
        send_bt = (Button) findViewById(R.id.send_button);
        del_bt = (ImageView) findViewById(R.id.gallery_del);
        edit_bt = (Button) findViewById(R.id.edit_button);
        tv_num_pic = (TextView) findViewById(R.id.tv_num_pic);

        back_bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // A changed list goes back under key tempSelectBitmap with code 666; an unchanged
                // one finishes without setting a result.
                if (isChage) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("tempSelectBitmap", (ArrayList < ImageItem > ) tempSelectBitmap);
                    setResult(666, intent);
                    finish();
                } else {
                    finish();
                }
            }
        });
        send_bt.setOnClickListener(new GallerySendListener());
        del_bt.setOnClickListener(new DelListener());

        intent = getIntent();
        // The position extra must be a decimal string; Integer.parseInt throws on null or
        // non-numeric text.
        position = Integer.parseInt(intent.getStringExtra("position"));
        tempSelectBitmap = intent.getParcelableArrayListExtra("mResults");

        // Runs before the pager exists, so the counter starts from location 0, e.g. "1/5"; later
        // page changes update it through the listener.
        isShowOkBt();

        pager = (ViewPagerFixed) findViewById(R.id.gallery01);
        pager.addOnPageChangeListener(pageChangeListener);
        adapter = new MyPageAdapter(tempSelectBitmap, this);
        pager.setAdapter(adapter);
        pager.setPageMargin(10);
        // Keeps one page on each side alive, so only a few decoded pictures are held at once.
        pager.setOffscreenPageLimit(1);
        // The opening page comes from the int extra ID, 0 when absent.
        int id = intent.getIntExtra("ID", 0);
        pager.setCurrentItem(id);
        edit_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An IOException while creating the output file is only logged, and the editor is
                // then not opened.
                try {
                    editImageClick();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Pages are built fresh from mImages. size is cached, so getCount only changes in the
     * constructor or setListViews.
     */
    class MyPageAdapter extends PagerAdapter {

        private List < ImageItem > mImages;
        private int size;
        private Context mContext;

        public MyPageAdapter(List < ImageItem > images, Context context) {
            mImages = images;
            mContext = context;
            size = mImages == null ? 0 : mImages.size();
        }
        /**
         * Refreshes the cached count. Delete and the load task call this before
         * notifyDataSetChanged so getCount matches the changed list.
         */
        public void setListViews(List < ImageItem > images) {
            mImages = images;
            size = mImages == null ? 0 : mImages.size();
        }

        public void update(List < ImageItem > images) {
            mImages = images;
            notifyDataSetChanged();
        }

        public int getCount() {
            return size;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
            // so a deleted or edited image is redrawn from the list.
            return POSITION_NONE;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView img = new PhotoView(mContext);
            // Source order: a non-empty URL wins, then a file path, then the no_pic drawable.
            // Edited items have their URL cleared so they take the path branch.
            if (!StringUtils.isEmpty(mImages.get(position).getUrl())) {
                Picasso.with(mContext).load(mImages.get(position).getUrl()).placeholder(R.drawable.loading_pic_bg)
                    .error(R.drawable.fail_pic).into(img);
            } else if (mImages.get(position).getImagePath() != null) {
                Bitmap bitmap = BitmapUtils.getSampledBitmap(mImages.get(position).getImagePath(), mWidth, mHeight);
                img.setImageBitmap(bitmap);
            } else {
                img.setImageResource(R.drawable.no_pic);
            }
            try {
                container.addView(img, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return img;
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the PhotoView itself as the page key, so an identity check
            // suffices.
            return arg0 == arg1;
        }

    }

    // 发送按钮的监听
    private class GallerySendListener implements View.OnClickListener {

        /**
         * Returns to the EditIssueCarInfoActivity that opened this preview, the same way as back,
         * so an edited list comes back with 666.
         */
        public void onClick(View v) {
            onBackPressed();
        }

    }

    private class DelListener implements View.OnClickListener {

        public void onClick(View v) {
            isChage = true;
            // With one item left, the list is emptied, the counter shows "0/0", and the empty list
            // goes back with 666 before finishing.
            if (tempSelectBitmap.size() == 1) {
                tempSelectBitmap.clear();
                tv_num_pic.setText(tempSelectBitmap.size() + "/" + tempSelectBitmap.size());
                Intent intent = new Intent(PreviewPhotoActivity1.this, EditIssueCarInfoActivity.class);
                intent.putParcelableArrayListExtra("tempSelectBitmap", (ArrayList < ImageItem > ) tempSelectBitmap);
                setResult(666, intent);
                finish();
            } else {
                // Old page views are removed before the list shrinks. setListViews then refreshes
                // the count before notifyDataSetChanged rebuilds the pages.
                pager.removeAllViews();
                tempSelectBitmap.remove(location);
                adapter.setListViews(tempSelectBitmap);
                // location is not moved, so the counter names the item that slid into this slot;
                // deleting index 1 of 4 shows "2/3".
                int idex = location + 1;
                tv_num_pic.setText(idex + "/" + tempSelectBitmap.size());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 编辑图片
     */
    File outputFile;
    String dcimFile;
    /**
     * Gets an input file for the current image and opens the editor on it, writing to a new file
     * from FileUtils.genEditFile. The three branches differ only in how the input file is made.
     */
    private void editImageClick() throws IOException {
        outputFile = FileUtils.genEditFile();
        // The input file name is the current millisecond count plus ".png".
        final String imageName = System.currentTimeMillis() + ".png";
        if (!StringUtils.isEmpty(tempSelectBitmap.get(location).getUrl())) {
            // Picasso's blocking get() must not run on the main thread, so the download and save
            // happen on a plain thread. A failed download or save returns without opening the
            // editor.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    try {
                        bitmap = Picasso.with(PreviewPhotoActivity1.this).load(tempSelectBitmap.get(location).getUrl()).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    dcimFile = FileUtils.saveBitmap(imageName, bitmap);
                    if (dcimFile == null) {
                        return;
                    }
                    EditImageActivity.start(PreviewPhotoActivity1.this, dcimFile, outputFile.getAbsolutePath(),
                            PreviewPhotoActivity1.ACTION_REQUEST_EDITIMAGE);
                }
            }).start();
        } else if (StringUtils.isEmpty(tempSelectBitmap.get(location).getImagePath())) {
            // An item with neither a URL nor a path is saved from its in-memory bitmap first; a
            // null saved path stops here.
            dcimFile = FileUtils.saveBitmap(imageName, tempSelectBitmap.get(location).getBitmap());
            if (dcimFile == null) {
                return;
            }
            EditImageActivity.start(PreviewPhotoActivity1.this, dcimFile, outputFile.getAbsolutePath(),
                    PreviewPhotoActivity1.ACTION_REQUEST_EDITIMAGE);
        } else {
            // A local file is passed to the editor as it is, with no copy.
            dcimFile = tempSelectBitmap.get(location).getImagePath();
            EditImageActivity.start(PreviewPhotoActivity1.this, dcimFile, outputFile.getAbsolutePath(),
                    PreviewPhotoActivity1.ACTION_REQUEST_EDITIMAGE);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 9 is handled; cancelling the editor leaves the list
        // and isChage unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PreviewPhotoActivity1.ACTION_REQUEST_EDITIMAGE:
                    isChage = true;
                    handleEditorImage(data);
                    break;
                default:
                    break;
            }
        }
    }
    private String newFilePath = "";

    /**
     * 加载编辑过的图片
     */
    private void handleEditorImage(Intent data) {
        // The path is kept in a field because LoadImageTask reads it after decoding finishes.
        newFilePath = data.getStringExtra("save_file_path");
        boolean isImageEdit = data.getBooleanExtra("image_is_edit", false);
        if (isImageEdit) {
            Toast.makeText(this, getString(R.string.save_path, newFilePath), Toast.LENGTH_LONG).show();
        } else {
            // When the editor reports no edit, the item takes the editor's input file, which also
            // exists for URL and bitmap-only items.
            newFilePath = dcimFile;
        }

        Log.d("image is edit", isImageEdit + "");

        // Decoding runs off the main thread; the list itself is only updated in onPostExecute.
        LoadImageTask loadTask = new LoadImageTask();
        loadTask.execute(new String[] {
                newFilePath
        });
    }
    private final class LoadImageTask extends AsyncTask < String, Void, Bitmap > {

        @Override
        protected Bitmap doInBackground(String...params) {
            return BitmapUtils.getSampledBitmap(params[0], mWidth, mHeight);
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        protected void onCancelled(Bitmap result) {
            super.onCancelled(result);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // The previous decoded bitmap is recycled before the new one is kept, so mainBitmap
            // holds at most one.
            if (mainBitmap != null) {
                mainBitmap.recycle();
                mainBitmap = null;
                System.gc();
            }
            mainBitmap = result;
            // location is read when decoding finishes, so the path goes into whichever item is on
            // screen then. Clearing the URL makes instantiateItem use the path for this item.
            tempSelectBitmap.get(location).setImagePath(newFilePath);
            tempSelectBitmap.get(location).setUrl("");
            pager.removeAllViews();
            adapter.setListViews(tempSelectBitmap);
            adapter.notifyDataSetChanged();
        }

    }
    /**
     * Also reached from the send button, and it matches the back button's handling.
     */
    @Override
    public void onBackPressed() {
        if (isChage) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("tempSelectBitmap", (ArrayList < ImageItem > ) tempSelectBitmap);
            setResult(666, intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * A non-empty list sets the counter from location and makes the send button pressed, clickable
     * and white. An empty list greys the button out and leaves the counter text untouched.
     */
    public void isShowOkBt() {
        if (tempSelectBitmap.size() > 0) {
            tv_num_pic.setText((location + 1) + "/" + tempSelectBitmap.size());
            send_bt.setPressed(true);
            send_bt.setClickable(true);
            send_bt.setTextColor(Color.WHITE);
        } else {
            send_bt.setPressed(false);
            send_bt.setClickable(false);
            send_bt.setTextColor(Color.parseColor("#E1E0DE"));
        }

    }
}
