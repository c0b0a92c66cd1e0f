/*
 * A BaseInfo subtype whose id and name go straight to BaseInfo.
 */
package com.cynedor.app.main.tool.activity;

import com.cynedor.app.main.tool.entity.BaseInfo;

public class GroupInfo extends BaseInfo{
    public GroupInfo() {
    }

    public GroupInfo(String id, String name) {
        super(id, name);
    }
}
