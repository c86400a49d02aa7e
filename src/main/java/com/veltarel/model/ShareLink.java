/*
 * Holds one share link for a device: its id, name and token, the device id and name, and start and
 * expiry times kept as strings. It has plain getters and setters and supports Java serialization.
 */
package com.veltarel.model;

import java.io.Serializable;

/**
 * None of the seven fields is transient or static, so default serialization writes all of them,
 * including token.
 */
public class ShareLink implements Serializable {
    private int device_id;
    private String device_name;
    /**
     * Start and expiry stay plain strings; nothing here compares them or checks whether a link has
     * expired.
     */
    private String expiry_at;
    private int id;
    private String name;
    private String start_at;
    private String token;

    public int getDevice_id() {
        return device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getExpiry_at() {
        return expiry_at;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStart_at() {
        return start_at;
    }

    public String getToken() {
        return token;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setExpiry_at(String expiry_at) {
        this.expiry_at = expiry_at;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStart_at(String start_at) {
        this.start_at = start_at;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
