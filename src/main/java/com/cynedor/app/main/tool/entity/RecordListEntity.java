/*
 * Stores one vehicle's summary row: plate, city, engine number, VIN, a String licence field, and
 * integer totals for amount, points and undealCount. Extending LitePal's DataSupport lets the
 * object be saved to and queried from the local database, and Serializable lets it be passed
 * whole.
 */
package com.cynedor.app.main.tool.entity;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class RecordListEntity extends DataSupport implements Serializable{

	private int record_id;

	/**
	 * LitePal uses a field named id as the table's primary key, so record_id is kept as a separate
	 * ordinary column.
	 */
	private int id;

	/**
	 * plate_num : c1313
	 * chargeAmount : 123313
	 * demeritPoint : 13131
	 * undealCount : 9
	 */

	private String plate_num;
	/**
	 * These are ints, so a value that was never set reads as 0 rather than null.
	 */
	private int chargeAmount;
	private int demeritPoint;
	private int undealCount;
	private String city;
	private String engine_num;
	private String VIN;
	private String isNeedDrivingLicense;

	public String getIsNeedDrivingLicense() {
		return isNeedDrivingLicense;
	}

	public void setIsNeedDrivingLicense(String isNeedDrivingLicense) {
		this.isNeedDrivingLicense = isNeedDrivingLicense;
	}

	public String getVIN() {
		return VIN;
	}

	public void setVIN(String VIN) {
		this.VIN = VIN;
	}

	public String getEngine_num() {
		return engine_num;
	}

	public void setEngine_num(String engine_num) {
		this.engine_num = engine_num;
	}

	public int getRecord_id() {
		return record_id;
	}

	public void setRecord_id(int record_id) {
		this.record_id = record_id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * A second accessor pair for the same engine_num field as getEngine_num, so a value set
	 * through either name is seen by both getters.
	 */
	public String getEnginNum() {
		return engine_num;
	}

	public void setEnginNum(String enginNum) {
		this.engine_num = enginNum;
	}

	/**
	 * Likewise reads and writes VIN, so setVin and setVIN overwrite each other.
	 */
	public String getVin() {
		return VIN;
	}

	public void setVin(String vin) {
		this.VIN = vin;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPlate_num() {
		return plate_num;
	}

	public void setPlate_num(String plate_num) {
		this.plate_num = plate_num;
	}

	public int getChargeAmount() {
		return chargeAmount;
	}

	public void setChargeAmount(int chargeAmount) {
		this.chargeAmount = chargeAmount;
	}

	public int getDemeritPoint() {
		return demeritPoint;
	}

	public void setDemeritPoint(int demeritPoint) {
		this.demeritPoint = demeritPoint;
	}

	public int getUndealCount() {
		return undealCount;
	}

	public void setUndealCount(int undealCount) {
		this.undealCount = undealCount;
	}

	@Override
	public String toString() {
		return "RecordListEntity{record_id=" + record_id + ", id=" + id + ", plate_num='" + plate_num
				+ "', chargeAmount=" + chargeAmount + ", demeritPoint=" + demeritPoint + ", undealCount=" + undealCount
				+ ", city='" + city + "', engine_num='" + engine_num + "', VIN='" + VIN + "', isNeedDrivingLicense='"
				+ isNeedDrivingLicense + "'}";
	}
}
