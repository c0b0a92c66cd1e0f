/*
 * Holds one vehicle report as the app receives it: ids, VIN, plate and engine numbers, brand and
 * series, logo and report links, a query time range, timestamps and several int flags, each with a
 * plain getter and setter. Gson fills it from JSON by matching keys to field names, except where
 * @SerializedName gives another key. Extending LitePal's DataSupport lets instances be saved to
 * and loaded from the local database. It is also Serializable, so it can travel inside an Intent
 * or Bundle. No field is computed or checked, and times stay as the strings received.
 */
package com.cynedor.app.main.report.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class ReportEntity extends DataSupport implements Serializable {

    // JSON 中的 "id" 对应 report_id，"report_id" 对应 myReport
    @SerializedName("reportentity")
    private int id;
    /**
     * Getter names follow the fields, not the JSON keys: for {"id":7,"report_id":3},
     * getReport_id() returns 7 and getMyReport() returns 3.
     */
    @SerializedName("report_id")
    private int  myReport;
    public int getMyReport() {
        return myReport;
    }

    public void setMyReport(int myReport) {
        this.myReport = myReport;
    }
    /**
     * Flags are kept as raw ints, and nothing here limits their values.
     */
    private int is_published;

    private int have_insures;
    public int getHave_insures() {
        return have_insures;
    }

    public void setHave_insures(int have_insures) {
        this.have_insures = have_insures;
    }

    public int getIs_published() {
        return is_published;
    }

    public void setIs_published(int is_published) {
        this.is_published = is_published;
    }

    private String apply_photo;

    public String getApply_photo() {
        return apply_photo;
    }

    public void setApply_photo(String apply_photo) {
        this.apply_photo = apply_photo;
    }

    //消费提醒
    private int service_tip;

    public int getService_tip() {
        return service_tip;
    }

    public void setService_tip(int service_tip) {
        this.service_tip = service_tip;
    }

    //发动机号
    private String motor_number;

    public String getMotor_number() {
        return motor_number;
    }

    public void setMotor_number(String motor_number) {
        this.motor_number = motor_number;
    }

    //车牌号
    private String plate_number;

    public String getPlate_number() {
        return plate_number;
    }

    public void setPlate_number(String plate_number) {
        this.plate_number = plate_number;
    }

    /**
     * The query range and check time are plain strings; no format is parsed or enforced.
     */
    private String brand_query_time_end; //查询结束时间

    public String getBrand_query_time_end() {
        return brand_query_time_end;
    }

    public void setBrand_query_time_end(String brand_query_time_end) {
        this.brand_query_time_end = brand_query_time_end;
    }

    private String brand_query_time_begin;//查询起始时间

    public String getBrand_query_time_begin() {
        return brand_query_time_begin;
    }

    public void setBrand_query_time_begin(String brand_query_time_begin) {
        this.brand_query_time_begin = brand_query_time_begin;
    }

    private String brand_check_time;//查询时间

    public String getBrand_check_time() {
        return brand_check_time;
    }

    public void setBrand_check_time(String brand_check_time) {
        this.brand_check_time = brand_check_time;
    }

    private String brand;
    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    /**
     * created_at and report_created_at are separate strings, and nothing here derives one from the
     * other.
     */
    private String created_at;

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    private String report_created_at;

    public String getReport_created_at() {
        return report_created_at;
    }

    public void setReport_created_at(String report_created_at) {
        this.report_created_at = report_created_at;
    }

    /**
     * Returns the value read from the reportentity key, not the JSON id key, which lands in
     * report_id.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Gson matches names case-sensitively by default, so this field is filled only by an
     * upper-case VIN key.
     */
    private String VIN;
    private String logo_thumb_url;
    private String logo_url;
    private String remark;
    /**
     * The annotation, not the field name, picks the key: renaming the field keeps it bound to JSON
     * id, but editing the annotation changes which key fills it.
     */
    @SerializedName("id")
    private int report_id;
    private String report_url;
    private String series;
    private int status;

    private String share_url;

	public String getShare_url() {
		return share_url;
	}
	  public void setShare_url(String share_url) {
			this.share_url = share_url;
	  }
	  
	  
    public String getLogo_thumb_url() {
        return logo_thumb_url;
    }

    public void setLogo_thumb_url(String logo_thumb_url) {
        this.logo_thumb_url = logo_thumb_url;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getReport_id() {
        return report_id;
    }

    public void setReport_id(int report_id) {
        this.report_id = report_id;
    }

    public String getReport_url() {
        return report_url;
    }

    public void setReport_url(String report_url) {
        this.report_url = report_url;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    /**
     * Stored as received; no meaning is assigned to its values here.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVIN() {
        return VIN;
    }

    public void setVIN(String VIN) {
        this.VIN = VIN;
    }

    /**
     * Prints every field except have_insures, each under its field name rather than its JSON key.
     */
    @Override
    public String toString() {
        return "ReportEntity{" +
                "id=" + id +
                ", report_id=" + report_id +
                ", myReport=" + myReport +
                ", VIN='" + VIN + '\'' +
                ", series='" + series + '\'' +
                ", brand='" + brand + '\'' +
                ", logo_url='" + logo_url + '\'' +
                ", logo_thumb_url='" + logo_thumb_url + '\'' +
                ", created_at='" + created_at + '\'' +
                ", report_created_at='" + report_created_at + '\'' +
                ", status=" + status +
                ", remark='" + remark + '\'' +
                ", report_url='" + report_url + '\'' +
                ", share_url='" + share_url + '\'' +
                ", brand_check_time='" + brand_check_time + '\'' +
                ", brand_query_time_begin='" + brand_query_time_begin + '\'' +
                ", brand_query_time_end='" + brand_query_time_end + '\'' +
                ", motor_number='" + motor_number + '\'' +
                ", plate_number='" + plate_number + '\'' +
                ", service_tip=" + service_tip +
                ", apply_photo='" + apply_photo + '\'' +
                ", is_published=" + is_published +
                '}';
    }
}
