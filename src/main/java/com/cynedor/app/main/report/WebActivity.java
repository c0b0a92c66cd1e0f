/*
 * Shows the page from the url extra in a WebView with JavaScript and DOM storage on, titled by the
 * name extra, with a share button only when showShare is set. share() picks the dialog:
 * NewShareDialog for an unpublished report, or ShareDialogFragment otherwise, typed by the
 * isArticle and isAd flags. Only the ShareDialogFragment is kept in a field, which
 * onActivityResult uses to pass SSO results to its ssoHandler.
 */
package com.cynedor.app.main.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.discover.widget.NewShareDialog;
import com.cynedor.app.main.profile.ShareDialogFragment;
import com.cynedor.app.main.report.entity.ReportEntity;
import com.cynedor.app.utils.TitlebarUtil;

/**
 * 网页：报告、文章、广告等，可分享
 * <p>
 * An unpublished report is shared through NewShareDialog, whose "publish" entry returns result
 * 319 (with total and presented) from this screen to the report list.
 */
public class WebActivity extends BaseActivity {
    private WebView webView;
    private String url;
    private String name;
    private String share_url;
    private String share_desc;
    private String share_img;
    private boolean isReport;
    private boolean isArticle;
    private boolean isAd;
    private int isPublish;
    private ReportEntity reportEntity;
    private ShareDialogFragment shareDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        init();
        initTitlebar();
        initView();
    }

    private void init() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        name = intent.getStringExtra("name");
        share_url = intent.getStringExtra("share_url");
        share_desc = intent.getStringExtra("share_desc");
        share_img = intent.getStringExtra("share_img");
        isReport = intent.getBooleanExtra("isReport", false);
        isArticle = intent.getBooleanExtra("isArticle", false);
        isAd = intent.getBooleanExtra("isAd", false);
        // Defaults to 1, so a caller that omits isPublish is treated as published and never gets
        // NewShareDialog.
        isPublish = intent.getIntExtra("isPublish", 1);
        reportEntity = (ReportEntity) intent.getSerializableExtra("reportEntity");
    }

    private void initTitlebar() {
        // A missing name gives an empty title rather than null.
        TitlebarUtil.setTitle(this, name != null ? name : "");
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Read from the intent directly; unless showShare is true the right button is never shown
        // and share() cannot run.
        if (getIntent().getBooleanExtra("showShare", false)) {
            TitlebarUtil.showRightFirstButton(this).setText(R.string.web_share);
            TitlebarUtil.showRightFirstButton(this).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });
        }
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        // With no url extra the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    private void share() {
        // Falls back to the page url when no share_url was passed.
        String shareUrl = share_url != null ? share_url : url;
        // All three must hold: for example, isReport true with a reportEntity but no isPublish
        // extra gives isPublish 1, so the code falls through to ShareDialogFragment with type 0.
        if (isReport && reportEntity != null && isPublish == 0) {
            NewShareDialog newShareDialog = new NewShareDialog();
            newShareDialog.setI(0);
            newShareDialog.setShareUrl(shareUrl);
            newShareDialog.setName(name);
            newShareDialog.setReportEntity(reportEntity);
            newShareDialog.setStyle(0, R.style.ShareDialog);
            newShareDialog.show(getFragmentManager(), "ShareDialog");
            return;
        }
        shareDialogFragment = new ShareDialogFragment();
        // 0: report, 2: article, 3: ad
        if (isArticle) {
            shareDialogFragment.setI(2);
        } else if (isAd) {
            shareDialogFragment.setI(3);
        } else {
            shareDialogFragment.setI(0);
        }
        shareDialogFragment.setShareUrl(shareUrl);
        shareDialogFragment.setName(name);
        // Optional fields are set only when present, so null extras never overwrite what the
        // dialog already holds.
        if (share_desc != null) {
            shareDialogFragment.setShare_desc(share_desc);
        }
        if (share_img != null) {
            shareDialogFragment.setShare_img(share_img);
        }
        shareDialogFragment.setStyle(0, R.style.ShareDialog);
        shareDialogFragment.show(getFragmentManager(), "ShareDialog");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 微博SSO回调
        if (shareDialogFragment != null && shareDialogFragment.ssoHandler != null) {
            // shareDialogFragment is set only on the ShareDialogFragment path, so after a
            // NewShareDialog share nothing is forwarded here.
            shareDialogFragment.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
