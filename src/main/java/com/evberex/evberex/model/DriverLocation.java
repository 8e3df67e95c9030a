package com.evberex.evberex.model;

import java.io.Serializable;

/**
 * The driver's position in set_travel; x is the latitude and y the longitude, degree the heading.
 */
public class DriverLocation implements Serializable {
    private double x;
    private double y;
    private float degree;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public float getDegree() {
        return degree;
    }
}
