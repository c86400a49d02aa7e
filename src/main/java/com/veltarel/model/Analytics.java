/*
 * Carries driving figures for a date, all held as Strings, with one getter and one setter per
 * field and no parsing or checks.
 */
package com.veltarel.model;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so Java computes one from the class shape; adding, removing or
 * retyping a field makes copies serialized before the change fail to read back.
 */
public class Analytics implements Serializable {
    /**
     * Speeds, distance and times stay as text, so callers must parse them and handle null, since
     * each is null until set.
     */
    String distance_travelled, date, idle_time, max_speed, avg_speed, moving_time, stoppage_time;

    public String getAvg_speed() {
        return avg_speed;
    }

    public String getDate() {
        return date;
    }

    public String getDistance_travelled() {
        return distance_travelled;
    }

    public String getIdle_time() {
        return idle_time;
    }

    public String getMax_speed() {
        return max_speed;
    }

    public String getMoving_time() {
        return moving_time;
    }

    public String getStoppage_time() {
        return stoppage_time;
    }

    public void setAvg_speed(String avg_speed) {
        this.avg_speed = avg_speed;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDistance_travelled(String distance_travelled) {
        this.distance_travelled = distance_travelled;
    }

    public void setIdle_time(String idle_time) {
        this.idle_time = idle_time;
    }

    public void setMax_speed(String max_speed) {
        this.max_speed = max_speed;
    }

    public void setMoving_time(String moving_time) {
        this.moving_time = moving_time;
    }

    public void setStoppage_time(String stoppage_time) {
        this.stoppage_time = stoppage_time;
    }
}
