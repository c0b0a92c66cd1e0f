/*
 * Plain holder for one parsed API reply: success picks the caller's branch, msg is what callers
 * toast on failure, code lets them single out specific error codes, and dataString carries the
 * data part as raw JSON for a later Gson parse.
 */
package com.cynedor.app.net;

/**
 * 标准API响应结构：status、msg、code、data（URLTools.getCommonApiResult 解析）
 */
public class ApiCallResult<T> {

    private boolean success;
    private String status;
    private String msg;
    /**
     * Stays 0 when never set.
     */
    private int code;
    private String dataString;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDataString() {
        return dataString;
    }

    public void setDataString(String dataString) {
        this.dataString = dataString;
    }

    public void setData(T data) {
        this.data = data;
    }
}
