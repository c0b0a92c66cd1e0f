/*
 * Shows the signed-in user's profile and lets the user edit it: avatar, nickname, gender, role,
 * WeChat, password, phone number and invite code, plus logging out. Each resume calls getUserInfo,
 * which fetches the profile from the server and fills the rows through updateHeader and
 * updateView. A new avatar goes through camera or album, then the crop screen, then saveBitmap
 * writes a PNG and run uploads it with OkHttp. The OkHttp callbacks pass the result to the
 * main-thread handler, which stores the new avatar URLs in the local LitePal UserEntity table and
 * reloads the avatar. Logging out clears preferences, app state, the WebView cache and three local
 * tables, then finishes with result 17.
 */
package com.cynedor.app.main.profile;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.App;
import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.MainActivity;
import com.cynedor.app.main.profile.activity.MyRoleSettingActivity;
import com.cynedor.app.main.profile.activity.SetWechatActivity;
import com.cynedor.app.main.profile.entity.ActivityEntity;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;
import com.cynedor.app.main.profile.entity.UserDataEntity;
import com.cynedor.app.main.report.entity.ReportEntity;
import com.cynedor.app.main.report.entity.UserEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.Util;
import com.cynedor.app.view.dialog.LoginDialog;
import com.cynedor.app.view.dialog.MaterialDialog;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Every clickable row and both avatar-source buttons use this activity as their listener, and
 * onClick tells them apart by view id.
 */
