package com.veltarel.model;

/**
 * One configured alert of a vehicle, as listed by the alert settings endpoint. is_active is kept
 * as text ("true"/"false").
 */
public class Alerts {
    /**
     * Type names the alert, and value holds its setting as text.
     */
    private String type;
    private String value;
    /**
     * This is text, so compare it with "true"; it does not parse as a boolean field.
     */
    private String is_active;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getIs_active() {
        return is_active;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setIs_active(String is_active) {
        this.is_active = is_active;
    }
}
