/*
 * Holds one insurance record as plain data: an int id, VIN, plate, claim count, share VIN, share
 * plate, share link and display link, each with a getter and setter and no checks. Gson in the
 * record fragment fills a list of these from JSON. No field carries @SerializedName, so each JSON
 * key must match its field name exactly, underscores included.
 */
package com.cynedor.app.main.report.entity;

import java.io.Serializable;

public class InsuranceRecordEntity implements Serializable {
    
	  private int insure_id;
	  private String vin;
	  private String plate;
	  private int claimCount;
	  
	  private String share_url;
	  private String share_vin;
	  private String share_plate;
	  
	  private String show_url;
	  
	public String getShare_url() {
		return share_url;
	}
	  public void setShare_url(String share_url) {
			this.share_url = share_url;
	  }
	  

	public String getShow_url() {
		return show_url;
	}
	public void setShow_url(String show_url) {
		this.show_url = show_url;
	}
	  
	  
	public String getShare_vin() {
		return share_vin;
	}
	public void setShare_vin(String share_vin) {
		this.share_vin = share_vin;
	}
	 
	public String getShare_plate() {
		return share_plate;
	}
	public void setShare_plate(String share_plate) {
		this.share_plate = share_plate;
	}
	  
	  
	  public int getInsure_id() {
		return insure_id;
	  }
      public void setInsure_id(int insure_id) {
		this.insure_id = insure_id;
	  }
		  
      public String getVin() {
		return vin;
	  }
	 public void setVin(String vin) {
		this.vin = vin;
	  }
	  
	  public String getPlate() {
		return plate;
	  }
	  public void setPlate(String plate) {
		this.plate = plate;
	  }
   
	  public int getClaimCount() {
		return claimCount;
	  }
	  public void setClaimCount(int claimCount) {
		this.claimCount = claimCount;
	  }
	  

	/**
	 * Prints only the id, VIN, plate and claim count; the three share fields and show_url are left
	 * out.
	 */
	@Override
	public String toString() {
		return "InsuranceRecordEntity{" +
				"insure_id=" + insure_id +
				", vin='" + vin + '\'' +
				", plate='" + plate + '\'' +
				", claimCount=" + claimCount +
				'}';
	}
}
