/*
 * Shows a dialog at the bottom of the screen that shares one link to WeChat chat, WeChat Moments,
 * QQ or Weibo. The share type set through setI decides the text, URL and thumbnail. The caller
 * sets the type and calls setShareUrl, setName, setShare_desc and setShare_img before the fragment
 * is created, because onCreate copies the URL into the field for that type. onClick sends each tap
 * to shareToWechat, shareToQq or shareToWeibo. Article shares to WeChat first download share_img
 * on a worker thread and resume on the handler, and Weibo may go through SSO authorization, which
 * returns via onActivityResult into AuthListener.
 */
package com.cynedor.app.main.profile;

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

import com.cynedor.app.R;
import com.cynedor.app.utils.AccessTokenKeeper;
import com.cynedor.app.utils.LogUtils;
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
 * Implements OnClickListener itself, so onCreateView registers this one onClick for the cancel
 * button and all four share targets.
 */
public class ShareDialogFragment extends DialogFragment implements View.OnClickListener{
    private View view;
    private Button btn_cancel;
    private TextView tv_share_to_wechat;
    private TextView tv_share_to_moment;
    private TextView tv_share_to_qq;
    private TextView tv_share_to_sina_weibo;


    // 0: report, 1: invite friend, 2: article, 3: ad
    private int shareType;

    /**
     * Created and registered in onCreate, and every WeChat request in shareToWechat goes through
     * it, so shareToWechat must not run before onCreate.
     */
    private IWXAPI wxapi;
    /**
     * Holds the URL passed to setShareUrl; for share types 1 to 3, onCreate moves it into
     * inviteFriendUrl, articleUrl or adUrl and clears this field.
     */
    private String shareUrl = "";
    private String inviteFriendUrl = "";
    private String adUrl = "";
    private String name = "";
    private String articleUrl = "";
    private String share_desc = "";
    /**
     * Remote image address for article shares: it is downloaded for the WeChat thumbnail and
     * passed to QQ as imageUrl.
     */
    private String share_img = "";

    private Tencent tencent;
    /**
     * Set by onClick just before the article image download starts, and read by the handler to
     * choose Moments (true) or chat (false).
     */
    private boolean isPengyouQuan;
   private  Bitmap  mBitmap;

    private AuthInfo authInfo;
    private Oauth2AccessToken accessToken;
    /**
     * Rebuilt by isInstallWeibo on each Weibo tap; shareToWeibo calls authorize on it only after
     * that check, and onActivityResult forwards SSO results to it.
     */
    public SsoHandler ssoHandler;
    public IWeiboShareAPI weiboShareAPI;
    /**
     * Article thumbnail produced by the handler: either the downloaded image scaled to 120 by 120
     * or the app logo. shareToWechat reads it only for share type 2.
     */
    private Bitmap newBitmap;


    //输入日志的TAG 当前类名即可
    private static String TAG = "ShareDialogFragment";




