package com.veltarel.model;

/**
 * A stored account: the login response saved under its API token by saveUserSession, which
 * also adds the server "url".
 */
public class User {
    /**
     * This is also the key saveUserSession stores the account under, so two logins with the same
     * token share one entry.
     */
    private String api_token;
    private String name;
    private String user_name;
    /**
     * This is absent from the login response itself. It stays null until saveUserSession sets it.
     */
    private String url;

    public String getApi_token() {
        return api_token;
    }

    public String getName() {
        return name;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUrl() {
        return url;
    }

    public void setApi_token(String api_token) {
        this.api_token = api_token;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
