/*
 * Serializable pair of an int tip_id and a name string with plain accessors. tip_id reads 0 and
 * name null until set.
 */
package com.cynedor.app.main.discover.entity;

import java.io.Serializable;

public class TagEntity implements Serializable {
    private int tip_id;
    private String name;

    public int getTip_id() {
        return tip_id;
    }

    public void setTip_id(int tip_id) {
        this.tip_id = tip_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
