/*
 * Serializable snapshot of one order's progress: plate, time, status and money totals as strings,
 * a mix of boolean and string flags, the message returned by remind or delete actions, and a list
 * of OrderDetailEntity rows. Getters and setters only move values in and out; nothing is checked
 * or derived here.
 */
package com.cynedor.app.main.tool.entity;

import java.io.Serializable;
import java.util.List;

public class GetOrderProgressEntity implements Serializable {
    private String plateNum;//车牌号
    private String createdTime;//创建时间
    private String orderStatus;//订单状态
    /**
     * All money amounts are strings, so arithmetic on them needs parsing first, and the caller
     * must handle null or non-numeric text.
     */
    private String chargeTotal;//服务费
    private String feeTotal;//交通罚款
    private String payAmount;//总费用
    private String recordCount;//交通违章
    /**
     * isReminded and isRemoved are primitive booleans that default to false. isCanRemind,
     * isDrawback and isNeedDrivingLicense are strings that default to null, so the two groups must
     * be tested differently.
     */
    private boolean isReminded;//是否提醒过官方
    private String isCanRemind;//是否可以提醒官方
    private String isDrawback;//是否可退款
    private String isNeedDrivingLicense;//是否需要行驶证
    private String receiptUrl;//发票
    private boolean isRemoved;//是否移除
    private String msg;//提醒官方或删除时返回信息
    /**
     * For Java serialization of the whole object to succeed, this list and each element in it must
     * also be serializable.
     */
    private List<OrderDetailEntity> orderDetail;

    public List<OrderDetailEntity> getOrderDetail() {
        return orderDetail;
    }

    public void setOrderDetail(List<OrderDetailEntity> orderDetail) {
        this.orderDetail = orderDetail;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getChargeTotal() {
        return chargeTotal;
    }

    public void setChargeTotal(String chargeTotal) {
        this.chargeTotal = chargeTotal;
    }

    public String getFeeTotal() {
        return feeTotal;
    }

    public void setFeeTotal(String feeTotal) {
        this.feeTotal = feeTotal;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(String recordCount) {
        this.recordCount = recordCount;
    }

    /**
     * The boolean getters use a getIs prefix instead of is, matching the setter names.
     */
    public boolean getIsReminded() {
        return isReminded;
    }

    public void setIsReminded(boolean isReminded) {
        this.isReminded = isReminded;
    }

    public String getIsCanRemind() {
        return isCanRemind;
    }

    public void setIsCanRemind(String isCanRemind) {
        this.isCanRemind = isCanRemind;
    }

    public String getIsDrawback() {
        return isDrawback;
    }

    public void setIsDrawback(String isDrawback) {
        this.isDrawback = isDrawback;
    }

    public String getIsNeedDrivingLicense() {
        return isNeedDrivingLicense;
    }

    public void setIsNeedDrivingLicense(String isNeedDrivingLicense) {
        this.isNeedDrivingLicense = isNeedDrivingLicense;
    }

    public String getReceiptUrl() {
        return receiptUrl;
    }

    public void setReceiptUrl(String receiptUrl) {
        this.receiptUrl = receiptUrl;
    }

    public boolean getIsRemoved() {
        return isRemoved;
    }

    public void setIsRemoved(boolean isRemoved) {
        this.isRemoved = isRemoved;
    }

    /**
     * orderDetail prints through the list's toString, so each detail's own toString appears inline
     * and an unset list shows as null.
     */
    @Override
    public String toString() {
        return "GetOrderProgressEntity{" +
                "plateNum='" + plateNum + '\'' +
                ", createdTime='" + createdTime + '\'' +
                ", orderStatus='" + orderStatus + '\'' +
                ", chargeTotal='" + chargeTotal + '\'' +
                ", feeTotal='" + feeTotal + '\'' +
                ", payAmount='" + payAmount + '\'' +
                ", recordCount='" + recordCount + '\'' +
                ", isReminded=" + isReminded +
                ", isCanRemind='" + isCanRemind + '\'' +
                ", isDrawback='" + isDrawback + '\'' +
                ", isNeedDrivingLicense='" + isNeedDrivingLicense + '\'' +
                ", receiptUrl='" + receiptUrl + '\'' +
                ", isRemoved=" + isRemoved +
                ", msg='" + msg + '\'' +
                ", orderDetail=" + orderDetail +
                '}';
    }
}
