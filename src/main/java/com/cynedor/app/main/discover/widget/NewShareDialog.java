/*
 * Shows a bottom-anchored dialog that shares one link to WeChat chat, WeChat Moments, QQ or Weibo,
 * or opens the car-listing screen for a report. The caller sets the mode with setI and the link
 * with setShareUrl before the fragment is created; onCreate then moves that link into one of four
 * URL fields, which every share path reads by mode. Most shares are built and sent on the calling
 * thread. Mode 2 on WeChat first downloads share_img on a worker thread, and the handler then
 * sends the message with the image as thumbnail. Results from the QQ, Weibo and listing screens
 * all come back through onActivityResult.
 */
package com.cynedor.app.main.discover.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.cynedor.app.R;
import com.cynedor.app.main.discover.activity.IssueCarInfoActivity;
import com.cynedor.app.main.report.entity.ReportEntity;
import com.cynedor.app.utils.AccessTokenKeeper;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.Util;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.ta.utdid2.android.utils.StringUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONObject;

/**
 * Dialog fragment that acts as the click listener for all five buttons in its layout. The integer
 * i picks one of modes 0 to 3, and each share method branches on it to choose the URL, title and
 * summary.
 */
public//Fragment实现分享的PopupWindow
class NewShareDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Log tag used by the cancel click and the Weibo authorization callback.
     */
    private static String TAG = "ShareDialogFragment";
    /**
     * 微信分享API
     */
    private IWXAPI wxapi;
    /**
     * 腾讯分享API
     */
    private Tencent tencent;
    /**
     * 微博分享API
     */
    public IWeiboShareAPI weiboShareAPI;
    /**
     * Created fresh by isInstallWeibo on each call; onActivityResult forwards results to it only
     * once it exists.
     */
    public SsoHandler ssoHandler;
    private AuthInfo authInfo;
    /**
     * 微博分享 Token
     */
    private Oauth2AccessToken accessToken;

    private View view;

    private Button btn_cancel;
    private TextView tv_share_to_wechat, tv_share_to_moment, tv_share_to_qq, tv_share_to_cynedor;

    /**
     * Share mode, 0 to 3; any other value makes onCreate assign no URL and makes the share
     * branches do nothing.
     */
    private int i;
    /**
     * Only one of these is filled by onCreate, chosen by the mode; the rest stay empty. With i ==
     * 1, for example, the given link moves to inviteFriendUrl and shareUrl is cleared, so
     * getShareUrl returns "" after creation.
     */
    private String shareUrl = "",  inviteFriendUrl = "", adUrl = "" ;
    private String name = "";
    private String articleUrl = "";
    private String share_desc = "";
    private String share_img = "";
    private ReportEntity reportEntity;

    /**
     * Set by onClick just before the download thread starts, so the handler knows whether to
     * target Moments or a chat.
     */
    private boolean isPengyouQuan;
    /**
     * mBitmap is the raw download result, which may be null; newBitmap is what shareToWechat
     * actually sends as the mode 2 thumbnail.
     */
    private Bitmap mBitmap;
    private Bitmap newBitmap;

    //子线程下载图片 返回到主线程
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The value 11 is the only what code, shared with the runnable below.
                case 11:
                    mBitmap = (Bitmap) msg.obj;
                    // Falls back to the bundled logo when the download failed (null) or when
                    // Util.isStringNotNull rejects share_img, so the thumbnail is never null.
                    if (mBitmap == null || !Util.isStringNotNull(share_img)){
                        newBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
                    }else {
                        newBitmap = mBitmap;
                    }
                    // The Moments flag was set by onClick before the thread started; both branches
                    // use the article URL, name and description.
                    if (isPengyouQuan) {
                        shareToWechat(articleUrl, name, share_desc, true);
                    } else {
                        shareToWechat(articleUrl, name, share_desc, false);
                    }
                    break;
            }
        }
    };

    //用于从网络下载图片
    Runnable runnable = new Runnable() {
        // Runs off the main thread because it opens a network stream; it always posts a message,
        // even when the bitmap is null.
        public void run() {
            Message msg = new Message();
//          通过自定义方法到网络上把图片下载下来
            Bitmap bm = GetLocalOrNetBitmap(share_img);
            msg.obj = bm;
            msg.what = 11;
            handler.sendMessage(msg);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //去除标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Bottom-centre gravity combined with the full-width layout set in onStart makes the
        // dialog appear as a bottom sheet.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        //设置Gravity 底部居中
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setAttributes(params);

        // All five controls are wired to this fragment, and onClick tells them apart by view id.
        view = inflater.inflate(R.layout.new_share_popup_window, container);
        btn_cancel = (Button) view.findViewById(R.id.share_popup_window_btn_cancel);
        tv_share_to_wechat = (TextView) view.findViewById(R.id.share_popup_window_tv_wechat);
        tv_share_to_moment = (TextView) view.findViewById(R.id.share_popup_window_tv_moment);
        tv_share_to_qq = (TextView) view.findViewById(R.id.share_popup_window_tv_qq);
        tv_share_to_cynedor = (TextView) view.findViewById(R.id.share_popup_window_tv_cynedor);

        btn_cancel.setOnClickListener(this);
        tv_share_to_wechat.setOnClickListener(this);
        tv_share_to_moment.setOnClickListener(this);
        tv_share_to_qq.setOnClickListener(this);
        tv_share_to_cynedor.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            setStyle(DialogFragment.STYLE_NO_FRAME, 0);       // 设置无边框方式
            // Stretches the window to full width and only the height the content needs; this has
            // to happen once the dialog window exists, which is why it runs in onStart.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //微博初始化
        weiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(), "YOUR_WEIBO_APP_KEY");
        weiboShareAPI.registerApp();
        wxapi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
        // Requires setI and setShareUrl to be called before creation, because getShareUrl reads
        // shareUrl as the caller set it. Mode 3 routes the link to adUrl, which the other modes
        // leave empty.
        if (getI() == 0) {
            shareUrl = getShareUrl();
            inviteFriendUrl = "";
            articleUrl = "";
        } else if (getI() == 1) {
            inviteFriendUrl = getShareUrl();
            shareUrl = "";
            articleUrl = "";
        } else if (getI() == 2) {
            articleUrl = getShareUrl();
            inviteFriendUrl = "";
            shareUrl = "";
        } else if (getI() == 3) {
            adUrl = getShareUrl();
            inviteFriendUrl = "";
            shareUrl = "";
            articleUrl = "";
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_popup_window_btn_cancel:
                // Dismisses only when the dialog is present and showing, so a second cancel click
                // does nothing.
                if (getDialog() != null && getDialog().isShowing()) {
                    Log.v(TAG, getTag());
                    getDialog().dismiss();
                }
                break;
            case R.id.share_popup_window_tv_cynedor:
                gotoCynedorCar();
                break;
            case R.id.share_popup_window_tv_wechat:

                // The four ifs are exclusive, since the mode does not change between them. Mode 2
                // is the only one that cannot share at once: it waits for the thumbnail download,
                // and the handler makes the shareToWechat call.
                if (getI() == 0) {
                    // The report title is the share_report_title format string with name filled
                    // in.
                    shareToWechat(shareUrl, String.format(getActivity().getString(R.string.share_report_title), name), getString(R.string.share_report_content), false);
                }
                if (getI() == 1) {
                    shareToWechat(inviteFriendUrl, getString(R.string.share_title), getString(R.string.share_content), false);
                }
                if (getI() == 2) {
                    isPengyouQuan = false;
                    new Thread(runnable).start();
                }
                if (getI() == 3) {
                    shareToWechat(adUrl, name, share_desc, false);
                }
                break;
            // Same as the chat case, except that the final argument true sends to Moments.
            case R.id.share_popup_window_tv_moment:
                if (getI() == 0) {
                    shareToWechat(shareUrl, String.format(getActivity().getString(R.string.share_report_title), name), getString(R.string.share_report_content), true);
                }
                if (getI() == 1) {
                    shareToWechat(inviteFriendUrl, getString(R.string.share_title), getString(R.string.share_content), true);
                }
                if (getI() == 2) {
                    isPengyouQuan = true;
                    new Thread(runnable).start();
                }
                if (getI() == 3) {
                    shareToWechat(adUrl, name, share_desc, true);
                }
                break;
            case R.id.share_popup_window_tv_qq:
                shareToQq();
                break;
            default:
                break;
        }
    }

    /**
     * Records an analytics event tagged with the stored user name, or "unLogin" when that name is
     * empty. It then opens the listing screen with request code 317. reportEntity must be set
     * beforehand, because five of its fields are copied into the intent.
     */
    private void gotoCynedorCar() {
        //统计事件：发布车源
        CountEvent cEvent = new CountEvent("\u53d1\u5e03\u8f66\u6e90");
        if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(getActivity()))) {
            cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(getActivity()));
        } else {
            cEvent.addKeyValue("user", "unLogin");
        }
        JAnalyticsInterface.onEvent(getActivity(), cEvent);
        Intent intent = new Intent(getActivity(), IssueCarInfoActivity.class);
        intent.putExtra("VIN", reportEntity.getVIN());
        intent.putExtra("series", reportEntity.getSeries());
        intent.putExtra("logoUrl", reportEntity.getLogo_thumb_url());
        intent.putExtra("apply_id", reportEntity.getReport_id());
        intent.putExtra("report_id", reportEntity.getMyReport());
        // Request code 317 is what onActivityResult matches to handle the listing screen's result
        // codes 318 and 411.
        startActivityForResult(intent, 317);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public int getI() {
        return i;
    }

    public void setI(int i) {
        this.i = i;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShare_img() {
        return share_img;
    }

    public void setShare_img(String share_img) {
        this.share_img = share_img;
    }

    public String getShare_desc() {
        return share_desc;
    }

    public void setShare_desc(String share_desc) {
        this.share_desc = share_desc;
    }

    public ReportEntity getReportEntity() {
        return reportEntity;
    }

    public void setReportEntity(ReportEntity reportEntity) {
        this.reportEntity = reportEntity;
    }

    /**
     * 分享到微博，已有有效Token时直接发送，否则先授权
     */
    private void shareToWeibo() {
        if (isInstallWeibo()) {
            if (AccessTokenKeeper.readAccessToken(getActivity()) != null
                    && AccessTokenKeeper.readAccessToken(getActivity()).isSessionValid()) {
                sendWeiboMessage();
            } else {
                ssoHandler.authorize(new AuthListener());
            }
        }
    }

    /**
     * 微博认证授权回调类。
     */
    class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            accessToken = Oauth2AccessToken.parseAccessToken(values);
            // An invalid token is not saved and nothing is sent; the only trace is the "code"
            // value in the log, which is "" when it is absent.
            if (accessToken.isSessionValid()) {
                //保存Token
                AccessTokenKeeper.writeAccessToken(getActivity(), accessToken);
                sendWeiboMessage();
            } else {
                String code = values.getString("code", "");
                Log.v(TAG, code);
            }
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onWeiboException(WeiboException e) {

        }
    }

    /****************************************
     * 分享到QQ
     **********************************/
    private void shareToQq() {
        // Each mode builds its own Bundle and keeps the Tencent instance in the field, so
        // onActivityResult can pass the QQ result back to it. Modes 0, 1 and 3 use the fixed icon
        // as imageUrl.
        if (getI() == 1) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getActivity().getApplicationContext());
            final Bundle bundle = new Bundle();
            bundle.putString("targetUrl", inviteFriendUrl);
            //分享标题
            bundle.putString("title", getString(R.string.share_title));
            //分享的图片URL
            bundle.putString("imageUrl", "http://share.example/images/ic_launcher.png");
            //分享的消息摘要
            bundle.putString("summary", getString(R.string.share_content));
            tencent.shareToQQ(this.getActivity(), bundle, new BaseUiListener());
        }
        if (getI() == 0) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getActivity().getApplicationContext());
            final Bundle bundle = new Bundle();
            bundle.putString("targetUrl", shareUrl);
            //分享标题
            bundle.putString("title", String.format(getActivity().getString(R.string.share_report_title), name));
            //分享的图片URL
            bundle.putString("imageUrl", "http://share.example/images/ic_launcher.png");
            //分享的消息摘要
            bundle.putString("summary", getString(R.string.share_report_content));
            tencent.shareToQQ(this.getActivity(), bundle, new BaseUiListener());
        }
        // Mode 2 is the only one that passes share_img as the image URL and leaves the download to
        // QQ, with no local fetch.
        if (getI() == 2) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getActivity().getApplicationContext());
            final Bundle bundle = new Bundle();
            bundle.putString("targetUrl", articleUrl);
            //分享标题
            bundle.putString("title", name);
            //分享的图片URL
            bundle.putString("imageUrl", share_img);
            //分享的消息摘要
            bundle.putString("summary", share_desc);
            tencent.shareToQQ(this.getActivity(), bundle, new BaseUiListener());
        }
        if (getI() == 3) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getActivity().getApplicationContext());
            final Bundle bundle = new Bundle();
            bundle.putString("targetUrl", adUrl);
            //分享标题
            bundle.putString("title", name);
            //分享的图片URL
            bundle.putString("imageUrl", "http://share.example/images/ic_launcher.png");
            //分享的消息摘要
            bundle.putString("summary", share_desc);
            tencent.shareToQQ(this.getActivity(), bundle, new BaseUiListener());
        }
    }

    /**
     * 腾讯分享回调类 *
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            // Logs the SDK error code, message and detail in one line.
            Log.v("onError:", "code:" + e.errorCode + ", msg:"
                    + e.errorMessage + ", detail:" + e.errorDetail);
        }

        @Override
        public void onCancel() {
            Log.v("onCancel", "");
        }
    }

    /**
     * Sends a webpage card to WeChat. isTimeline picks Moments over a single chat. isInstallWechat
     * returns true in every branch, so the request is always sent, even after a not-installed or
     * too-old toast.
     */
    private void shareToWechat(String url, String title, String description, boolean isTimeline) {
        LogUtils.v(TAG, "shareToWechat1");
        if (isInstallWechat()) {
            LogUtils.v(TAG, "shareToWechat2");
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url; //url

            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title; //title
            msg.description = description;
            Bitmap thumb;
            // For every mode except 2, the thumbnail is the bundled logo decoded here. Mode 2 uses
            // newBitmap, which the handler set just before calling this method.
            if (getI() != 2) {
                thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
                msg.thumbData = Util.bmpToByteArray(thumb, true);
            } else {
                msg.thumbData = Util.bmpToByteArray(newBitmap, true);
            }


            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // A transaction looks like "webpage" followed by the current milliseconds, so a value
            // of 1234 gives "webpage1234".
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            wxapi.sendReq(req);
        }
    }

    //通过网络路径获取到Bitmap
    public static Bitmap GetLocalOrNetBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new URL(url).openStream(), 1024);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, 1024);
            copy(in, out);
            // Flushing pushes any buffered bytes into dataStream before toByteArray reads them;
            // without it, up to 1024 trailing bytes could be lost.
            out.flush();
            byte[] data = dataStream.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out)
            throws IOException {
        byte[] b = new byte[1024];
        int read;
        // Each read fills at most 1024 bytes and is written back with its real length. A 2500-byte
        // body could arrive as 1024, 1024 and 452, and the loop stops when read returns -1.
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    // 未安装或版本过低时仅提示，仍继续分享
    private boolean isInstallWechat() {
        LogUtils.v(TAG, "isInstallWechat");
        if (!wxapi.isWXAppInstalled()) {
            Toast.makeText(getActivity(), R.string.toast_you_have_not_install_wechat, Toast.LENGTH_SHORT).show();
        } else if (!wxapi.isWXAppSupportAPI()) {
            Toast.makeText(getActivity(), R.string.toast_your_wechat_version_was_too_low, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    private boolean isInstallWeibo() {
        // Builds authInfo and ssoHandler anew on every call; shareToWeibo relies on this before it
        // calls authorize.
        authInfo = new AuthInfo(getActivity(), "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "");
        ssoHandler = new SsoHandler(getActivity(), authInfo);

        if (ssoHandler.isWeiboAppInstalled()) return true;
        else
            Toast.makeText(getActivity(), getString(R.string.toast_you_have_not_install_weibo), Toast.LENGTH_SHORT).show();

        return false;
    }

    private String buildTransaction(final String type) {
        // A null type gives the milliseconds alone; otherwise the type is put in front, for
        // example "webpage1234".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 第三步：发送消息
     */
    private void sendWeiboMessage() {
        // The text is built from title, summary and URL joined by spaces, using the same strings
        // for each mode as the QQ branches. Only a TextObject is sent, with no image.
        if (getI() == 1) {
            WeiboMessage weiboMessage = new WeiboMessage();
            TextObject mediaObj = new TextObject();
            mediaObj.text = getString(R.string.share_title) + " " + getString(R.string.share_content) + " " + inviteFriendUrl;
            weiboMessage.mediaObject = mediaObj;

            // 2. 初始化从第三方到微博的消息请求
            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = weiboMessage;
            // 3.发送请求到微博，等待微博返回onActivityResult
            weiboShareAPI.sendRequest(this.getActivity(), request);
        }
        if (getI() == 0) {
            WeiboMessage weiboMessage = new WeiboMessage();
            TextObject mediaObj = new TextObject();
            mediaObj.text = String.format(getActivity().getString(R.string.share_report_title), name) + " " + getString(R.string.share_report_content) + " " + shareUrl;
            weiboMessage.mediaObject = mediaObj;

            // 2. 初始化从第三方到微博的消息请求
            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = weiboMessage;
            // 3.发送请求到微博，等待微博返回onActivityResult
            weiboShareAPI.sendRequest(this.getActivity(), request);
        }

        if (getI() == 2) {
            WeiboMessage weiboMessage = new WeiboMessage();
            TextObject mediaObj = new TextObject();
            mediaObj.text = name + " " + share_desc + " " + articleUrl;
            weiboMessage.mediaObject = mediaObj;

            // 2. 初始化从第三方到微博的消息请求
            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = weiboMessage;
            // 3.发送请求到微博，等待微博返回onActivityResult
            weiboShareAPI.sendRequest(this.getActivity(), request);
        }

        if (getI() == 3) {
            WeiboMessage weiboMessage = new WeiboMessage();
            TextObject mediaObj = new TextObject();
            mediaObj.text = name + " " + share_desc + " " + adUrl;
            weiboMessage.mediaObject = mediaObj;

            // 2. 初始化从第三方到微博的消息请求
            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = weiboMessage;
            // 3.发送请求到微博，等待微博返回onActivityResult
            weiboShareAPI.sendRequest(this.getActivity(), request);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to the QQ and Weibo handlers only once they exist, that is, after the
        // user has tried those shares. The listing checks below depend on request code 317 alone.
        super.onActivityResult(requestCode, resultCode, data);
        //QQ分享回调
        if (tencent != null) {
            tencent.onActivityResult(requestCode, resultCode, data);
        }
        //微博SSO回调
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        //发布车源回调

        if (data != null && requestCode == 317 && resultCode == 318) {
            Intent intent = new Intent();
            int total = data.getIntExtra("total", 1);
            boolean presented = data.getBooleanExtra("presented", false);
            intent.putExtra("total", total);
            intent.putExtra("presented", presented);
            getDialog().dismiss();
            getActivity().setResult(319, intent);
            getActivity().finish();

        }
        // Result 411 also finishes the host with 319, but with an empty intent and with no dismiss
        // call and no data check.
        if (requestCode == 317 && resultCode == 411) {
            Intent intent = new Intent();
            getActivity().setResult(319, intent);
            getActivity().finish();
        }
    }

    public void onNewIntent(Intent intent) {
    }


}
