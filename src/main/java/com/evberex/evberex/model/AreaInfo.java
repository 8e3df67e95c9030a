/*
 * Carries an area reply: two strings, a list of Service entries, a list of Vehicle entries, and a
 * result code with its message. The accessors only store and return values, so nothing is
 * validated or derived here.
 */
package com.evberex.evberex.model;

import java.util.List;

public class AreaInfo {
    private String add;
    private String ads;
    /**
     * The setter keeps the caller's list reference itself, so later changes to that list show
     * through getAvailebles, and the value stays null until set.
     */
    private List<Service> availebles;
    private List<Vehicle> drivers;
    private int result_code;
    private String result_msg;

    public String getAdd() {
        return add;
    }

    public String getAds() {
        return ads;
    }

    public List<Service> getAvailebles() {
        return availebles;
    }

    public List<Vehicle> getDrivers() {
        return drivers;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public void setAdd(String add) {
        this.add = add;
    }

    public void setAds(String ads) {
        this.ads = ads;
    }

    public void setAvailebles(List<Service> availebles) {
        this.availebles = availebles;
    }

    public void setDrivers(List<Vehicle> drivers) {
        this.drivers = drivers;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }
}