public class PersonalDataActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "PersonalAddDataActivity";
    private CircleImageView civ_avatar;

    private View contentView;
    private TextView tv_alter_from_camera, tv_alter_from_album;
    /**
     * Created on the first avatar tap by showAlterAvatrDialog and reused after that, so it always
     * shows the same inflated contentView.
     */
    private MaterialDialog   materialDialog_avatar;
    private RelativeLayout profile_img;
    private ImageView  user_img;
    private TextView user_role;
    private Intent intent;

    private LinearLayout user_nickname, linear_my_role, user_gender, linear_user_wechat, user_password, user_tel, invite_code;
    private TextView log_out, nickname, gender, number_phone, user_wechat;
    private LoginDialog loginDialog;
    private Uri uri_photo;
    private Gson gson;
    private UserDataEntity userDataEntity;
    private Context context;

    /**
     * Set by takePhoto just before the camera starts and read again in onActivityResult case 5,
     * because the camera writes the photo to this URI instead of returning it.
     */
    private Uri imgUri;
    private String  nameStr,  phoneStr, emailStr;
    /**
     * One client per activity is shared by all avatar uploads made from run.
     */
    private OkHttpClient client = new OkHttpClient();
    /**
     * Built in onCreate on the main thread, so messages sent from OkHttp's background callbacks
     * are handled on the UI thread, where the toasts and LitePal updates happen.
     */
    private Handler handler;
    /**
     * Holds a strong reference to the current Picasso target, because Picasso only keeps a weak
     * reference to a Target and could otherwise drop it before the bitmap arrives.
     */
    private Target avatarTarget;
    /**
     * Values used in Message.what between the upload callbacks and the handler.
     */
    private final int success = 1, fail = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_add_personal_data);

        // init must run before the handler and views are used, because it sets gson and context,
        // which handleMessage and the Picasso calls depend on.
        init();
        initHandler();
        initView();
        initTitlebar();
        // Any "add_userinfo_success" broadcast closes this screen; the receiver is removed in
        // onDestroy.
        registerReceiver(mBroadcastReceiver, new IntentFilter("add_userinfo_success"));


    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so edits made in the child screens show up when the user returns
        // here.
        getUserInfo();
        // The WeChat id is read from preferences, not from the server profile; a null value leaves
        // the current text unchanged.
        if(SharedPreferencesUtil.getWechat(PersonalDataActivity.this)!=null){
            user_wechat.setText(SharedPreferencesUtil.getWechat(PersonalDataActivity.this));
        }

    }

    private void initHandler(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Upload success: msg.obj holds the raw response body string sent by run.
                if(msg.what==success){
                    ProgressUtil.closeWaittingDialog();
                    if(msg.obj!=null){
                        String response = (String)msg.obj;
                        try {
                            ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(new JSONObject(response));
                            if(apiResultModel.isSuccess()){
                                // updateAll with no conditions writes both avatar URLs into every
                                // UserEntity row, and loadAvatar then reads the first row back.
                                UserEntity userEntity = gson.fromJson(apiResultModel.getDataString(), UserEntity.class);
                                //update avatar
                                ContentValues values = new ContentValues();
                                values.put("avatar_url", userEntity.getAvatar_url());
                                values.put("avatar_thumb_url", userEntity.getAvatar_thumb_url());
                                DataSupport.updateAll(UserEntity.class, values);

                                loadAvatar();
                                Toast.makeText(context, R.string.msg_upload_success, Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(context,apiResultModel.getMsg(),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else if(msg.what==fail){
                    ProgressUtil.closeWaittingDialog();
                    Toast.makeText(context,R.string.msg_upload_fail,Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in onCreate only lets this action through, and the check
            // repeats that condition.
            if (intent.getAction().equals("add_userinfo_success")) {
                finish();
            }
        }
    };

    /**
     * Shows the thumbnail URL stored in the first local UserEntity row; nothing happens if the row
     * is missing or the URL is empty.
     */
    private void loadAvatar(){
        if(DataSupport.findFirst(UserEntity.class) != null && Util.isStringNotNull(DataSupport.findFirst(UserEntity.class).getAvatar_thumb_url())){
            String avatar_url = DataSupport.findFirst(UserEntity.class).getAvatar_thumb_url();
            if(Util.isStringNotNull(avatar_url)){
                // Both cache policies skip stored copies, so a changed avatar served at the same
                // URL is fetched again; the image is resized to 100x100 before display.
                Picasso.with(context).load(avatar_url).resize(100,100).memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE).into(avatarTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        civ_avatar.setImageBitmap(bitmap);
                    }
                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
            }
        }
    }
    /**
     * Same loading as loadAvatar, but the URL comes straight from the getUserInfo response instead
     * of the local table.
     */
    private void updateHeader(String avatar_url) {
        if(Util.isStringNotNull(avatar_url)){
            Picasso.with(context).load(avatar_url).resize(100,100).
                    memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE).into(avatarTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    civ_avatar.setImageBitmap(bitmap);
                }
                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        }
    }

    private void init() {
        gson = new Gson();
        // The application context is used for toasts and Picasso, so they do not hold on to this
        // activity.
        context = getApplication();
        uri_photo = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "cynedor_temp_photo1.jpg"));
        loginDialog = new LoginDialog(this);
    }

    private void initView() {

        // The avatar-source layout is inflated without a parent and later becomes the content of
        // materialDialog_avatar.
        contentView = LayoutInflater.from(this).inflate(R.layout.alert_avatar_layout, null);
        tv_alter_from_camera = (TextView) contentView.findViewById(R.id.alter_avatar_layout_tv_camera);
        tv_alter_from_album = (TextView) contentView.findViewById(R.id.alter_avatar_layout_tv_album);

        civ_avatar = (CircleImageView) findViewById(R.id.fragment_profile_civ_avatar);
        profile_img=(RelativeLayout)findViewById(R.id.fragment_profile_img);
        user_nickname = (LinearLayout) findViewById(R.id.linear_user_nickname);
        user_gender = (LinearLayout) findViewById(R.id.linear_user_gender);
        linear_user_wechat=(LinearLayout)findViewById(R.id.linear_user_wechat);
        user_password = (LinearLayout) findViewById(R.id.user_password);
        user_tel = (LinearLayout) findViewById(R.id.user_tel);
        invite_code = (LinearLayout) findViewById(R.id.user_invite_code);
        log_out = (TextView) findViewById(R.id.log_out);
        nickname = (TextView) findViewById(R.id.user_nickname);
        gender = (TextView) findViewById(R.id.user_gender);
        number_phone = (TextView) findViewById(R.id.number_phone);
        user_wechat=(TextView)findViewById(R.id.user_wechat);
        linear_my_role=(LinearLayout)findViewById(R.id.linear_my_role);
        user_role=(TextView)findViewById(R.id.user_role);
        // Every row below routes its clicks to onClick.
        linear_my_role.setOnClickListener(this);

        tv_alter_from_camera.setOnClickListener(this);
        tv_alter_from_album.setOnClickListener(this);
        profile_img.setOnClickListener(this);
        user_nickname.setOnClickListener(this);
        user_gender.setOnClickListener(this);
        linear_user_wechat.setOnClickListener(this);
        user_password.setOnClickListener(this);
        user_tel.setOnClickListener(this);
        invite_code.setOnClickListener(this);
        log_out.setOnClickListener(this);
        // Fills the WeChat row at once, before onResume runs the same check again.
        if(SharedPreferencesUtil.getWechat(PersonalDataActivity.this)!=null){
            user_wechat.setText(SharedPreferencesUtil.getWechat(PersonalDataActivity.this));
        }

    }

    private void initTitlebar() {
        TitlebarUtil.setTitle(this, "个人资料");
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Role type from the last getUserInfo response, passed to the role screen; it stays 0 until a
     * profile has loaded.
     */
    private int my_role=0;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.log_out:
                showDialog();
                break;
            case R.id.fragment_profile_img:
                showAlterAvatrDialog();
                break;
            case R.id.linear_user_nickname:
                intent = new Intent(this, PersonalNicknameActivity.class);
                // Request code 1 is shared with the invite-code screen, and onActivityResult does
                // nothing for it.
                startActivityForResult(intent, 1);
                break;
            case R.id.linear_user_gender:
                intent = new Intent(this, SetSexActivity.class);
                startActivity(intent);
                break;
            case R.id.linear_my_role:
                intent = new Intent(this, MyRoleSettingActivity.class);
                intent.putExtra("my_role",my_role);
                // Sends the current role so the role screen can start from it; request code 413 is
                // not handled in onActivityResult, and the change shows up through the refresh in
                // onResume.
                startActivityForResult(intent, 413);
                break;
            case R.id.linear_user_wechat:
                intent = new Intent(this, SetWechatActivity.class);
                startActivity(intent);
                break;
            case R.id.user_password:
                intent = new Intent(this, VerifyTelephoneActivity.class);
                // The same verification screen serves two flows, chosen by the "type" extra: 11
                // for the password row here and 10 for the phone row.
                intent.putExtra("type", 11);
                startActivity(intent);
                break;
            case R.id.user_tel:
                intent = new Intent(this, VerifyTelephoneActivity.class);
                intent.putExtra("type", 10);
                startActivity(intent);
                break;
            case R.id.user_invite_code:
                intent = new Intent(this, InviteCodeActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.alter_avatar_layout_tv_camera:
                // The source dialog is dismissed after the picker intent is launched.
                takePhoto();
                materialDialog_avatar.dismiss();
                break;
            case R.id.alter_avatar_layout_tv_album:
                choosePhotoFromAlbum();
                materialDialog_avatar.dismiss();
                break;
            default:
                break;
        }
    }

    private void showDialog() {
        // The version argument of both callbacks is ignored; confirming closes the dialog and then
        // logs out.
        loginDialog.setData(new UpdateDialogOperate() {
            @Override
            public void executeCancel(String version) {
                if (loginDialog != null) {
                    loginDialog.dismiss();
                }
            }

            @Override
            public void executeCommit(String version) {
                loginDialog.dismiss();
                logout();
            }
        });
        loginDialog.show();
    }

    private void logout() {
        ProgressUtil.showWaittingDialog(PersonalDataActivity.this);
        // The server logout runs asynchronously, while the local data below is cleared right away
        // without waiting for its response.
        WebServiceUtils.getInstance().logout(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ProgressUtil.closeWaittingDialog();
                    URLTools.getCommonApiResult(response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
            }
        });

        //clean data
        SharedPreferencesUtil.cleanSP(this);
        // Clears in-memory app state after the saved preferences.
        App.getInstance().clean();
        //清除本地缓存
        WebView webView = new WebView(context);
        // A throwaway WebView is created only to call clearCache(true), which also removes
        // disk-cached files.
        webView.clearCache(true);
        // Local activity, user and report tables are emptied, so loadAvatar finds no UserEntity
        // row afterwards.
        DataSupport.deleteAll(ActivityEntity.class);
        DataSupport.deleteAll(UserEntity.class);
        DataSupport.deleteAll(ReportEntity.class);
        // Result code 17 tells the calling screen that the user logged out.
        setResult(17);

        finish();
    }

    /**
     * Only runs when a username is stored and the user id is non-zero; otherwise the rows keep
     * what they already show.
     */
    private void getUserInfo() {
        if (SharedPreferencesUtil.getUserName(PersonalDataActivity.this) != null && SharedPreferencesUtil.getMyUserId(PersonalDataActivity.this)!=0) {
            WebServiceUtils.getInstance().getUserInfo(SharedPreferencesUtil.getUserName(this),SharedPreferencesUtil.getMyUserId(PersonalDataActivity.this), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Closes any waiting dialog before parsing, even though this request does not
                    // open one itself.
                    ProgressUtil.closeWaittingDialog();
                    if (response != null) {
                        ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                        if (apiResultModel.isSuccess()) {
                            userDataEntity = gson.fromJson(apiResultModel.getDataString(), UserDataEntity.class);
                            LogUtils.d(TAG, "userDataEntity" + userDataEntity);

                            // The header is updated before the text rows, using the thumbnail URL
                            // from this response.
                            updateHeader(userDataEntity.getAvatar_thumb_url());
                            updateView(userDataEntity);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // A toast appears only when the failure carries a JSON error body; other
                    // failures are silent.
                    if (errorResponse != null) {
                        LogUtils.v(TAG, "fail" + errorResponse.toString());
                        ProgressUtil.closeWaittingDialog();
                        Toast.makeText(context, R.string.msg_load_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void choosePhotoFromAlbum() {
        // Request code 6; resolveActivity keeps the app from crashing on devices with no app that
        // can pick images.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 6);
        }
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A millisecond timestamp gives each capture its own file, for example
        // avatar_1700000000000.png.
        imgUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                "avatar_" + String.valueOf(System.currentTimeMillis()) + ".png"));
        //指定照片保存路径（SD卡）
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Request code 5; the photo itself arrives through imgUri, not through the result
            // intent.
            startActivityForResult(intent, 5);
        }
    }

    private void updateView(UserDataEntity userDataEntity) {
        // Empty or null fields leave the row's existing text in place rather than blanking it.
        if (!TextUtils.isEmpty(userDataEntity.getName())) {
            nickname.setText(userDataEntity.getName());
        }
        if (!TextUtils.isEmpty(userDataEntity.getSex())) {
            gender.setText(userDataEntity.getSex());
        }
        if (!TextUtils.isEmpty(userDataEntity.getPhone())) {
            number_phone.setText(userDataEntity.getPhone());
        }
        my_role=userDataEntity.getRole_type();
        // Role 0 shows 个人 and any other value shows 车商.
        if(userDataEntity.getRole_type()==0){
            user_role.setText("个人");
        }else {
            user_role.setText("车商");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG, "requestCode=" + requestCode + "resultCode=" + resultCode);
        // Request codes 5 and 6 start cropping, 7 saves and uploads the crop, and 20 with result
        // 21 switches the main tab.
        switch (requestCode) {
            case 5:
                if (resultCode == RESULT_OK) {
                    cropPhoto(imgUri);
                }
                break;
            case 6:
                if (resultCode == RESULT_OK) {
                    // The album picker returns the chosen image as a content URI in the result
                    // data.
                    Uri uri = data.getData();
                    cropPhoto(uri);
                }
                break;
            case 7://裁剪回调
                Log.v(TAG, uri_photo.toString());
                // The crop case checks for returned data rather than for resultCode.
                if (data != null) {
                    setCropImg(data);
                }
                break;
            case 20:
                if (resultCode == 21) {
                    ((MainActivity)context).changeTab(2);
                }
                break;
            default:
                break;

        }
    }

    private void updateLogoutStatusView() {
        civ_avatar.setImageResource(R.drawable.avatar);
        ((MainActivity)context).updateLogoutStatusView();
    }

    private void showAlterAvatrDialog() {
        // The dialog is built once, and outside touches dismiss it.
        if (materialDialog_avatar == null) {
            materialDialog_avatar = new MaterialDialog(this);
            materialDialog_avatar.setContentView(contentView);
            materialDialog_avatar.setCanceledOnTouchOutside(true);
        }
        materialDialog_avatar.show();
    }

    /**
     * Asks the system crop activity for a 1:1, 300x300 image returned as a bitmap in the result
     * extras (return-data), using request code 7.
     */
    private void cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 7);
    }

    private void setCropImg(Intent picdata) {
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {
            // With return-data set, the cropped bitmap comes back under the "data" extra; a
            // missing bundle means nothing is saved or uploaded.
            Bitmap mBitmap = bundle.getParcelable("data");
            //头像裁剪完成
            saveBitmap(Environment.getExternalStorageDirectory() + "/crop_" + System.currentTimeMillis() + ".png", mBitmap);
        }
    }

    /**
     * 保存裁剪之后的图片数据
     */

    public void saveBitmap(String fileName, Bitmap mBitmap) {
        // Writes the bitmap as PNG to a timestamped file in external storage, then uploads it from
        // the finally block; PNG ignores the quality value of 100.
        File f = new File(fileName);
        FileOutputStream fOut = null;
        try {
            f.createNewFile();
            fOut = new FileOutputStream(f);
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Deleting the half-written file makes the exists check in uploadAvatar skip the
            // upload after a write error.
            f.delete();
        } finally {
            try {
                if (fOut != null) {
                    fOut.close();
                }
                // The upload shares a try block with close, so an IOException from close skips the
                // upload.
                uploadAvatar(f);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void uploadAvatar(File f) {
        // Shows the waiting dialog that the handler or the OkHttp success callback closes later.
        if (f.exists()) {
            ProgressUtil.showWaittingDialog(PersonalDataActivity.this);
            System.out.println("file exists");
            try {
                run(f);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds a multipart POST with the PNG and sends it asynchronously; the outcome reaches
     * handler only through sendMsg.
     */
    public void run(File f) throws Exception {
        final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
        final File file = f;
        // Authorization value in the form "Token token=<access token>,phone=<username>", both read
        // from App.
        String token = "Token token=" + App.getInstance().getAccessToken() + ",phone=" + App.getInstance().getUsername();
        // The form field is "avatar"; the server-side file name gets a timestamp, such as
        // cynedor1700000000000.png.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("avatar", "cynedor" + System.currentTimeMillis() + ".png", RequestBody.create(MEDIA_TYPE_PNG, file))
                .build();

        Request request = new Request.Builder()
                .url(URLTools.URL_Avatar)
                .addHeader("Authorization", token)
                .addHeader("Content-Type", "multipart/form-data; charset=UTF-8")
                .addHeader("ACCEPT", "application/json")
                .post(requestBody)
                .build();

        // enqueue returns at once, and its callbacks run on OkHttp worker threads, not the UI
        // thread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.v(TAG, "failll");
                sendMsg(handler, fail, 0);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status closes the body and reports failure to the handler before the
                // IOException is thrown.
                if (!response.isSuccessful()) {
                    response.body().close();
                    sendMsg(handler, fail, 0);
                    throw new IOException("Unexpected code " + response);
                } else {
                    ProgressUtil.closeWaittingDialog();
                    LogUtils.v(TAG, "succccessss");
                    Headers responseHeaders = response.headers();
                    // Response headers are printed to standard output one per line.
                    for (int i = 0; i < responseHeaders.size(); i++) {
                        System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                    }

                    // string() reads the whole body once, and that text is what the handler
                    // parses.
                    String responseBody = response.body().string().toString();
                    sendMsg(handler, success, responseBody);
                }
            }
        });


    }

    /**
     * Message.obtain reuses a pooled message; a null handler means the message is dropped.
     */
    public void sendMsg(Handler handler, int what, Object obj ){
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        if(handler!=null){
            handler.sendMessage(msg);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }
}
