/*
 * Holds one detail row as ten String fields with plain getters and setters, and UserOrderEntity
 * keeps a list of these under orderDetail. Nothing is parsed or checked. Each setter stores the
 * value as given, including null, and each getter hands it back unchanged. Being Serializable, an
 * instance can be written out whole with its fields.
 */
package com.cynedor.app.main.tool.entity;

import java.io.Serializable;

public class OrderDetailEntity implements Serializable{

    /**
     * chargeAmount : 罚款
     * feeAmount : 滞纳金
     * demeritPoint : 扣分
     * reason : 进行位置
     * time : 时间
     * location : 地点
     * mapLocation : 地点经纬度
     * uniqueCode : 唯一code
     * orderCode : 订单code
     * processStatus : 受理状态
     */

    private String chargeAmount;
    /**
     * Money and point values are Strings here, unlike the int fields in RecordListEntity, so any
     * caller that adds or compares them must parse them first and handle null or non-numeric text.
     */
    private String feeAmount;
    private String demeritPoint;
    private String reason;
    private String time;
    private String location;
    /**
     * Held as one String, and no code here splits it into separate parts.
     */
    private String mapLocation;
    private String uniqueCode;
    private String orderCode;
    private String processStatus;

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

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getProcessStatus() {
        return processStatus;
    }

    public void setProcessStatus(String processStatus) {
        this.processStatus = processStatus;
    }

    @Override
    public String toString() {
        // Wraps each field in single quotes, so a null field prints as 'null'; for example a
        // chargeAmount of "200" makes the text begin OrderDetailEntity{chargeAmount='200',
        // feeAmount=...
        return "OrderDetailEntity{" +
                "chargeAmount='" + chargeAmount + '\'' +
                ", feeAmount='" + feeAmount + '\'' +
                ", demeritPoint='" + demeritPoint + '\'' +
                ", reason='" + reason + '\'' +
                ", time='" + time + '\'' +
                ", location='" + location + '\'' +
                ", mapLocation='" + mapLocation + '\'' +
                ", uniqueCode='" + uniqueCode + '\'' +
                ", orderCode='" + orderCode + '\'' +
                ", processStatus='" + processStatus + '\'' +
                '}';
    }
}
