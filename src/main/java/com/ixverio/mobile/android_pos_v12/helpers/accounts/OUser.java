/*
 * A plain holder for one stored user's login, server and profile data, filled and read field by
 * field through its setters and getters. OdooAccountManager keeps the password as the Android
 * account's password and every other field as text user data. It builds an OUser from those values
 * in getDetails, and getAndroidName gives the name that account is found by.
 */
package com.ixverio.mobile.android_pos_v12.helpers.accounts;

/**
 * A user signed in on this device, as stored in an Android account.
 */
public class OUser {

    private String username;
    private String database;
    private String password;
    private String name;
    private String timezone;
    private String avatar;
    private String host;
    /**
     * Integer, so these can stay null until set, while companyId is an int and starts at 0.
     */
    private Integer userId;
    private Integer partnerId;
    private int companyId;
    private boolean isActive;
    /**
     * Read back from the account's user data with Boolean.parseBoolean, so any stored text other
     * than "true" becomes false.
     */
    private boolean allowForceConnect;

    /**
     * The Android account's name: the login and the database, "login[database]".
     */
    public String getAndroidName() {
        // For username "admin" and database "shop" this gives "admin[shop]". OdooAccountManager
        // finds the account by this exact name, so changing either field makes the user point to a
        // different account.
        return username + "[" + database + "]";
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * The user's image, base64.
     */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * The server address as typed, without the scheme when none was typed.
     */
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(Integer partnerId) {
        this.partnerId = partnerId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    /**
     * True for the account signed in last.
     */
    public boolean isActive() {
        return isActive;
    }

    /**
     * OdooAccountManager.login sets this flag on every stored account, true only for the account
     * logged into, so setting it here changes nothing that is stored.
     */
    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean isAllowForceConnect() {
        return allowForceConnect;
    }

    public void setAllowForceConnect(boolean allowForceConnect) {
        this.allowForceConnect = allowForceConnect;
    }
}
