/*
 * Read-only record of one dealer member: id, phone, nickname and trader_month_query. It has no
 * setters or constructor, so its fields can only be filled by reflection-based deserialisation.
 */
package com.cynedor.app.main.tool.carmerchant.enity;

/**
 * 车商成员（/traders/members 的 data）。
 */
public class MemberEnity {
    private int id;
    private String phone;
    private int trader_month_query; // 本月查询次数
    private String nickname;

    public int getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public int getTrader_month_query() {
        return trader_month_query;
    }

    public String getNickname() {
        return nickname;
    }
}
