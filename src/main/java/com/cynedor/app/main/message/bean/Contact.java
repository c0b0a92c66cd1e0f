/*
 * Mutable holder for one address-book contact, filled through setters. ContactsMyActivity groups
 * its rows by firstLetter and shows the name, the phone and the photo at photoUrl.
 */
package com.cynedor.app.main.message.bean;

/**
 * 通讯录联系人。
 */
public class Contact {
    /**
     * Grouping and side-bar jumps compare this value with equals, so contacts in the same group
     * must carry identical strings.
     */
    private String firstLetter;
    private String contactPhone;
    private String contactName;
    private String sortKey;
    /**
     * Null makes the list show the default avatar; otherwise NativeImageLoader parses it as a
     * content URI.
     */
    private String photoUrl;

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
