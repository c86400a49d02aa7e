/*
 * Holds one response about idle periods: a status and message, a timezone, a total duration
 * string, the device it concerns and a list of Idle entries. Every field is public and also has a
 * getter and setter, so callers may use either. Nothing here validates, sorts or sums the entries.
 */
package com.veltarel.model;

import java.util.ArrayList;

public class IdleVehicleList {
    /**
     * Zero until set, so a default instance cannot be told apart from one whose status really is
     * 0.
     */
    public int status;
    /**
     * total_duration is a String here, while each Idle keeps time as an int, and no code links the
     * two.
     */
    public String message, timezone, total_duration;
    public Device device;
    /**
     * Null until set, so loops over getIdles() need a null check; an empty list is kept as given.
     */
    public ArrayList<Idle> idles;

    public Device getDevice() {
        return device;
    }

    public ArrayList<Idle> getIdles() {
        return idles;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getTotal_duration() {
        return total_duration;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setIdles(ArrayList<Idle> idles) {
        this.idles = idles;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setTotal_duration(String total_duration) {
        this.total_duration = total_duration;
    }

    /**
     * Static nested, so instances need no enclosing list; id defaults to 0 and name to null.
     */
    public static class Device {
        public int id;
        public String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * One idle period. Times appear both plain and with a _tz variant, alongside a formatted_time
     * string and a numeric time, all stored separately with no conversion between them.
     */
    public static class Idle {
        public String address, end_time, end_time_tz, formatted_time, start_time, start_time_tz, state;
        /**
         * Defaults to false, so an entry built without setting it reads as unfinished.
         */
        public boolean finished;
        /**
         * Each defaults to 0.0, which is a valid map point, so an unset entry cannot be told apart
         * by its coordinates alone.
         */
        public double latitude, longitude;
        public int time;

        public String getAddress() {
            return address;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getEnd_time_tz() {
            return end_time_tz;
        }

        public boolean getFinished() {
            return finished;
        }

        public String getFormatted_time() {
            return formatted_time;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getStart_time_tz() {
            return start_time_tz;
        }

        public String getState() {
            return state;
        }

        public int getTime() {
            return time;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public void setEnd_time_tz(String end_time_tz) {
            this.end_time_tz = end_time_tz;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        public void setFormatted_time(String formatted_time) {
            this.formatted_time = formatted_time;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public void setStart_time_tz(String start_time_tz) {
            this.start_time_tz = start_time_tz;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setTime(int time) {
            this.time = time;
        }
    }
}
