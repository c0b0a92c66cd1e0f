/*
 * Plain LitePal model for a brand's query settings and the plate and motor numbers entered for it.
 * It has only getters, setters and toString. It declares no @SerializedName, so any Gson mapping
 * matches JSON keys to these field names exactly as written. That differs from BrandEntity, where
 * "id" is remapped.
 */
package com.cynedor.app.main.vin.entity;

import org.litepal.crud.DataSupport;

public class BrandsEntity extends DataSupport {
    private String status;
    private int id;
    private String name;
    private String query_time_begin;
    private String query_time_end;
    /**
     * The three has_ flags are ints rather than booleans, so an unset flag reads as 0.
     */
    private int has_plate;
    private int has_fixed;
    private int has_motor;
    private String motor_number;
    /**
     * The motor and plate numbers are kept as strings, so leading zeros or letters are kept
     * unchanged.
     */
    private String plate_number;

    public String getMotor_number() {
        return motor_number;
    }

    public void setMotor_number(String motor_number) {
        this.motor_number = motor_number;
    }

    public String getPlate_number() {
        return plate_number;
    }

    public void setPlate_number(String plate_number) {
        this.plate_number = plate_number;
    }

    public int getHas_motor() {
        return has_motor;
    }

    public void setHas_motor(int has_motor) {
        this.has_motor = has_motor;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuery_time_begin() {
        return query_time_begin;
    }

    public void setQuery_time_begin(String query_time_begin) {
        this.query_time_begin = query_time_begin;
    }

    public String getQuery_time_end() {
        return query_time_end;
    }

    public void setQuery_time_end(String query_time_end) {
        this.query_time_end = query_time_end;
    }

    public int getHas_plate() {
        return has_plate;
    }

    public void setHas_plate(int has_plate) {
        this.has_plate = has_plate;
    }

    public int getHas_fixed() {
        return has_fixed;
    }

    public void setHas_fixed(int has_fixed) {
        this.has_fixed = has_fixed;
    }

    /**
     * Strings are printed inside single quotes, so a null string shows as 'null'. The int fields
     * print without quotes.
     */
    @Override
    public String toString() {
        return "BrandsEntity{" +
                "status='" + status + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", query_time_begin='" + query_time_begin + '\'' +
                ", query_time_end='" + query_time_end + '\'' +
                ", has_plate=" + has_plate +
                ", has_fixed=" + has_fixed +
                ", has_motor=" + has_motor +
                ", motor_number='" + motor_number + '\'' +
                ", plate_number='" + plate_number + '\'' +
                '}';
    }
}
