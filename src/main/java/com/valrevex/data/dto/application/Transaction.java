/*
 * A serializable bean for one purchase: the media item's id, the device id and phone number it
 * came from, and its price, each behind a plain getter and setter.
 */
package com.valrevex.data.dto.application;

import java.io.Serializable;

/**
 * One purchase of a media item, recorded by device and phone number.
 */
public class Transaction implements Serializable {

    /**
     * Boxed, so an unset id reads back as null rather than zero.
     */
    private Long mediaId;
    private String deviceId;
    private String phoneNumber;
    /**
     * The price is held as text, and nothing here parses or checks it.
     */
    private String price;

    public Long getMediaId() {
        return mediaId;
    }

    public void setMediaId(Long mediaId) {
        this.mediaId = mediaId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
