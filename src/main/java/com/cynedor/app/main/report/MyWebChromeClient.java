package com.cynedor.app.main.report;

import android.webkit.WebChromeClient;

/**
 * The WebView's chrome client in WebActivity; it adds no behaviour of its own.
 */
public class MyWebChromeClient extends WebChromeClient
{
}
