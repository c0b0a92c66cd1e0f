package com.tencent.tauth;

/**
 * Stands in for the QQ SDK's UiError (the QQ SDK can't be had here): why a QQ call failed.
 */
public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
