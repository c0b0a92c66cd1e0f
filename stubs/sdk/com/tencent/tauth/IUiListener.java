package com.tencent.tauth;

/**
 * Stands in for the QQ SDK's IUiListener (the QQ SDK can't be had here): the answer to a QQ call.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
