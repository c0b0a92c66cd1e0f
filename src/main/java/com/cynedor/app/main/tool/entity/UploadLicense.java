/*
 * Carries three String values, vin, lid and created_at, through plain getters and setters with no
 * checks. It defines no toString, so printing it shows only the class name and hash code.
 */
package com.cynedor.app.main.tool.entity;

import java.io.Serializable;

public class UploadLicense implements Serializable{

    /**
     * vin : 9
     * 	lid : 23
     * 	created_at : default
     */

    private String vin;
    private String lid;
    private String created_at;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getLid() {
        return lid;
    }

    public void setLid(String lid) {
        this.lid = lid;
    }
}
