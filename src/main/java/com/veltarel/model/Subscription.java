package com.veltarel.model;

/**
 * The subscription plan a renewal buys; amount is the price for one vehicle.
 */
public class Subscription
{
    private int id;

    /**
     * Price for one vehicle; n vehicles cost amount × n, e.g. 499.0 × 3 = 1497.0.
     */
    private double amount;

    public int getId ()
    {
        return id;
    }

    public double getAmount ()
    {
        return amount;
    }

    public void setId (int id)
    {
        this.id = id;
    }

    public void setAmount (double amount)
    {
        this.amount = amount;
    }

}
