/*
 * Plain holder for one discover entry: a name, cover and show URLs, and share description and
 * image, exposed only through getters.
 */
package com.cynedor.app.main.discover.adapter;

/**
 * 发现列表的一项（/discovers 的 data）。
 */
public class DiscoverEntity {
    private String name;
    private String cover_url;
    private String show_url;
    private String share_desc;
    private String share_img;

    public String getName() {
        return name;
    }

    public String getCover_url() {
        return cover_url;
    }

    public String getShow_url() {
        return show_url;
    }

    public String getShare_desc() {
        return share_desc;
    }

    public String getShare_img() {
        return share_img;
    }
}
