/*
 * Serializable data holder for a trader account: numeric ids, type and company text, phone, role,
 * two integer query counts, a user id and a host name, each with a getter and setter that do no
 * checks. Being Serializable lets an instance travel whole through Java serialization, for example
 * as an Intent extra, as long as every field stays serializable.
 */
package com.cynedor.app.main.tool.carmerchant.enity;

import java.io.Serializable;

public class TraderInfo implements Serializable {
    private int id;
    private String trader_type;
    private String company;
    private String type_word;
    private String phone;
    private String role;
    private int month_query;
    private int rest_query;

    public String getHost_name() {
        return host_name;
    }

    public void setHost_name(String host_name) {
        this.host_name = host_name;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * Declared after its accessors, which has no effect on behavior. Unset ints read as 0 and
     * unset strings as null.
     */
    private int user_id;
    private String host_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTrader_type() {
        return trader_type;
    }

    public void setTrader_type(String trader_type) {
        this.trader_type = trader_type;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getType_word() {
        return type_word;
    }

    public void setType_word(String type_word) {
        this.type_word = type_word;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getMonth_query() {
        return month_query;
    }

    public void setMonth_query(int month_query) {
        this.month_query = month_query;
    }

    public int getRest_query() {
        return rest_query;
    }

    public void setRest_query(int rest_query) {
        this.rest_query = rest_query;
    }

    /**
     * Lists all ten fields. Strings are wrapped in single quotes and ints are printed bare, so a
     * null company shows as company='null'.
     */
    @Override
    public String toString() {
        return "TraderInfo{" +
                "id=" + id +
                ", trader_type='" + trader_type + '\'' +
                ", company='" + company + '\'' +
                ", type_word='" + type_word + '\'' +
                ", phone='" + phone + '\'' +
                ", role='" + role + '\'' +
                ", month_query=" + month_query +
                ", rest_query=" + rest_query +
                ", user_id=" + user_id +
                ", host_name='" + host_name + '\'' +
                '}';
    }
}
