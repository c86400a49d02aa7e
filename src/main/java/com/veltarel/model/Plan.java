/*
 * Describes a plan offer: currency code and symbol, merchant name, description and phone, the
 * payment gateways and the subscription plan, all held in private fields with plain getters and
 * setters and no checks.
 */
package com.veltarel.model;

public class Plan
{
    private String currency_code;

    private String currency_symbol;

    /**
     * getGateways returns the stored array itself and setGateways keeps the caller's array, so
     * changing its elements later changes what this Plan holds.
     */
    private Gateway[] gateways;

    private String merchant_description;

    private String merchant_name;

    private String mobile_no;

    /**
     * subscription_plan stays null until setSubscription_plan is called.
     */
    private Subscription subscription_plan;

    public String getCurrency_code ()
    {
        return currency_code;
    }

    public String getCurrency_symbol ()
    {
        return currency_symbol;
    }

    public Gateway[] getGateways ()
    {
        return gateways;
    }

    public String getMerchant_description ()
    {
        return merchant_description;
    }

    public String getMerchant_name ()
    {
        return merchant_name;
    }

    public String getMobile_no ()
    {
        return mobile_no;
    }

    public Subscription getSubscription_plan ()
    {
        return subscription_plan;
    }

    public void setCurrency_code (String currency_code)
    {
        this.currency_code = currency_code;
    }

    public void setCurrency_symbol (String currency_symbol)
    {
        this.currency_symbol = currency_symbol;
    }

    public void setGateways (Gateway[] gateways)
    {
        this.gateways = gateways;
    }

    public void setMerchant_description (String merchant_description)
    {
        this.merchant_description = merchant_description;
    }

    public void setMerchant_name (String merchant_name)
    {
        this.merchant_name = merchant_name;
    }

    public void setMobile_no (String mobile_no)
    {
        this.mobile_no = mobile_no;
    }

    public void setSubscription_plan (Subscription subscription_plan)
    {
        this.subscription_plan = subscription_plan;
    }

}
