/*
 * Shows an update dialog layout and, on creation, compares the installed version name with the
 * value from goToCheckNewVersion to decide whether doNewVersionUpdate runs. The installed version
 * is read from the package manager using the name held in packageName, so that field has to be set
 * before getVerCode is called. Because goToCheckNewVersion returns null, the check returns 0
 * without reaching doNewVersionUpdate. goToDownloadApk wraps a network request whose handler
 * closes the waiting dialog on both success and failure, then logs the body or shows a message in
 * a toast.
 */
package com.cynedor.app.main.profile;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * 检测更新
 *
 */
public class UpdateActivity extends BaseActivity {
    private Context context;
    private String TAG="UpdateActivity";
    private Gson gson;
    private String packageName;//app的包名
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_dialog) ;
        // The returned flag is ignored here; the call matters only because it may start
        // doNewVersionUpdate.
        yesOrNoUpdataApk();
    }

    /**
     * 是否更新
     * @return
     */
    private int yesOrNoUpdataApk(){
        // Result flag: 0 when no usable new version is known, 1 when the new version is higher. It
        // also stays 1 when the new version is equal or lower, because that case falls through to
        // the final return.
        int isNeedUpdate=1;

        // packageName must be assigned here first, because getVerCode looks up package info by
        // this field.
        packageName=getPackageName();
        //当前版本
        final String  nowVersion=getVerCode(this);
        //新版本
        final String  newVersion=goToCheckNewVersion();
        // A null result or the literal "error" means the check failed, so 0 is returned before any
        // number parsing.
        if (newVersion == null || newVersion.equals("error")) {
            return isNeedUpdate=0;
        }else {
            // Both strings are parsed as doubles, so versions compare as decimals: "1.10" parses
            // to 1.1 and counts as lower than "1.9". A name with two dots such as "1.2.3" makes
            // Double.valueOf throw, and so does a null nowVersion.
            if (Double.valueOf(newVersion) > Double.valueOf(nowVersion)) {
                doNewVersionUpdate(nowVersion,newVersion);
                return isNeedUpdate=1;
            }
        }
        return isNeedUpdate;
    }

    /**
     * 读取当前包的版本信息
     * @param context
     * @return
     */
    private String getVerCode(Context context) {
        // Stays null when the package is not found, because the exception is caught and ignored.
        String verName = null;
        int verCode=0;
        try {
            verCode = context.getPackageManager().getPackageInfo(packageName,0).versionCode;
            verName = context.getPackageManager().getPackageInfo(packageName,0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verName;
    }


    private String goToCheckNewVersion() {
        return null;
    }

    private void doNewVersionUpdate(String nowVersion,String newVersion) {
    }


    /**
     * 请求更新信息
     */
    private void goToDownloadApk(){
        // The request is sent only when isNetworkConnected reports a connection; otherwise nothing
        // happens and no dialog appears.
        if(isNetworkConnected()) {
            ProgressUtil.showWaittingDialog(this);
            WebServiceUtils.getInstance().update(new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
                    super.onSuccess(statusCode, headers, obj);
                    // The waiting dialog is closed before the body is inspected, so it is
                    // dismissed even when obj is null.
                    ProgressUtil.closeWaittingDialog();
                    if (obj != null) {
                        Log.v(TAG, obj.toString());
                        // The body is parsed into the common result wrapper, and isSuccess decides
                        // between logging the body and showing the server message.
                        ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(obj);
                        if (apiResultModel.isSuccess()) {
                            LogUtils.d(TAG, obj.toString());
                            if(obj.has("data")){
                            }
                        }else{
                            Toast.makeText(context, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ProgressUtil.closeWaittingDialog();
                    // Every transport failure shows the same string resource, whatever statusCode
                    // is.
                    Toast.makeText(context, getString(R.string.msg_login_fail), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
