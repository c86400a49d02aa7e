/*
 * Holds one stop-or-move record as nine strings and can be passed between Android components as a
 * Parcelable. writeToParcel writes the nine fields in a fixed order, and the Parcel constructor
 * reads them back in that same order. CREATOR is how the platform rebuilds instances. Coordinates
 * and durations stay as text.
 */
package com.veltarel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Event implements Parcelable{
    String event, stop_end, stop_start, latitude, longitude, stop_duration, move_start, move_end, moving_duration;

    /**
     * Reads must follow writeToParcel's order exactly, because Parcel strings carry no names. If
     * the two lists drift apart, for example by swapping the latitude and longitude writes, every
     * later value lands in the wrong field. This is the only constructor, so code outside the
     * package and its subclasses gets instances through CREATOR.
     */
    protected Event(Parcel in) {
        event = in.readString();
        stop_end = in.readString();
        stop_start = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        stop_duration = in.readString();
        move_start = in.readString();
        move_end = in.readString();
        moving_duration = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(event);
        dest.writeString(stop_end);
        dest.writeString(stop_start);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(stop_duration);
        dest.writeString(move_start);
        dest.writeString(move_end);
        dest.writeString(moving_duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    public String getEvent() {
        return event;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMove_end() {
        return move_end;
    }

    public String getMove_start() {
        return move_start;
    }

    public String getMoving_duration() {
        return moving_duration;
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

    public void setEvent(String event) {
        this.event = event;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMove_end(String move_end) {
        this.move_end = move_end;
    }

    public void setMove_start(String move_start) {
        this.move_start = move_start;
    }

    public void setMoving_duration(String moving_duration) {
        this.moving_duration = moving_duration;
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

}
