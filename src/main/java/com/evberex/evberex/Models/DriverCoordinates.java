package com.evberex.evberex.Models;

/**
 * A driver's position from setCoord: x is the latitude, y the longitude.
 */
public class DriverCoordinates {
    private int id;
    private double x, y;

    public DriverCoordinates(int id, double x, double y) {
        this.id = id;
        this.x = x;
        this.y = y;
    }

    public double getLatitude() {
        return x;
    }

    public double getLongitude() {
        return y;
    }
}
