package com.veltarel.model;

import java.io.Serializable;

/**
 * A point of interest as listed by the POI endpoints. Passed to the edit screen as a Serializable
 * extra. A circle uses latitude, longitude and radius (metres); a polygon keeps its vertices as
 * the text of a JSON array of "lat,lng" strings. The coordinates and radius are kept as text.
 * geofence is present only in a vehicle's list and tells whether its in/out events are enabled.
 */
public class PointOfInterest implements Serializable {
    private int id;
    private String name;
    private String type;
    /**
     * Only the fields of the current shape are meaningful, and the others may be null.
     */
    private String shape;
    private String latitude;
    private String longitude;
    /**
     * Metres as text, for example "250". Parse it before drawing the circle.
     */
    private String radius;
    /**
     * For example ["12.5,77.6","12.6,77.7"]. Parse the JSON array first, then split each entry on
     * the comma into lat and lng.
     */
    private String vertices;
    private String address;
    /**
     * This is null outside a vehicle's list, so check it before reading in and out.
     */
    private Geofence geofence;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getShape() {
        return shape;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getRadius() {
        return radius;
    }

    public String getVertices() {
        return vertices;
    }

    public String getAddress() {
        return address;
    }

    public Geofence getGeofence() {
        return geofence;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public void setVertices(String vertices) {
        this.vertices = vertices;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setGeofence(Geofence geofence) {
        this.geofence = geofence;
    }

    /**
     * A vehicle's geofence on this point: in and out are 1 when that event is enabled, else 0.
     */
    public static class Geofence implements Serializable {
        /**
         * Geofence must stay Serializable or passing the whole point as an extra fails. Here 1
         * means the event is enabled and 0 means disabled.
         */
        private int in;
        private int out;

        public int getIn() {
            return in;
        }

        public int getOut() {
            return out;
        }

        public void setIn(int in) {
            this.in = in;
        }

        public void setOut(int out) {
            this.out = out;
        }
    }
}
