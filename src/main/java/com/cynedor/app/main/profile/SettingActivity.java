/*
 * Settings screen: on creation it restores the push-notification flag, starts an update-info
 * request, binds the views and shows one set of rows or another depending on login state. Every
 * row click goes through one onClick switch. The update row compares the installed version code
 * with the server's code and offers a dialog. The download then runs on a worker thread, which
 * checks that the APK's package name and signatures match this app before handing it to the system
 * installer; failures come back through a main-thread Handler. The parsed upadteEntity is shared
 * between the network callback and the update click, so the click does nothing until the response
 * has been parsed.
 */
package com.cynedor.app.main.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.App;
import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.profile.entity.ActivityEntity;
import com.cynedor.app.main.profile.entity.DownLoadManager;
import com.cynedor.app.main.profile.entity.UpadteEntity;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.main.report.entity.ReportEntity;
import com.cynedor.app.main.report.entity.UserEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.DataCleanManager;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.view.dialog.MaterialDialog;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements OnClickListener {

    private TextView tv_telephone_detail;
    private TextView tv_password_detail;
    private TextView tv_feedback;
    private TextView tv_clear_waste;
    private TextView tv_logout;

    private LinearLayout activity_setting_clear;
    private LinearLayout linear_feedback;
    private LinearLayout ll_alter_telephone;
    private LinearLayout about_chedne;
    private Intent intent;

    private MaterialDialog materialDialog;

    private Context context;

    private TextView setting_version;
    //是否选中
    private boolean isSelector;
    private ImageButton news_btn;
    private LinearLayout tv_update;// 检查更新版本
    private LinearLayout linear_question, linear_legal_information;
    private LinearLayout lv_details_setting, lv_details_setting1;
    @SuppressWarnings("unused")
    private String nowVersion1;
    private String TAG = "SettingActivity";
    private UpadteEntity upadteEntity;
    private TextView text_update;
    private String packageName;
    private int copy = 0;
    private String msg;

    /**
     * Message code the download thread posts when fetching or installing throws; the handler
     * ignores every other code.
     */
    private final int DOWN_ERROR = 4;
    /**
     * Built as a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs there and may dismiss the dialog and show a toast; msg.obj must carry the
     * ProgressDialog to close.
     */
    private Handler downHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DOWN_ERROR) {
                ((ProgressDialog) msg.obj).dismiss();
                Toast.makeText(SettingActivity.this, "下载新版本失败", Toast.LENGTH_SHORT).show();
            }
        }
    };
    private UpdateDialog updateDialog;
    private Gson gson;
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        context = this;
        // Read before initView because initView picks the toggle icon from this flag.
        isSelector = SharedPreferencesUtil.getIsPushNews(this);
        initTitlebar();
        // Must run before initView: getVerName and getVerCode look up the packageName field, which
        // getCurrentVer assigns.
        getCurrentVer();
        goToDownloadApk();
        initView();
        loadView();
        // Assigned after the update request starts; the request's success callback parses with
        // this Gson, so it relies on that callback arriving after onCreate returns.
        gson = new Gson();
        updateDialog = new UpdateDialog(this);
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * 获取当前版本
     */
    private void getCurrentVer() {
        packageName = getPackageName();
        // Version name with dots stripped, e.g. "1.2.3" becomes "123".
        nowVersion1 = getVerName(this).replace(".", "");
    }

    private void initTitlebar() {
        TitlebarUtil.setTitle(this, R.string.title_activity_setting_cynedor);
        TitlebarUtil.showLeftFirstButton(this)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        news_btn = (ImageButton) findViewById(R.id.news_btn);
        tv_update = (LinearLayout) findViewById(R.id.activity_setting_update);
        text_update = (TextView) findViewById(R.id.txt_update);
        linear_feedback = (LinearLayout) findViewById(R.id.linear_feedback);
        linear_question = (LinearLayout) findViewById(R.id.linear_question);
        // 清除废物
        activity_setting_clear = (LinearLayout) findViewById(R.id.activity_setting_clear);
        linear_legal_information = (LinearLayout) findViewById(R.id.linear_legal_information);
        lv_details_setting1 = (LinearLayout) findViewById(R.id.lv_details_setting1);
        lv_details_setting = (LinearLayout) findViewById(R.id.lv_details_setting);
        setting_version = (TextView) findViewById(R.id.setting_version);
        tv_clear_waste = (TextView) findViewById(R.id.tv_clear_waste);

        // Shows the version name with a "V" prefix, e.g. "V1.2.3".
        setting_version.setText("V" + getVerName(this));

        try {
            // Shows the current cache size; if measuring throws, the label keeps its layout text.
            tv_clear_waste.setText(DataCleanManager.getCacheSize(getCacheDir()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isSelector) {
            news_btn.setBackgroundResource(R.drawable.open_news_inform);
        } else {
            news_btn.setBackgroundResource(R.drawable.close_news_inform);
        }
    }

    private void loadView() {
        // Logged-in users see the update, feedback, Q&A, cache and legal rows. Otherwise most of
        // those rows are INVISIBLE, so they keep their space, while the cache row and the details
        // block switch GONE/VISIBLE with their alternatives.
        if (hasLogined()) {
            tv_update.setVisibility(View.VISIBLE);
            lv_details_setting.setVisibility(View.VISIBLE);
            lv_details_setting1.setVisibility(View.GONE);
            linear_feedback.setVisibility(View.VISIBLE);
            linear_question.setVisibility(View.VISIBLE);
            activity_setting_clear.setVisibility(View.VISIBLE);
            linear_legal_information.setVisibility(View.VISIBLE);
        } else {
            tv_update.setVisibility(View.INVISIBLE);
            linear_feedback.setVisibility(View.INVISIBLE);
            linear_question.setVisibility(View.INVISIBLE);
            activity_setting_clear.setVisibility(View.GONE);
            linear_legal_information.setVisibility(View.INVISIBLE);
            lv_details_setting.setVisibility(View.GONE);
            lv_details_setting1.setVisibility(View.VISIBLE);

        }
        // Listeners are attached in both login states; onClick dispatches on the view id.
        news_btn.setOnClickListener(this);
        tv_update.setOnClickListener(this);
        linear_feedback.setOnClickListener(this);
        linear_question.setOnClickListener(this);
        activity_setting_clear.setOnClickListener(this);
        linear_legal_information.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.linear_legal_information: // 法律信息
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", "http://api.carsite.example/about.html");
                startActivity(intent);
                break;
            case R.id.news_btn:
                // The icon is set to the state after the toggle; then the flag is inverted and
                // persisted, so icon, field and preference stay in step.
                if (isSelector) {
                    news_btn.setBackgroundResource(R.drawable.close_news_inform);
                    closePush();
                } else {
                    news_btn.setBackgroundResource(R.drawable.open_news_inform);
                    openPush();
                }
                isSelector = !isSelector;
                SharedPreferencesUtil.setIsPushNews(this, isSelector);
                break;
            case R.id.activity_setting_clear:
                try {
                    // After cleaning, the size is measured again so the label shows what remains.
                    // An exception in either step shows the failure toast instead of the success
                    // toast.
                    DataCleanManager.cleanInternalCache(this);
                    Toast.makeText(this, "缓存已清除", Toast.LENGTH_SHORT).show();
                    tv_clear_waste.setText(DataCleanManager
                            .getCacheSize(getCacheDir()));
                } catch (Exception e) {
                    Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            case R.id.linear_question:

                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", URLTools.WEB_Q_AND_A_URL);
                startActivity(intent);
                break;
            case R.id.linear_feedback:
                intent = new Intent(this, FeedbackActivity.class);
                startActivity(intent);

                break;

            case R.id.activity_setting_update:
                // Without a network connection the click does nothing and shows no message.
                if (isNetworkConnected()) {
                    yesOrNoUpdateApk();
                }
                break;
        }
    }

    private void closePush() {
    }


    private void openPush() {
    }

    /**
     * 前往下载最新版本
     */
    private void goToDownloadApk() {
        // Sends the request only when a network connection is present; otherwise upadteEntity
        // stays null and tapping the update row shows nothing.
        if (isNetworkConnected()) {
            WebServiceUtils.getInstance().update(new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    ProgressUtil.closeWaittingDialog();
                    if (response != null) {
                        Log.v(TAG, response.toString());
                        ApiCallResult<Object> apiResultModel = URLTools
                                .getCommonApiResult(response);
                        // The entity is parsed only when the API reports success and the JSON has
                        // a "data" key. The label says an update exists when the installed code is
                        // lower than the server's, e.g. installed 5 and server 7 gives "有更新",
                        // while 7 and 7 gives "已是最新版本".
                        if (apiResultModel.isSuccess()) {
                            LogUtils.d(TAG, response.toString());
                            if (response.has("data")) {
                                try {
                                    upadteEntity = gson.fromJson(
                                            apiResultModel.getDataString(),
                                            UpadteEntity.class);
                                    LogUtils.d("zj", "version"
                                            + upadteEntity.getVersion());
                                    int nowCode = getVerCode(SettingActivity.this);
                                    if (nowCode < upadteEntity.getCode()) {
                                        text_update.setText("有更新");
                                    } else {
                                        text_update.setText("已是最新版本");
                                    }
                                } catch (Exception e) {
                                    // A parse failure or missing field is treated as already up to
                                    // date.
                                    text_update.setText("已是最新版本");
                                }
                            }
                        } else {
                            Toast.makeText(context, apiResultModel.getMsg(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable,
                            errorResponse);
                    // Network or HTTP failure shows the msg_login_fail string; the label keeps its
                    // layout text.
                    Toast.makeText(context,
                            context.getString(R.string.msg_login_fail),
                            Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * 是否需要更新Apk
     */
    private int yesOrNoUpdateApk() {
        // Compares version codes from the response cached in upadteEntity rather than asking the
        // server again. If no response has been parsed yet, nothing happens. The return value is
        // always 0 and the caller ignores it.
        packageName = getPackageName();
        int nowCode = getVerCode(this);
        if (upadteEntity != null) {
            int code = upadteEntity.getCode();
            if (nowCode < code) {
                showUpdateDialog();
            } else {
                LogUtils.d(TAG, "hahahah已经更新了");
                Toast.makeText(this, getString(R.string.msg_no_update),
                        Toast.LENGTH_SHORT).show();
            }
        }
        return 0;
    }

    /**
     * 弹出升级框
     */
    private void showUpdateDialog() {

        // Confirming starts the download before closing the dialog; cancelling only closes it. The
        // same entity supplies the dialog's content.
        updateDialog.setData(new UpdateDialogOperate() {

            @Override
            public void executeCancel(String text) {
                updateDialog.cancel();
            }

            @Override
            public void executeCommit(String text) {
                downLoadApk();
                updateDialog.cancel();
            }
        }, upadteEntity);
        updateDialog.show();
    }

    /*
     * 从服务器中下载APK
     */
    protected void downLoadApk() {
        // 声明进度条对话框
        final ProgressDialog pd;
        // 实例化
        pd = new ProgressDialog(this);
        // 设置进度条的形式为水平的进度条
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 设置对话框显示的信息
        pd.setMessage("正在下载更新");
        // 将此进度条显示出来
        pd.show();
        // Network and file work stay off the main thread. The ProgressDialog is passed to the
        // download helper, and the file is installed only if its package and signatures match this
        // app. If the check fails, the dialog just closes with no message; any exception goes
        // through downHandler instead.
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = DownLoadManager.getFileFromServer(
                            upadteEntity.getUrl(), pd);
                    // Waits three seconds after the download returns before verifying the file.
                    sleep(3000);
                    if (isSameAppAndSigner(file)) {
                        installApk(file);
                    }
                    pd.dismiss();
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = DOWN_ERROR;
                    msg.obj = pd;
                    downHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 校验APK包名与签名是否与当前应用一致
     */
    private boolean isSameAppAndSigner(File file) {
        // Returns false for no file, an archive the PackageManager cannot parse, a different
        // package name or an archive without signatures. Otherwise it compares the archive's
        // signature array with the installed app's, element by element and in order.
        if (file == null) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // If the installed package cannot be found, nothing can be compared, so the file is
            // rejected.
            return false;
        }
    }

    /**
     * 安装APK文件
     */
    protected void installApk(File file) {
        // A VIEW intent with the file URI and the APK MIME type hands the file to the system
        // package installer.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Looks up the packageName field rather than the context's package, so getCurrentVer must have
     * set it. Returns null if the lookup fails.
     */
    private String getVerName(Context context) {
        String verName = null;
        try {
            int pi = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            verName = context.getPackageManager().getPackageInfo(packageName,
                    0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return verName;
    }

    /**
     * Returns 0 when the lookup fails, so any positive server code then counts as newer.
     */
    private int getVerCode(Context context) {
        int verCode = 0;
        try {
            verCode = context.getPackageManager().getPackageInfo(packageName,
                    0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return verCode;
    }

    /**
     * 退出登录
     */
    private void showLogoutDialog() {
        // The positive button closes the dialog and logs out only when a network connection is
        // present; the negative button just closes it.
        materialDialog = new MaterialDialog(this);
        materialDialog
                .setTitle(getString(R.string.tip))
                .setMessage(getString(R.string.are_you_sure_logout))
                .setPositiveButton(getString(R.string.ok),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                materialDialog.dismiss();
                                if (isNetworkConnected()) logout();
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                materialDialog.dismiss();
                            }
                        });
        materialDialog.show();
    }


    /**
     * 退出登录
     */
    private void logout() {
        // The waiting dialog stays up until the server answers; the failure path closes it before
        // the toast.
        ProgressUtil.showWaittingDialog(context);
        WebServiceUtils.getInstance().logout(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ProgressUtil.closeWaittingDialog();
                    ApiCallResult<Object> apiResultModel = URLTools
                            .getCommonApiResult(response);
                    // Only a successful API result clears local state. A rejected one keeps the
                    // session and shows the server's message.
                    if (apiResultModel.isSuccess()) {

                        LogUtils.v(TAG, response.toString());
                        // 清除缓存数据
                        SharedPreferencesUtil.cleanSP(SettingActivity.this);
                        App.getInstance().clean();
                        // 清空WebView
                        WebView webView = new WebView(context);
                        webView.clearCache(true);
                        // Deletes all stored activity, user and report rows so the next account
                        // does not see them.
                        DataSupport.deleteAll(ActivityEntity.class);
                        DataSupport.deleteAll(UserEntity.class);
                        DataSupport.deleteAll(ReportEntity.class);
                        // Result code 17 tells the launching screen that the user logged out.
                        setResult(17);
                        finish();
                    } else {
                        Toast.makeText(context, apiResultModel.getMsg(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(context,
                        context.getString(R.string.msg_logout_fail),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "requestCode=" + requestCode + "resultCode=" + resultCode);
        // Result 16 from a launched screen is passed up as this activity's own result, and the
        // login views are refreshed; other codes are only logged.
        if (resultCode == 16) {
            setResult(resultCode);
            updateLoginStatusView();
        }
    }

    /**
     * Shows the logout row and blanks the phone and password detail labels.
     */
    private void updateLoginStatusView() {
        tv_logout.setVisibility(View.VISIBLE);
        tv_telephone_detail.setText("");
        tv_password_detail.setText("");
    }

}