    /**
     * Anchors the dialog window at bottom centre and wires every share view to this fragment's
     * onClick; onStart later makes the same window full width.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //去除标题(window)
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // 设置显示位置在最底部
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setAttributes(params);

        view = inflater.inflate(R.layout.share_popup_window, container);
        btn_cancel = (Button) view. findViewById(R.id.share_popup_window_btn_cancel);
        tv_share_to_wechat = (TextView) view.findViewById(R.id.share_popup_window_tv_wechat);
        tv_share_to_moment = (TextView) view.findViewById(R.id.share_popup_window_tv_moment);
        tv_share_to_qq = (TextView) view.findViewById(R.id.share_popup_window_tv_qq);
        tv_share_to_sina_weibo = (TextView) view.findViewById(R.id.share_popup_window_tv_weibo);


        btn_cancel.setOnClickListener(this);
        tv_share_to_wechat.setOnClickListener(this);
        tv_share_to_moment.setOnClickListener(this);
        tv_share_to_qq.setOnClickListener(this);
        tv_share_to_sina_weibo.setOnClickListener(this);


        return view;
    }

    /**
     * Created in a field initializer, so it delivers on the looper of the thread that builds the
     * fragment; it brings the downloaded article image back from the worker thread before the
     * WeChat request is built.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                      mBitmap= (Bitmap) msg.obj;

                  // A null bitmap means the download or decode failed; in that case, or when
                  // Util.isStringNotNull rejects share_img, the logo resource is decoded so a
                  // thumbnail is still supplied.
                  if (mBitmap!=null&&Util.isStringNotNull(share_img)){
                      newBitmap = Bitmap.createScaledBitmap(mBitmap, 120, 120, true);

                 }else{
                      Bitmap  bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
                      newBitmap= bmp;
                 }
                   // Reads the flag set by onClick, so the chat button and the Moments button
                   // share one download path.
                   if (isPengyouQuan){
                          shareToWechat(articleUrl,name, share_desc,true);
                   }else {
                       shareToWechat(articleUrl,name, share_desc,false);
                   }



                    break;

            }
        }
    };
    /**
     * Started on a new thread from onClick for share type 2, because GetLocalOrNetBitmap does
     * blocking network I/O; the result, which may be null, is posted to the handler with what 11.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Bitmap bitmap;
            bitmap = GetLocalOrNetBitmap(share_img);
            Message msg = new Message();
            msg.obj = bitmap;
            msg.what = 11;
            handler.sendMessage(msg);

        }
    };
    /**
     * Width MATCH_PARENT and height WRAP_CONTENT make the bottom-gravity window from onCreateView
     * span the screen width and only be as tall as its content.
     */
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            //设置对话框无边框
            setStyle( DialogFragment.STYLE_NO_FRAME,0);
            //设置dialog的宽高
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Registers both SDK clients, then moves the URL from setShareUrl into the field for the
     * current share type. For type 1, for example, inviteFriendUrl gets the URL and shareUrl
     * becomes empty. setI and setShareUrl must therefore be called before the fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 创建微博分享接口实例
        weiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(), "YOUR_WEIBO_APP_KEY");
        // 注册到新浪微博
        weiboShareAPI.registerApp();

        // Registered here so the client is ready when shareToWechat calls sendReq.
        wxapi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        wxapi.registerApp("YOUR_WECHAT_APP_ID");

        // Type 0 keeps the URL in shareUrl and clears the other two fields; any other value leaves
        // every field as it was set.
        if (getI()==0){
            shareUrl=getShareUrl();
            inviteFriendUrl="";
            articleUrl="";

        }else if (getI()==1){
            inviteFriendUrl=getShareUrl();
            shareUrl="";
            articleUrl="";

        }else if (getI()==2){
            articleUrl=getShareUrl();
            inviteFriendUrl="";
            shareUrl="";
        }
        else if (getI()==3){
            adUrl=getShareUrl();
            inviteFriendUrl="";
            shareUrl="";
            articleUrl="";
        }
    }

    /**
     * Each share target branches on the share type. Types 0, 1 and 3 send to WeChat at once with
     * resource or caller-supplied text, while type 2 starts the image download and the handler
     * completes the send later.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.share_popup_window_tv_wechat:
                if (getI()==0){
                    shareToWechat(shareUrl,String.format(getActivity().getString(R.string.share_report_title),name),getString(R.string.share_report_content),false);
                    }
                if (getI()==1){
                    shareToWechat(inviteFriendUrl,getString(R.string.share_title),getString(R.string.share_content),false);
                    }

                // The flag must be set before the thread starts, because the handler reads it when
                // the download finishes.
                if (getI()==2){
                     isPengyouQuan=false;
                     new Thread(runnable).start();//转化图片的地址

                  }

                if (getI()==3){
                    shareToWechat(adUrl,name,share_desc,false);
                }

                break;
            case R.id.share_popup_window_tv_moment:
                if (getI()==0){
                shareToWechat(shareUrl,String.format(getActivity().getString(R.string.share_report_title), name),getString(R.string.share_report_content),true);
                }
                if (getI()==1){
                shareToWechat(inviteFriendUrl,getString(R.string.share_title), getString(R.string.share_content),true);
                    }

                if (getI()==2){
                    isPengyouQuan=true;
                    new Thread(runnable).start();

                }
                if (getI()==3){
                    shareToWechat(adUrl,name,share_desc,true);
                }
                break;
            case R.id.share_popup_window_tv_qq:
                shareToQq();
                break;
            case R.id.share_popup_window_btn_cancel:
                // getDialog can return null, so the dialog is checked to exist and be showing
                // before it is dismissed.
                if (getDialog() != null && getDialog().isShowing()) {
                    Log.v(TAG,getTag());
                    getDialog().dismiss();
                }

                break;

            case R.id.share_popup_window_tv_weibo:
                shareToWeibo();
                break;
        }
    }

    /**
     * getI and setI read and write shareType; setI must run before onCreate, because onCreate
     * routes the URL by this value.
     */
    public int getI() {
        return shareType;
    }

    public void setI(int shareType) {
        this.shareType = shareType;
    }

    /**
     * Read by onCreate as the source URL for every share type, since setShareUrl is how the caller
     * supplies a link.
     */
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


    /**
     * When the Weibo app is missing, only the toast from isInstallWeibo appears; that call also
     * builds ssoHandler, which the authorize branch needs.
     */
    private void shareToWeibo() {

        if (isInstallWeibo()) {
            // A stored token that is still valid sends at once; otherwise authorization runs, and
            // AuthListener.onComplete sends the message once a valid token is saved.
            if (AccessTokenKeeper.readAccessToken(getActivity())!=null&&
                    AccessTokenKeeper.readAccessToken(getActivity()).isSessionValid()){
                //已经授权过，直接获取微博的分享界面
                sendWeiboMessage();
            } else {
                //没有授权，先到授权界面进行授权
                ssoHandler.authorize(new AuthListener());
            }

        }
    }

    /**
     * Builds one QQ share bundle per type with the keys targetUrl, title, imageUrl and summary.
     * Types 0, 1 and 3 use a fixed icon URL, and only type 2 sends share_img as the image. A value
     * outside 0 to 3 shares nothing.
     */
    private void shareToQq() {
        if (getI()==1) {
            Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
            Bundle bundle = new Bundle();
            bundle.putString("targetUrl", inviteFriendUrl);
            bundle.putString("title", getString(R.string.share_title));
            bundle.putString("imageUrl", "http://cdn.example/share/ic_launcher.png");
            bundle.putString("summary", getString(R.string.share_content));
            tencent.shareToQQ(getActivity(), bundle, new BaseUiListener());



        }
        if (getI()==0) {

            Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
            Bundle bundle = new Bundle();
            bundle.putString("targetUrl", shareUrl);
            bundle.putString("title",String.format(getActivity().getString(R.string.share_report_title),name));
            bundle.putString("imageUrl", "http://cdn.example/share/ic_launcher.png");
            bundle.putString("summary", getString(R.string.share_report_content));
            tencent.shareToQQ(getActivity(), bundle, new BaseUiListener());



        }

        if (getI()==2) {

            Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
            Bundle bundle = new Bundle();
            bundle.putString("targetUrl", articleUrl);
            bundle.putString("title", name);
            bundle.putString("imageUrl", share_img);
            bundle.putString("summary", share_desc);
            tencent.shareToQQ(getActivity(), bundle, new BaseUiListener());



        }

        if (getI()==3) {

            Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
            Bundle bundle = new Bundle();
            bundle.putString("targetUrl", adUrl);
            bundle.putString("title", name);
            bundle.putString("imageUrl", "http://cdn.example/share/ic_launcher.png");
            bundle.putString("summary", share_desc);
            tencent.shareToQQ(getActivity(), bundle, new BaseUiListener());



        }

       }

    /**
     * Wraps url in a WeChat webpage message with the given title and description, and sends it to
     * Moments when isTimeline is true, otherwise to a chat. The thumbnail is the logo, except for
     * type 2, which uses the newBitmap prepared by the handler.
     */
    private void  shareToWechat(String url,String title,String description,boolean isTimeline) {
        LogUtils.v(TAG,"shareToWechat1");
       if (isInstallWechat()){
           LogUtils.v(TAG,"shareToWechat2");
           WXWebpageObject webpage = new WXWebpageObject();
           webpage.webpageUrl = url;
           WXMediaMessage msg = new WXMediaMessage(webpage);
           msg.title = title;
           msg.description = description;
           if (getI()!=2){

               Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
               msg.thumbData = Util.bmpToByteArray(bmp, true);
           }else {
               msg.thumbData = Util.bmpToByteArray(newBitmap, true);
           }

           SendMessageToWX.Req req = new SendMessageToWX.Req();
           // The transaction tag is "webpage" plus the current time in milliseconds, for example
           // "webpage1234", so each request gets its own id.
           req.transaction = buildTransaction("webpage");
           req.message = msg;
           req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
           wxapi.sendReq(req);

       }


    }

    /**
     * Reads the whole resource at url into memory through 1024-byte buffers and decodes it. It
     * returns null when the URL is malformed (an empty string, for example), the read fails, or
     * the bytes are not a decodable image. It blocks, so this class calls it only from the worker
     * runnable.
     */
    public static Bitmap GetLocalOrNetBitmap(String url){
        Bitmap bitmap = null;
        InputStream in = null;
        BufferedOutputStream out = null;

        try {
            in = new BufferedInputStream(new URL(url).openStream(), 1024);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, 1024);
            copy(in, out);
            // Flushing pushes the last partial buffer into dataStream before toByteArray reads it.
            out.flush();
            final byte[] data = dataStream.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(data, 0,data.length);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Copies until read returns -1 at end of stream, writing only the bytes actually read in each
     * chunk.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[1024];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    /**
     * Shows a toast when WeChat is not installed or, if it is installed, when its version does not
     * support the SDK API.
     */
    private boolean isInstallWechat() {
        LogUtils.v(TAG,"isInstallWechat");
        if (!wxapi.isWXAppInstalled()) {
            Toast.makeText(getActivity(), R.string.toast_you_have_not_install_wechat, Toast.LENGTH_SHORT).show();
        } else if (!wxapi.isWXAppSupportAPI()) {
            Toast.makeText(getActivity(), R.string.toast_your_wechat_version_was_too_low, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Builds AuthInfo from the app key and redirect page, then an SsoHandler from it; returns
     * false with a toast when the Weibo app is not installed.
     */
    private boolean isInstallWeibo() {
        authInfo = new AuthInfo(getActivity(),"YOUR_WEIBO_APP_KEY","https://api.weibo.com/oauth2/default.html","");
        ssoHandler = new SsoHandler(getActivity(), authInfo);

        if (!ssoHandler.isWeiboAppInstalled()) {
            Toast.makeText(getActivity(), getString(R.string.toast_you_have_not_install_weibo), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Appends the current milliseconds to type, or returns the bare timestamp when type is null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Weibo shares are plain text: title, description and link joined by single spaces. For type
     * 2, name "A", share_desc "B" and articleUrl "u" give "A B u". Each request uses the current
     * time in milliseconds as its transaction id.
     */
    private void sendWeiboMessage() {
        if (getI()==1) {
            WeiboMessage weiboMessage = new WeiboMessage();

            TextObject textObject = new TextObject();
            textObject.text = getString(R.string.share_title) + " " + getString(R.string.share_content) + " " + inviteFriendUrl;
            weiboMessage.mediaObject = textObject;

            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = weiboMessage;
            weiboShareAPI.sendRequest(getActivity(), request);

        }

        if (getI()==0) {
            WeiboMessage weiboMessage = new WeiboMessage();

            TextObject textObject = new TextObject();
            textObject.text = String.format(getActivity().getString(R.string.share_report_title),name)   + " "
                           + getString(R.string.share_report_content) + " " + shareUrl;
            weiboMessage.mediaObject = textObject;


            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = weiboMessage;
            weiboShareAPI.sendRequest(getActivity(), request);

        }

        if (getI()==2) {

            WeiboMessage weiboMessage = new WeiboMessage();

            TextObject textObject = new TextObject();
            textObject.text = name   + " " + share_desc + " " + articleUrl;
            weiboMessage.mediaObject = textObject;

            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = weiboMessage;
            weiboShareAPI.sendRequest(getActivity(), request);
        }

        if (getI()==3) {
            WeiboMessage weiboMessage = new WeiboMessage();

            TextObject textObject = new TextObject();
            textObject.text = name + " " + share_desc + " " + adUrl;
            weiboMessage.mediaObject = textObject;

            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = weiboMessage;
            weiboShareAPI.sendRequest(getActivity(), request);
        }



    }

    /**
     * Passes activity results to the QQ instance when that field is set, and to ssoHandler, whose
     * authorizeCallBack is what makes AuthListener run after SSO login.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (tencent != null) {
            tencent.onActivityResult(requestCode, resultCode, data);
        }

        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    public void onNewIntent(Intent intent) {

    }

    /**
     * Receives QQ share outcomes: completion is ignored, errors log their code, message and
     * detail, and cancel logs an empty entry.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {

        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            Log.v("onError:", "code:" + e.errorCode + ", msg:"
                    + e.errorMessage + ", detail:" + e.errorDetail);
        }

        @Override
        public void onCancel() {
            Log.v("onCancel", "");

        }
    }

    /**
     * 微博认证授权回调类。
     * 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用 {@link SsoHandler#authorizeCallBack} 后，
     *    该回调才会被执行。
     * 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。
     * 当授权成功后，请保存该 access_token、expires_in、uid 等信息到 SharedPreferences 中。
     */
    class AuthListener implements WeiboAuthListener {

        /**
         * Parses the returned bundle into a token and stores it; only a valid session goes on to
         * send, so the message goes out right after a successful authorization.
         */
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(getActivity(), accessToken);
                sendWeiboMessage();
            } else {
                // 以下几种情况，您会收到 Code：
                // 1. 当您未在平台上注册的应用程序的包名与签名时；
                // 2. 当您注册的应用程序包名与签名不正确时；
                // 3. 当您在平台上注册的包名和签名与您当前测试的应用的包名和签名不匹配时。
                String code = values.getString("code", "");
                // An invalid session logs the bundle's "code" value, or an empty string when there
                // is none.
                Log.v(TAG,code);
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onWeiboException(WeiboException e) {
        }

    }


}
