package com.veltarel.model;

/**
 * A resolved address cached for one vehicle, with the coordinates it was resolved for. The
 * coordinates are kept as Strings, as Vehicle holds them.
 */
public class Address {
    /**
     * Id of the vehicle this address belongs to.
     */
    private int device_id;
    private String address;
    /**
     * The coordinates are Strings, so comparing them with a vehicle's is textual: "12.50" and
     * "12.5" differ.
     */
    private String lat;
    private String lng;

    public int getDevice_id() {
        return device_id;
    }

    public String getAddress() {
        return address;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
