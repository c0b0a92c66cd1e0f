/*
 * Serializable base for list items, holding an id, a display name and a selection flag. Instances
 * can be put into Intent or Bundle extras, and each one carries its own checked state.
 */
package com.cynedor.app.main.tool.entity;

import java.io.Serializable;

/**
 * 违章列表的一项（分组或子项）：id、名称和是否勾选。
 */
public class BaseInfo implements Serializable {
    protected String Id;
    protected String name;
    /**
     * Neither constructor sets this, so it starts as false until setChoosed is called.
     */
    protected boolean isChoosed;

    public BaseInfo() {
    }

    public BaseInfo(String id, String name) {
        this.Id = id;
        this.name = name;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChoosed() {
        return isChoosed;
    }

    public void setChoosed(boolean isChoosed) {
        this.isChoosed = isChoosed;
    }
}
