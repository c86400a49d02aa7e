/*
 * Holds a list of time spans, each with start and end strings and a length in seconds, plus one
 * int total; setters store values as given, with no checks.
 */
package com.veltarel.model;

public class AcHour {
    Hours[] ac_hours;

    /**
     * Kept apart from the spans: nothing here sums duration_seconds into it, so the two can
     * disagree if they are set separately.
     */
    int total_duration;

    public Hours[] getAc_hours() {
        return ac_hours;
    }

    public int getTotal_duration() { return total_duration; }

    public void setAc_hours(Hours[] ac_hours) {
        this.ac_hours = ac_hours;
    }

    public void setTotal_duration(int total_duration) { this.total_duration = total_duration; }

    public static class Hours {
        int duration_seconds;

        String end, start;

        public int getDuration_seconds() {
            return duration_seconds;
        }

        public String getEnd() {
            return end;
        }

        public String getStart() {
            return start;
        }

        public void setDuration_seconds(int duration_seconds) {
            this.duration_seconds = duration_seconds;
        }

        public void setEnd(String end) {
            this.end = end;
        }

        public void setStart(String start) {
            this.start = start;
        }
    }
}
