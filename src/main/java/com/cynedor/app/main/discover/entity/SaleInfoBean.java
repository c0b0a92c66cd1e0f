/*
 * Serializable used-car listing model that extends LitePal's DataSupport, so its fields map to
 * columns of a local table and instances inherit methods such as save(). Every private field has a
 * getter and setter pair that store and return the value unchanged, with no validation and no
 * defaults beyond Java's own. Fields and accessors are interleaved, and status, avatar_url and
 * publish_time are declared after the methods that use them, which Java allows.
 */
package com.cynedor.app.main.discover.entity;

import java.io.Serializable;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 数据库表的类
 */
public class SaleInfoBean extends DataSupport implements Serializable {
    /**
     * The int fields here, among them id, seller_id, user_id, status and the counters, read 0
     * until set. As a result, 0 cannot be told apart from a value that was never filled in.
     */
    private int id; //二手车ID
    private String chat_phone;
    private boolean insurance; //交强险是否严重
    /**
     * Like every boolean here, false until its setter is called.
     */
    private boolean index;
    private String match_word;//适配词
    /**
     * Month is an int while car_year is a String, so combining the two needs car_year parsed to a
     * number first.
     */
    private int car_month;
    /**
     * tips_array, car_errors and photos are null until set. Their getters return the stored
     * reference, so edits to a returned list change this object.
     */
    private List<String> tips_array;
    // 配置信息
    private String body;
    private String inner;
    private String long_name; //二手车简称
    /**
     * price and miles are Strings, so comparing or summing them needs parsing, which throws
     * NumberFormatException on non-numeric text.
     */
    private String price;
    private String city_name;// 城市
    private String logo; //二手车LOGO
    private List<String> car_errors;
    private String miles; //车的公里数
    private int seller_id; //卖家的id
    private String role;
    private String sale_name;
    /**
     * Serializing an instance also writes the objects in this list. At runtime they must be
     * serializable, or ObjectOutputStream throws NotSerializableException.
     */
    private List<Photos> photos;

    private String seller;//卖车人姓名

    /**
     * Reads the status field declared below. A method body may refer to a field declared later in
     * the class.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    private int status; //购车标签

    public String getSale_name() {
        return sale_name;
    }

    public void setSale_name(String sale_name) {
        this.sale_name = sale_name;
    }

    public List<Photos> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photos> photos) {
        this.photos = photos;
    }

    private String share_title;
    private String share_description;//车行提供的默认文字
    private String report_url;
    /**
     * share_url and report_share_url are separate fields. Setting one never updates the other.
     */
    private String share_url;//分享出去其它人打开的网页
    private boolean deal_role; // 车行认证状态
    /**
     * favor_num and is_favored are stored independently. A caller that flips is_favored has to
     * adjust favor_num itself, for example from 7 to 8.
     */
    private int favor_num; // 点赞数
    private boolean is_favored; // 是否点过赞了
    private int view_num; // 浏览数
    private String chat_url;

    private String car_year;

    private int user_id;

    //分享的二手车描述
    private String description;

    //二手车分享
    private String report_share_url;
    //此字段用于标识在关注二手车页面删除按钮是否打开
    private boolean open;
    private String report_time;
    /**
     * normal_count and warning_count are kept separately with no total field. A total such as 12
     * plus 3 giving 15 is left to the caller.
     */
    private int normal_count;
    private int warning_count;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getReport_share_url() {
        return report_share_url;
    }

    public void setReport_share_url(String report_share_url) {
        this.report_share_url = report_share_url;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_description() {
        return share_description;
    }

    public void setShare_description(String share_description) {
        this.share_description = share_description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChat_phone() {
        return chat_phone;
    }

    public void setChat_phone(String chat_phone) {
        this.chat_phone = chat_phone;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    private String avatar_url;//头像地址

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCar_year() {
        return car_year;
    }

    public void setCar_year(String car_year) {
        this.car_year = car_year;
    }

    public int getCar_month() {
        return car_month;
    }

    public void setCar_month(int car_month) {
        this.car_month = car_month;
    }

    public boolean isInsurance() {
        return insurance;
    }

    public void setInsurance(boolean insurance) {
        this.insurance = insurance;
    }

    public boolean isIndex() {
        return index;
    }

    public void setIndex(boolean index) {
        this.index = index;
    }

    public List<String> getTips_array() {
        return tips_array;
    }

    public void setTips_array(List<String> tips_array) {
        this.tips_array = tips_array;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getInner() {
        return inner;
    }

    public void setInner(String inner) {
        this.inner = inner;
    }

    public String getMiles() {
        return miles;
    }

    public void setMiles(String miles) {
        this.miles = miles;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLong_name() {
        return long_name;
    }

    public void setLong_name(String long_name) {
        this.long_name = long_name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }


    private String publish_time;

    public String getMatch_word() {
        return match_word;
    }

    public void setMatch_word(String match_word) {
        this.match_word = match_word;
    }

    public List<String> getCar_errors() {
        return car_errors;
    }

    public void setCar_errors(List<String> car_errors) {
        this.car_errors = car_errors;
    }

    public String getReport_url() {
        return report_url;
    }

    public void setReport_url(String report_url) {
        this.report_url = report_url;
    }

    public String getReport_time() {
        return report_time;
    }

    public void setReport_time(String report_time) {
        this.report_time = report_time;
    }

    public int getNormal_count() {
        return normal_count;
    }

    public void setNormal_count(int normal_count) {
        this.normal_count = normal_count;
    }

    public int getWarning_count() {
        return warning_count;
    }

    public void setWarning_count(int warning_count) {
        this.warning_count = warning_count;
    }

    public int getSeller_id() {
        return seller_id;
    }

    public void setSeller_id(int seller_id) {
        this.seller_id = seller_id;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }


    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public boolean isDeal_role() {
        return deal_role;
    }

    public void setDeal_role(boolean deal_role) {
        this.deal_role = deal_role;
    }

    public int getFavor_num() {
        return favor_num;
    }

    public void setFavor_num(int favor_num) {
        this.favor_num = favor_num;
    }

    /**
     * Named is_favored rather than the isX form the other boolean getters use, while its setter is
     * setIs_favored.
     */
    public boolean is_favored() {
        return is_favored;
    }

    public void setIs_favored(boolean is_favored) {
        this.is_favored = is_favored;
    }

    public int getView_num() {
        return view_num;
    }

    public void setView_num(int view_num) {
        this.view_num = view_num;
    }

    public String getChat_url() {
        return chat_url;
    }

    public void setChat_url(String chat_url) {
        this.chat_url = chat_url;
    }
}
