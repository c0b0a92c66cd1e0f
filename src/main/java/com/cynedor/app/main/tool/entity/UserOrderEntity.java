/*
 * Models one order as String header fields plus a list of OrderDetailEntity rows. Nothing links
 * the header to the list: feeTotal and recordCount are stored as given and never computed from
 * orderDetail, so a caller that changes the list must update them itself.
 */
package com.cynedor.app.main.tool.entity;

import java.io.Serializable;
import java.util.List;

public class UserOrderEntity implements Serializable{

    /**
     * orderID : 121312312
     * createdTime : 时间
     * orderStatus : 订单状态
     * feeTotal : 总费用
     * recordCount : 记录条数
     * orderDetail : [{"chargeAmount":"罚款","feeAmount":"滞纳金","demeritPoint":"扣分","reason":"进行位置","time":"时间","location":"地点","mapLocation":"地点经纬度","uniqueCode":"唯一code","orderCode":"订单code","processStatus":"受理状态"},{"chargeAmount":"罚款","feeAmount":"滞纳金","demeritPoint":"扣分","reason":"进行位置","time":"时间","location":"地点","mapLocation":"地点经纬度","uniqueCode":"唯一code","orderCode":"订单code","processStatus":"受理状态"}]
     */

    private String orderID;
    /**
     * plateNum has no entry in the sample block above, and it is set and read like the other
     * header fields.
     */
    private String plateNum;
    private String createdTime;
    private String orderStatus;
    private String feeTotal;
    private String recordCount;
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

    private List<OrderDetailEntity> orderDetail;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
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

    public String getFeeTotal() {
        return feeTotal;
    }

    public void setFeeTotal(String feeTotal) {
        this.feeTotal = feeTotal;
    }

    public String getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(String recordCount) {
        this.recordCount = recordCount;
    }

    /**
     * Returns the stored list itself, so adding or removing rows through the result changes this
     * entity; it returns null until a list is set.
     */
    public List<OrderDetailEntity> getOrderDetail() {
        return orderDetail;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits to that list show
     * through getOrderDetail.
     */
    public void setOrderDetail(List<OrderDetailEntity> orderDetail) {
        this.orderDetail = orderDetail;
    }

    @Override
    public String toString() {
        // The list prints through its own toString, which for a standard List such as ArrayList
        // calls OrderDetailEntity.toString on each row, so two rows give
        // orderDetail=[OrderDetailEntity{...}, OrderDetailEntity{...}]. A null list gives
        // orderDetail=null.
        return "UserOrderEntity{" +
                "orderID='" + orderID + '\'' +
                ", plateNum='" + plateNum + '\'' +
                ", createdTime='" + createdTime + '\'' +
                ", orderStatus='" + orderStatus + '\'' +
                ", feeTotal='" + feeTotal + '\'' +
                ", recordCount='" + recordCount + '\'' +
                ", orderDetail=" + orderDetail +
                '}';
    }
}
