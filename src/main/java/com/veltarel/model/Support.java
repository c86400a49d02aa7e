/*
 * Plain data holder for a support contact. Each of the ten String fields has a getter and a setter
 * that read or write it unchanged, with no checks, so any field may be null when the source lacks
 * it.
 */
package com.veltarel.model;

/**
 * Support contact returned under "support" by the support endpoint and kept in preferences.
 */
public class Support {
    private String name;
    /**
     * Phone numbers and the pincode are Strings, so leading zeros and plus signs are kept exactly
     * as given.
     */
    private String mobile_no;
    private String alt_mobile_no;
    private String email;
    private String address;
    /**
     * Kept separately from address; nothing here joins the two.
     */
    private String address_2;
    private String city;
    private String state;
    private String pincode;
    /**
     * Holds the path text only; nothing here loads or checks it.
     */
    private String image_path;

    public String getName() {
        return name;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public String getAlt_mobile_no() {
        return alt_mobile_no;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getAddress_2() {
        return address_2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPincode() {
        return pincode;
    }

    public String getImage_path() {
        return image_path;
    }

    /**
     * Setters assign the value as given, null included, so a caller can clear any field.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setMobile_no(String mobile_no) {
        this.mobile_no = mobile_no;
    }

    public void setAlt_mobile_no(String alt_mobile_no) {
        this.alt_mobile_no = alt_mobile_no;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddress_2(String address_2) {
        this.address_2 = address_2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }
}
