/*
 * Describes one fuel fill-up: the odometer as an int, a FuelType object, and the rest (amounts,
 * rates, dates and times) as Strings. Getters and setters store and return values as given.
 * Nothing here computes one figure from another; for example, amount_paid is never checked against
 * quantity times rate_per_unit.
 */
package com.veltarel.model;

public class FuelFilling {
    /**
     * Defaults to 0 when never set, which cannot be told apart from a real reading of zero.
     */
    int  odometer;
    /**
     * fuel_type_name and fuel_type.name are separate fields with no link between them, so setting
     * one leaves the other unchanged.
     */
    String quantity, filling_date, usage, amount_paid, filling_time, average_per_unit, rate_per_unit, fuel_type_name,
        cost_per_unit;
    /**
     * Null until set; calling getFuel_type().getName() on an instance without a fuel type throws
     * NullPointerException.
     */
    FuelType fuel_type;

    public String getAmount_paid() {
        return amount_paid;
    }

    public String getAverage_per_unit() {
        return average_per_unit;
    }

    public String getCost_per_unit() {
        return cost_per_unit;
    }

    public String getFilling_date() {
        return filling_date;
    }

    public String getFilling_time() {
        return filling_time;
    }

    public FuelType getFuel_type() {
        return fuel_type;
    }

    public String getFuel_type_name() {
        return fuel_type_name;
    }

    public int getOdometer() {
        return odometer;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getRate_per_unit() {
        return rate_per_unit;
    }

    public String getUsage() {
        return usage;
    }

    public void setAmount_paid(String amount_paid) {
        this.amount_paid = amount_paid;
    }

    public void setAverage_per_unit(String average_per_unit) {
        this.average_per_unit = average_per_unit;
    }

    public void setCost_per_unit(String cost_per_unit) {
        this.cost_per_unit = cost_per_unit;
    }

    public void setFilling_date(String filling_date) {
        this.filling_date = filling_date;
    }

    public void setFilling_time(String filling_time) {
        this.filling_time = filling_time;
    }

    public void setFuel_type(FuelType fuel_type) {
        this.fuel_type = fuel_type;
    }

    public void setFuel_type_name(String fuel_type_name) {
        this.fuel_type_name = fuel_type_name;
    }

    public void setOdometer(int odometer) {
        this.odometer = odometer;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setRate_per_unit(String rate_per_unit) {
        this.rate_per_unit = rate_per_unit;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    /**
     * Static nested, so it can be created without a FuelFilling; name and unit are free text with
     * no fixed set of values.
     */
    public static class FuelType {
        String name, unit;

        public String getName() {
            return name;
        }

        public String getUnit() {
            return unit;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }
    }
}
