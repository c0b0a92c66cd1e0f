/*
 * Holds a single name for one list entry, with a getter and setter.
 */
package com.cynedor.app.main.discover.entity;

/**
 * 好车列表的一项。
 */
public class GCarEntity {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
