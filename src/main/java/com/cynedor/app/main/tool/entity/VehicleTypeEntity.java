/*
 * Holds a vehicle model description as twenty-eight String fields, each with a plain getter and
 * setter and no validation. Numeric-looking values such as displacement, gear, cylinders, years
 * and price stay text, so they are compared and sorted as strings unless the caller parses them.
 * The class defines no toString, equals or hashCode, so two instances with the same values are
 * still unequal, and logging shows only the class name and hash.
 */
package com.cynedor.app.main.tool.entity;

import java.io.Serializable;

public class VehicleTypeEntity implements Serializable{

    /**
     * factory : 上海大众
     * brand : 大众凌渡
     * series : 1.2-4
     * displacement : 12
     * engine : 18
     * transmission : 自动
     * gear : 12
     * emission : 4
     * series_code : AMTINS_416439
     * vintage_year : 2014
     * discontinued_year : default
     * guiding_price : 15
     * vintage_month : 16
     * product_month : 8
     * car_line : BIY
     * sale_name : default
     * car_type : 48
     * car_level : H
     * car_body : Sedan
     * door_count : default
     * seat_count : default
     * max_power : default
     * fuel_type : Petrol
     * transmission_description : 15
     * fuel_label : default
     * cylinders : 2
     * driving_type : FWD
     */

    private String factory;
    private String brand;
    private String series;
    /**
     * Stored as text, so string order applies: "12" sorts before "8" because '1' comes before '8',
     * while Integer.parseInt gives 12 > 8.
     */
    private String displacement;
    private String engine;
    private String transmission;
    private String gear;
    private String emission;
    private String series_code;
    /**
     * Year and month fields are independent Strings, and nothing here checks that a month lies in
     * 1 to 12 or that discontinued_year follows vintage_year.
     */
    private String vintage_year;
    private String discontinued_year;
    /**
     * The sample block shows 15 with no unit. Parsing this for arithmetic fails on null or on
     * non-numeric text such as the sample's default, so callers must guard before converting.
     */
    private String guiding_price;
    private String vintage_month;
    private String product_month;
    private String car_line;
    private String sale_name;
    private String car_type;
    private String car_level;
    private String car_body;
    /**
     * door_count, seat_count and max_power may hold the text default instead of a number, as the
     * sample block shows, so check the value before parsing it.
     */
    private String door_count;
    private String seat_count;
    private String max_power;
    private String fuel_type;
    private String transmission_description;
    private String fuel_label;
    private String cylinders;
    private String driving_type;
    /**
     * levelId is absent from the sample block above but is read and written like the other fields,
     * and it stays null until setLevelId is called.
     */
    private String levelId;

    public String getFactory() {
        return factory;
    }

    public void setFactory(String factory) {
        this.factory = factory;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getDisplacement() {
        return displacement;
    }

    /**
     * Any String is accepted, including null, so code that shows or parses this value must check
     * it first.
     */
    public void setDisplacement(String displacement) {
        this.displacement = displacement;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public String getTransmission() {
        return transmission;
    }

    public void setTransmission(String transmission) {
        this.transmission = transmission;
    }

    public String getGear() {
        return gear;
    }

    public void setGear(String gear) {
        this.gear = gear;
    }

    public String getEmission() {
        return emission;
    }

    public void setEmission(String emission) {
        this.emission = emission;
    }

    /**
     * Returns exactly the value set, with no trimming or case change, so callers matching codes
     * must compare them exactly.
     */
    public String getSeries_code() {
        return series_code;
    }

    public void setSeries_code(String series_code) {
        this.series_code = series_code;
    }

    public String getVintage_year() {
        return vintage_year;
    }

    public void setVintage_year(String vintage_year) {
        this.vintage_year = vintage_year;
    }

    public String getDiscontinued_year() {
        return discontinued_year;
    }

    public void setDiscontinued_year(String discontinued_year) {
        this.discontinued_year = discontinued_year;
    }

    public String getGuiding_price() {
        return guiding_price;
    }

    public void setGuiding_price(String guiding_price) {
        this.guiding_price = guiding_price;
    }

    public String getVintage_month() {
        return vintage_month;
    }

    public void setVintage_month(String vintage_month) {
        this.vintage_month = vintage_month;
    }

    public String getProduct_month() {
        return product_month;
    }

    public void setProduct_month(String product_month) {
        this.product_month = product_month;
    }

    public String getCar_line() {
        return car_line;
    }

    public void setCar_line(String car_line) {
        this.car_line = car_line;
    }

    public String getSale_name() {
        return sale_name;
    }

    public void setSale_name(String sale_name) {
        this.sale_name = sale_name;
    }

    public String getCar_type() {
        return car_type;
    }

    public void setCar_type(String car_type) {
        this.car_type = car_type;
    }

    /**
     * Values such as the single letter in the sample are kept as given, and nothing maps them to
     * another form.
     */
    public String getCar_level() {
        return car_level;
    }

    public void setCar_level(String car_level) {
        this.car_level = car_level;
    }

    public String getCar_body() {
        return car_body;
    }

    public void setCar_body(String car_body) {
        this.car_body = car_body;
    }

    public String getDoor_count() {
        return door_count;
    }

    public void setDoor_count(String door_count) {
        this.door_count = door_count;
    }

    public String getSeat_count() {
        return seat_count;
    }

    public void setSeat_count(String seat_count) {
        this.seat_count = seat_count;
    }

    public String getMax_power() {
        return max_power;
    }

    public void setMax_power(String max_power) {
        this.max_power = max_power;
    }

    public String getFuel_type() {
        return fuel_type;
    }

    public void setFuel_type(String fuel_type) {
        this.fuel_type = fuel_type;
    }

    /**
     * transmission_description is separate from transmission, so setting one leaves the other
     * unchanged.
     */
    public String getTransmission_description() {
        return transmission_description;
    }

    public void setTransmission_description(String transmission_description) {
        this.transmission_description = transmission_description;
    }

    public String getFuel_label() {
        return fuel_label;
    }

    public void setFuel_label(String fuel_label) {
        this.fuel_label = fuel_label;
    }

    public String getDriving_type() {
        return driving_type;
    }

    public void setDriving_type(String driving_type) {
        this.driving_type = driving_type;
    }

    /**
     * Returns text, so a cylinder count must be parsed before any arithmetic; it returns null if
     * the value was never set.
     */
    public String getCylinders() {
        return cylinders;
    }

    public void setCylinders(String cylinders) {
        this.cylinders = cylinders;
    }

    public String getLevelId() {
        return levelId;
    }

    /**
     * Stores the reference given, null included, and no other field changes when levelId is set.
     */
    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }
}
