/*
 * Serializable used-car summary with seller contact, price, mileage, tags and photos, reached only
 * through plain getters and setters that store and return values unchanged. Unlike SaleInfoBean,
 * it does not extend DataSupport. It also carries message_num, which SaleInfoBean lacks, while
 * every other field here also appears there.
 */
package com.cynedor.app.main.discover.entity;

import java.io.Serializable;
import java.util.List;

public class SellCarEntity implements Serializable {
    private int id; //二手车ID
    private String logo; //二手车LOGO
    private String long_name; //二手车简称
    /**
     * price, car_year and miles are Strings, so numeric comparison needs parsing, which throws
     * NumberFormatException on non-numeric text.
     */
    private String price;
    private String description;
    private String chat_phone;
    private String seller;//卖车人姓名
    private String car_year;
    private String miles; //车的公里数
    private String role;
    private String city_name;// 城市
    private int favor_num; // 点赞数
    /**
     * Reads 0 until setMessage_num is called, the same as favor_num and id.
     */
    private int message_num; // 留言数

    /**
     * Null until set. The getter hands back the stored list itself, so a caller's changes show up
     * in this object.
     */
    private List<String> tips_array;
    private String sale_name;
    /**
     * Serializing this entity also writes each Photos element. Those objects must be serializable
     * at runtime, or ObjectOutputStream throws NotSerializableException.
     */
    private List<Photos> photos;

    public List<Photos> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photos> photos) {
        this.photos = photos;
    }

    public String getSale_name() {
        return sale_name;
    }

    public void setSale_name(String sale_name) {
        this.sale_name = sale_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getChat_phone() {
        return chat_phone;
    }

    public void setChat_phone(String chat_phone) {
        this.chat_phone = chat_phone;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogo() {
        return logo;
    }

    public void setLong_name(String long_name) {
        this.long_name = long_name;
    }

    public String getLong_name() {
        return long_name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public String getCar_year() {
        return car_year;
    }

    public void setCar_year(String car_year) {
        this.car_year = car_year;
    }

    public void setMiles(String miles) {
        this.miles = miles;
    }

    public String getMiles() {
        return miles;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRole() {
        return role;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public List<String> getTips_array() {
        return tips_array;
    }

    public void setTips_array(List<String> tips_array) {
        this.tips_array = tips_array;
    }

    public void setFavor_num(int favor_num) {
        this.favor_num = favor_num;
    }

    public int getFavor_num() {
        return favor_num;
    }

    public void setMessage_num(int message_num) {
        this.message_num = message_num;
    }

    public int getMessage_num() {
        return message_num;
    }
}
