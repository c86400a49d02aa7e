/*
 * Holds one gateway's settings: an id, name, key and secret, currency code, merchant name and
 * description, and a staging indicator. Each field has a plain getter and setter.
 */
package com.veltarel.model;

public class Gateway {
    int id;
    /**
     * Strings default to null and id to 0 until set, and no setter rejects empty or null values.
     */
    String name, key, secret, currency_code, pg_merchant_description, pg_merchant_name;
    /**
     * Kept as an int rather than a boolean, and isIs_staging returns that int unchanged, so
     * callers decide which values mean staging.
     */
    private int is_staging;

    public String getCurrency_code() {
        return currency_code;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getPg_merchant_description() {
        return pg_merchant_description;
    }

    public String getPg_merchant_name() {
        return pg_merchant_name;
    }

    public String getSecret() {
        return secret;
    }

    public int isIs_staging() {
        return is_staging;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_staging(int is_staging) {
        this.is_staging = is_staging;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPg_merchant_description(String pg_merchant_description) {
        this.pg_merchant_description = pg_merchant_description;
    }

    public void setPg_merchant_name(String pg_merchant_name) {
        this.pg_merchant_name = pg_merchant_name;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
