/*
 * Serializable record of one violation: processing status and text, service and fine amounts,
 * point deduction, reason, time, raw and tidied locations, refund order and serial codes, and a
 * notice, all held as strings. It extends BaseInfo, which supplies the Id field that the full
 * constructor fills.
 */
package com.cynedor.app.main.tool.entity;

import java.io.Serializable;

public class IllegalDetailEntity extends BaseInfo implements Serializable {

    private String processStatus;//处理状态
    private String processMsg;//处理文字
    /**
     * The amounts and demeritPoint are text, so any numeric use requires parsing and handling
     * null.
     */
    private String chargeAmount;//服务费
    private String feeAmount;//交通罚款费
    private String demeritPoint;//扣分
    private String reason;//扣分原因
    private String time;//罚款时间
    private String location;//罚款地点
    /**
     * A separate string from location; the class never derives one from the other.
     */
    private String mapLocation;//整理好的地址
    private String orderCode;//退款原订单号
    private String uniqueCode;//退款原序列号
    private String noctice;//郑重声明
    /**
     * Leaves every field declared in this class null until its setter is called.
     */
    public IllegalDetailEntity() {
    }

    /**
     * Takes thirteen strings in field order with the id first. Because every parameter is a
     * String, swapping two arguments still compiles and stores the values in the wrong fields.
     */
    public IllegalDetailEntity(String id, String processStatus, String processMsg, String chargeAmount, String feeAmount, String demeritPoint, String reason, String time, String location, String mapLocation, String orderCode, String uniqueCode, String noctice) {
        // Id is inherited from BaseInfo, and this constructor is the only place in this class that
        // sets it.
        this.Id = id;
        this.processStatus = processStatus;
        this.processMsg = processMsg;
        this.chargeAmount = chargeAmount;
        this.feeAmount = feeAmount;
        this.demeritPoint = demeritPoint;
        this.reason = reason;
        this.time = time;
        this.location = location;
        this.mapLocation = mapLocation;
        this.orderCode = orderCode;
        this.uniqueCode = uniqueCode;
        this.noctice = noctice;
    }

    public String getProcessStatus() {
        return processStatus;
    }

    public void setProcessStatus(String processStatus) {
        this.processStatus = processStatus;
    }

    public String getProcessMsg() {
        return processMsg;
    }

    public void setProcessMsg(String processMsg) {
        this.processMsg = processMsg;
    }

    public String getChargeAmount() {
        return chargeAmount;
    }

    public void setChargeAmount(String chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public String getFeeAmount() {
        return feeAmount;
    }

    public void setFeeAmount(String feeAmount) {
        this.feeAmount = feeAmount;
    }

    public String getDemeritPoint() {
        return demeritPoint;
    }

    public void setDemeritPoint(String demeritPoint) {
        this.demeritPoint = demeritPoint;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getMapLocation() {
        return mapLocation;
    }

    public void setMapLocation(String mapLocation) {
        this.mapLocation = mapLocation;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public String getNoctice() {
        return noctice;
    }

    public void setNoctice(String noctice) {
        this.noctice = noctice;
    }

    /**
     * Prints only the fields declared in this class; the inherited Id does not appear.
     */
    @Override
    public String toString() {
        return "IllegalDetailEntity{" +
                "processStatus='" + processStatus + '\'' +
                ", processMsg='" + processMsg + '\'' +
                ", chargeAmount='" + chargeAmount + '\'' +
                ", feeAmount='" + feeAmount + '\'' +
                ", demeritPoint='" + demeritPoint + '\'' +
                ", reason='" + reason + '\'' +
                ", time='" + time + '\'' +
                ", location='" + location + '\'' +
                ", mapLocation='" + mapLocation + '\'' +
                ", orderCode='" + orderCode + '\'' +
                ", uniqueCode='" + uniqueCode + '\'' +
                ", noctice='" + noctice + '\'' +
                '}';
    }
}
