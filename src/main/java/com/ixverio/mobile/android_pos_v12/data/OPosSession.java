/*
 * Holds one point-of-sale session record read from a key/value map. setData fills the id, name,
 * state, config and responsible user through OdooUtility getters. Only sessionName and balance
 * have public setters, so the other fields change only through setData. setData never touches
 * balance, so it stays 0.0 until setBalance is called.
 */
package com.ixverio.mobile.android_pos_v12.data;

import com.ixverio.mobile.android_pos_v12.odooconstant.M2OField;
import com.ixverio.mobile.android_pos_v12.odooutility.OdooUtility;

import java.util.Map;

public class OPosSession {

    private Integer session_id;
    private String sessionName;
    private Integer config_id;
    private String state;
    private Integer responsible_id;
    private String responsible_name;
    private double balance;

    public Integer getSession_id() {
        return session_id;
    }

    private void setSession_id(Integer session_id) {
        this.session_id = session_id;
    }

    public Integer getResponsible_id() {
        return responsible_id;
    }

    private void setResponsible_id(Integer responsible_id) {
        this.responsible_id = responsible_id;
    }

    public String getResponsible_name() {
        return responsible_name;
    }

    private void setResponsible_name(String responsible_name) {
        this.responsible_name = responsible_name;
    }

    public String getState() {
        return state;
    }

    private void setState(String state) {
        this.state = state;
    }

    public Integer getConfig_id() {
        return config_id;
    }

    private void setConfig_id(Integer config_id) {
        this.config_id = config_id;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setData(Map<String, Object> map) {
        setSession_id(OdooUtility.getInteger(map, "id"));
        setSessionName(OdooUtility.getString(map, "name"));
        setConfig_id(OdooUtility.getInteger(map, "config_id"));
        // user_id is read as a many-to-one pair, and its id and display value become
        // responsible_id and responsible_name.
        M2OField user = OdooUtility.getMany2One(map, "user_id");
        setResponsible_id(user.id);
        setResponsible_name(user.value);
        setState(OdooUtility.getString(map, "state"));
        // config_id is read a second time as a many-to-one value, and its id replaces the integer
        // stored a few steps earlier. Because of this order, the many-to-one id is what setData
        // leaves behind.
        M2OField config = OdooUtility.getMany2One(map, "config_id");
        setConfig_id(config.id);
    }
}
