/*
 * Holds a place lookup reply: a result code and message and two double values, x and y, each with
 * a getter and setter.
 */
package com.evberex.evberex.model;

public class PlaceResponse {
    private int result_code;
    private String result_msg;
    /**
     * Both doubles read 0.0 until set, and the setters accept any double, including NaN and the
     * infinities.
     */
    private double x;
    private double y;

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }
}
