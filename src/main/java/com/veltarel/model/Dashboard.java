/*
 * Wraps one Summary of per-state counts; the outer object only holds the reference, and Summary's
 * counts default to zero until set.
 */
package com.veltarel.model;

public class Dashboard {
    private  Summary summary;

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }

    /**
     * Summary is an inner, not static, class, so each instance needs an enclosing Dashboard, as in
     * dashboard.new Summary(); any code that builds one, including reflection, must supply that
     * outer object.
     */
    public class Summary {
        int expired, idle, inyard, moving, offline, stopped;

        public int getExpired() { return expired; }

        public int getIdle() {
            return idle;
        }

        public int getInyard() { return inyard; }

        public int getMoving() {
            return moving;
        }

        public int getOffline() {
            return offline;
        }

        public int getStopped() {
            return stopped;
        }

        public void setExpired(int expired) { this.expired = expired; }

        public void setIdle(int idle) {
            this.idle = idle;
        }

        public void setInyard(int inyard) { this.inyard = inyard; }

        public void setMoving(int moving) {
            this.moving = moving;
        }

        public void setOffline(int offline) {
            this.offline = offline;
        }

        public void setStopped(int stopped) {
            this.stopped = stopped;
        }
    }

}
