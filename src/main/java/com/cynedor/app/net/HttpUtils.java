/*
 * Wraps one shared AsyncHttpClient behind a lazily created singleton, so every GET, POST, PUT and
 * DELETE call reuses the same client and headers. getInstance() must run before any request
 * method, because the client is created only there. addHeader and removeHeader change the headers
 * for all later requests. Responses arrive asynchronously at the caller's JsonHttpResponseHandler.
 * Two private helpers re-post the stored credentials to the login URL and check the token's age
 * against a one-day limit.
 */
package com.cynedor.app.net;

import com.cynedor.app.App;
import com.cynedor.app.utils.LogUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public final class HttpUtils {

    private static HttpUtils httpUtils;
    /**
     * Static and shared by all callers. It is created only inside getInstance(), so it is null
     * until that method has run once.
     */
    private static AsyncHttpClient mAsyncHttpClient;

    public static HttpUtils getInstance() {
        // The default headers are added only when the client is first built, so later
        // getInstance() calls never add them again.
        if (httpUtils == null) {//已经调用过时静态的httpUtils有值,直接return
            httpUtils = new HttpUtils();
            mAsyncHttpClient = new AsyncHttpClient();
            mAsyncHttpClient.addHeader("Content-Type", "multipart/form-data; charset=UTF-8");
            mAsyncHttpClient.addHeader("ACCEPT", "application/json");
        }
        return httpUtils;
    }

    public void httpGetWebServiceJson(String url,
                                      JsonHttpResponseHandler jsonHttpResponseHandler) {
        LogUtils.v("httpGet", url);
        mAsyncHttpClient.get(url, jsonHttpResponseHandler);
    }

    public void httpGetWebServiceJson(String url, RequestParams params,
                                      JsonHttpResponseHandler jsonHttpResponseHandler) {
        // params.toString() is logged before the request is sent, so params must not be null in
        // the overloads that log it.
        LogUtils.v("httpGetParams", params.toString());
        mAsyncHttpClient.get(url, params, jsonHttpResponseHandler);
    }

    public void httpPostWebServiceJson(String url, RequestParams params,
                                       JsonHttpResponseHandler jsonHttpResponseHandler) {
        LogUtils.v("httpGetParams", params.toString());
        mAsyncHttpClient.post(url, params, jsonHttpResponseHandler);
    }

    public void httpPostWebServiceJson(String url,
                                       JsonHttpResponseHandler jsonHttpResponseHandler) {
        mAsyncHttpClient.post(url, jsonHttpResponseHandler);
    }

    public void httpPutWebServiceJson(String url,
                                      JsonHttpResponseHandler jsonHttpResponseHandler) {
        mAsyncHttpClient.put(url, jsonHttpResponseHandler);
    }

    public void httpPutWebServiceJson(String url, RequestParams params,
                                      JsonHttpResponseHandler jsonHttpResponseHandler) {
        mAsyncHttpClient.put(url, params, jsonHttpResponseHandler);
    }

    public void httpDeleteWebServiceJson(String url, RequestParams params,
                                         JsonHttpResponseHandler jsonHttpResponseHandler) {
        LogUtils.v("httpDeleteParams", params.toString());
        mAsyncHttpClient.delete(url, params, jsonHttpResponseHandler);
    }

    public void httpDeleteWebServiceJson(String url, JsonHttpResponseHandler jsonHttpResponseHandler) {
        mAsyncHttpClient.delete(url, jsonHttpResponseHandler);
    }

    public void addHeader(String header, String value) {
        mAsyncHttpClient.addHeader(header, value);
    }

    public void removeHeader(String header) {
        mAsyncHttpClient.removeHeader(header);
    }


    /**
     * Posts the stored telephone number and password to URLTools.URL_Login through the shared
     * client, with any added headers still applied. The given handler receives the login response.
     */
    private void refresh_token(JsonHttpResponseHandler jsonHttpResponseHandler) {

        //获取密码和登录账号
        RequestParams requestParams = new RequestParams();
        requestParams.put("telephone", App.getInstance().getUsername());
        requestParams.put("password", App.getInstance().getPassword());

        mAsyncHttpClient.post(URLTools.URL_Login, requestParams, jsonHttpResponseHandler);
    }

    private boolean isTokenOverdue() {

        // Divided by 1000 to get seconds, the same unit as the stored token creation time it is
        // compared with.
        long currentTime = System.currentTimeMillis() / 1000;


        // Only a logged-in state, where getLogin() returns 1 or more, can have an overdue token;
        // otherwise the method returns false.
        if (App.getInstance().getLogin() >= 1) {
            // The token lasts 86400 seconds, one day. For example, a token created at 1000 is
            // fresh up to a current time of 87399 and overdue from 87400 on. Long.parseLong throws
            // NumberFormatException if the stored time is not numeric.
            if (currentTime < (Long.parseLong(App.getInstance().getTokenCreatedAt()) + 86400)) {
                System.out.println("tokenIsNotOverdue");
                return false;
            } else {
                System.out.println("tokenIsOverdue");
                return true;
            }

        } else {
            return false;
        }


    }


}
