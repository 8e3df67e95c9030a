/*
 * Holds the driver's name and mobile number, a support contact, image references for driver and
 * car, and the car's name and number; nothing here sets them, and each getter returns its field
 * unchanged.
 */
package com.evberex.evberex.model;

/**
 * The driver and car of trip_info.
 */
public class DriverInfo {
    private String name;
    private String mobile;
    private String support;
    private String driver_image;
    private String car_image;
    private String car_name;
    private String car_no;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSupport() {
        return support;
    }

    public String getDriver_image() {
        return driver_image;
    }

    public String getCar_image() {
        return car_image;
    }

    public String getCar_name() {
        return car_name;
    }

    public String getCar_no() {
        return car_no;
    }
}
