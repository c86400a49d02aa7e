package com.veltarel.model;

import java.io.Serializable;

/**
 * One notification of the alerts feed. Passed to the map screen as a Serializable extra. The id
 * is kept as text because it is sent back as the last_id paging cursor.
 */
public class Message implements Serializable {
    /**
     * Send this back exactly as received as last_id. All fields are Strings, so the object stays
     * Serializable for the intent extra; a new field must be Serializable too.
     */
    private String id;
    private String type;
    private String device_name;
    private String description;
    private String timestamp;
    /**
     * Text coordinates must be parsed before placing a marker. Expect the parse to fail on null or
     * empty values.
     */
    private String lat;
    private String lng;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getDescription() {
        return description;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
