package com.evberex.evberex.model;

/**
 * A car near the origin, from available_service and last_location; x is the latitude and y the longitude.
 */
public class Vehicle {
    private double x;
    private double y;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
