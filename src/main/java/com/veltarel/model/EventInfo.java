/*
 * Holds details of one event or trip as nineteen string fields plus a list of route points, and
 * travels between Android components as a Parcelable. Only the strings go into the parcel, written
 * and read in one fixed order, so an instance rebuilt through CREATOR has routes null. Route
 * points keep their numbers as double and int, while the outer fields keep coordinates, speeds and
 * lengths as text.
 */
package com.veltarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EventInfo implements Parcelable {
    private String event, latitude, start_latitude, end_latitude, longitude, start_longitude, end_longitude, duration,
            stop_duration, address, start_address, end_address, start, end, stop_start, stop_end, route_length, top_speed,
            avg_speed;
    /**
     * This list is public, outside the parcel and never set by the constructor, so it is null
     * until a caller assigns it. Code reading it after unparcelling must handle null.
     */
    public ArrayList<Route> routes;

    /**
     * The nineteen readString calls mirror writeToParcel one for one. Since the parcel stores
     * values without names, inserting a field in only one of the two methods shifts every later
     * value. For example, a field added after duration only on the write side would put that new
     * value into stop_duration and the old top_speed into avg_speed.
     */
    protected EventInfo(Parcel in) {
        event = in.readString();
        latitude = in.readString();
        start_latitude = in.readString();
        end_latitude = in.readString();
        longitude = in.readString();
        start_longitude = in.readString();
        end_longitude = in.readString();
        duration = in.readString();
        stop_duration = in.readString();
        address = in.readString();
        start_address = in.readString();
        end_address = in.readString();
        start = in.readString();
        end = in.readString();
        stop_start = in.readString();
        stop_end = in.readString();
        route_length = in.readString();
        top_speed = in.readString();
        avg_speed = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(event);
        dest.writeString(latitude);
        dest.writeString(start_latitude);
        dest.writeString(end_latitude);
        dest.writeString(longitude);
        dest.writeString(start_longitude);
        dest.writeString(end_longitude);
        dest.writeString(duration);
        dest.writeString(stop_duration);
        dest.writeString(address);
        dest.writeString(start_address);
        dest.writeString(end_address);
        dest.writeString(start);
        dest.writeString(end);
        dest.writeString(stop_start);
        dest.writeString(stop_end);
        dest.writeString(route_length);
        dest.writeString(top_speed);
        dest.writeString(avg_speed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EventInfo> CREATOR = new Creator<EventInfo>() {
        @Override
        public EventInfo createFromParcel(Parcel in) {
            return new EventInfo(in);
        }

        @Override
        public EventInfo[] newArray(int size) {
            return new EventInfo[size];
        }
    };

    /**
     * Static accessor returning the same CREATOR instance that the platform looks up by field
     * name.
     */
    public static Creator<EventInfo> getCREATOR() {
        return CREATOR;
    }

    /**
     * Route is inner, not static, so each one needs an enclosing EventInfo, as in info.new
     * Route(). Its fields are public, with no accessors, and default to 0 or null.
     */
    public class Route {
        public double latitude, longitude;
        public int speed, angle, altitude, id;
        /**
         * Server and tracker times stay as text, and params is kept as one string that nothing
         * here parses.
         */
        public String params, dt_server, dt_tracker;
    }

    public String getAddress() {
        return address;
    }

    public String getAvg_speed() {
        return avg_speed;
    }

    public String getDuration() {
        return duration;
    }

    public String getEnd() {
        return end;
    }

    public String getEnd_address() {
        return end_address;
    }

    public String getEnd_latitude() {
        return end_latitude;
    }

    public String getEnd_longitude() {
        return end_longitude;
    }

    public String getEvent() {
        return event;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getRoute_length() {
        return route_length;
    }

    public String getStart() {
        return start;
    }

    public String getStart_address() {
        return start_address;
    }

    public String getStart_latitude() {
        return start_latitude;
    }

    public String getStart_longitude() {
        return start_longitude;
    }

    public String getStop_duration() {
        return stop_duration;
    }

    public String getStop_end() {
        return stop_end;
    }

    public String getStop_start() {
        return stop_start;
    }

    public String getTop_speed() {
        return top_speed;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAvg_speed(String avg_speed) {
        this.avg_speed = avg_speed;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setEnd_address(String end_address) {
        this.end_address = end_address;
    }

    public void setEnd_latitude(String end_latitude) {
        this.end_latitude = end_latitude;
    }

    public void setEnd_longitude(String end_longitude) {
        this.end_longitude = end_longitude;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setRoute_length(String route_length) {
        this.route_length = route_length;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setStart_address(String start_address) {
        this.start_address = start_address;
    }

    public void setStart_latitude(String start_latitude) {
        this.start_latitude = start_latitude;
    }

    public void setStart_longitude(String start_longitude) {
        this.start_longitude = start_longitude;
    }

    public void setStop_duration(String stop_duration) {
        this.stop_duration = stop_duration;
    }

    public void setStop_end(String stop_end) {
        this.stop_end = stop_end;
    }

    public void setStop_start(String stop_start) {
        this.stop_start = stop_start;
    }

    public void setTop_speed(String top_speed) {
        this.top_speed = top_speed;
    }
}
