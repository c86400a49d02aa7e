/*
 * Carries one service record for a device: its name, interval settings, repeat count, last and
 * next service times, trigger margin, is_due and is_active values and time left. It moves between
 * Android components through Parcel. writeToParcel and the Parcel constructor write and read the
 * fourteen fields in one fixed order, and CREATOR is the entry point Android uses to rebuild an
 * instance. Apart from that pair, the class only gets and sets fields.
 */
package com.veltarel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Service implements Parcelable {
    private int id;
    private int device_id;
    private String device_name;
    private String name;
    private String interval_type;
    private String interval_unit;
    private int repeat;
    private String last_service_at;
    private int interval;
    private String next_service_at;
    private int trigger_margin;
    private int is_due;
    /**
     * is_due and is_active are ints rather than booleans, so they are written and read with
     * writeInt and readInt like the other counters.
     */
    private int is_active;
    private String time_left;

    /**
     * The only constructor reads from a Parcel, and it must read each field in exactly the order
     * writeToParcel writes it, because parcel values carry no names. Reading interval before
     * last_service_at, for example, would put an int where a string is expected and misalign every
     * later read.
     */
    protected Service(Parcel in) {
        id = in.readInt();
        device_id = in.readInt();
        device_name = in.readString();
        name = in.readString();
        interval_type = in.readString();
        interval_unit = in.readString();
        repeat = in.readInt();
        last_service_at = in.readString();
        interval = in.readInt();
        next_service_at = in.readString();
        trigger_margin = in.readInt();
        is_due = in.readInt();
        is_active = in.readInt();
        time_left = in.readString();
    }

    /**
     * Any field added to the class must be written here and read in the constructor at the same
     * position; otherwise the reader falls out of step with the writer.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeInt(device_id);
        parcel.writeString(device_name);
        parcel.writeString(name);
        parcel.writeString(interval_type);
        parcel.writeString(interval_unit);
        parcel.writeInt(repeat);
        parcel.writeString(last_service_at);
        parcel.writeInt(interval);
        parcel.writeString(next_service_at);
        parcel.writeInt(trigger_margin);
        parcel.writeInt(is_due);
        parcel.writeInt(is_active);
        parcel.writeString(time_left);
    }

    /**
     * Android looks for a public static final field named CREATOR to recreate Parcelable objects.
     * createFromParcel delegates to the protected constructor, and newArray returns an array of
     * the requested size whose slots are all null.
     */
    public static final Parcelable.Creator<Service> CREATOR = new Parcelable.Creator<Service>() {
        @Override
        public Service createFromParcel(Parcel in) {
            return new Service(in);
        }

        @Override
        public Service[] newArray(int size) {
            return new Service[size];
        }
    };

    /**
     * Returns 0 because no field is a file descriptor, so the parcel needs no special content
     * flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    public int getDevice_id() {
        return device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public int getId() {
        return id;
    }

    public int getInterval() {
        return interval;
    }

    public String getInterval_type() {
        return interval_type;
    }

    public String getInterval_unit() {
        return interval_unit;
    }

    public int getIs_active() {
        return is_active;
    }

    public int getIs_due() {
        return is_due;
    }

    public String getLast_service_at() {
        return last_service_at;
    }

    public String getName() {
        return name;
    }

    public String getNext_service_at() {
        return next_service_at;
    }

    public int getRepeat() {
        return repeat;
    }

    public String getTime_left() {
        return time_left;
    }

    public int getTrigger_margin() {
        return trigger_margin;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setInterval_type(String interval_type) {
        this.interval_type = interval_type;
    }

    public void setInterval_unit(String interval_unit) {
        this.interval_unit = interval_unit;
    }

    public void setIs_active(int is_active) {
        this.is_active = is_active;
    }

    public void setIs_due(int is_due) {
        this.is_due = is_due;
    }

    public void setLast_service_at(String last_service_at) {
        this.last_service_at = last_service_at;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNext_service_at(String next_service_at) {
        this.next_service_at = next_service_at;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setTime_left(String time_left) {
        this.time_left = time_left;
    }

    public void setTrigger_margin(int trigger_margin) {
        this.trigger_margin = trigger_margin;
    }
}
