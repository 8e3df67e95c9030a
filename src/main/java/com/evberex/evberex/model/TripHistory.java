/*
 * Holds one past trip's details as plain fields with getters and setters and no logic. It
 * implements Serializable, and every field is a String or a primitive, so default Java
 * serialization covers the whole object; that lets an instance travel in an Intent extra or a
 * Bundle. Nothing checks the fields against each other, so pairs such as cost and passenger_cost,
 * or start_time and end_time, are stored exactly as given.
 */
package com.evberex.evberex.model;

import java.io.Serializable;

/**
 * Among the models shown, only this one is Serializable; TripHistoryResponse, which carries a list
 * of these, is not.
 */
public class TripHistory implements Serializable {
    private String travel_code;
    /**
     * distance and rate use float, so they keep about seven significant digits, unlike the double
     * fields x1 to y3.
     */
    private float distance;
    private String add_start;
    private String add_stop1;
    private String add_stop2;
    /**
     * type and pay_method are strings here, whereas TripInfo stores its type and payment_method as
     * ints, so moving values between the two models needs an explicit conversion.
     */
    private String type;
    private String driver_name;
    /**
     * stop_time, cost, offer, order_id and passenger_cost are ints, so fractional amounts cannot
     * be held and an unset value reads as 0.
     */
    private int stop_time;
    private int cost;
    private int offer;
    private int order_id;
    private String pay_method;
    private float rate;
    private String driver_image;
    private int passenger_cost;
    /**
     * start_time and end_time are unparsed strings, and no duration is derived from them here.
     */
    private String start_time;
    private String end_time;
    private double x1;
    private double y1;
    private double x2;
    private double y2;
    private double x3;
    private double y3;

    public String getTravel_code() {
        return travel_code;
    }

    public float getDistance() {
        return distance;
    }

    public String getAdd_start() {
        return add_start;
    }

    public String getAdd_stop1() {
        return add_stop1;
    }

    public String getAdd_stop2() {
        return add_stop2;
    }

    public String getType() {
        return type;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public int getStop_time() {
        return stop_time;
    }

    public int getCost() {
        return cost;
    }

    public int getOffer() {
        return offer;
    }

    public int getOrder_id() {
        return order_id;
    }

    public String getPay_method() {
        return pay_method;
    }

    public float getRate() {
        return rate;
    }

    public String getDriver_image() {
        return driver_image;
    }

    public int getPassenger_cost() {
        return passenger_cost;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public double getX1() {
        return x1;
    }

    public double getY1() {
        return y1;
    }

    public double getX2() {
        return x2;
    }

    public double getY2() {
        return y2;
    }

    public double getX3() {
        return x3;
    }

    public double getY3() {
        return y3;
    }

    public void setTravel_code(String travel_code) {
        this.travel_code = travel_code;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setAdd_start(String add_start) {
        this.add_start = add_start;
    }

    public void setAdd_stop1(String add_stop1) {
        this.add_stop1 = add_stop1;
    }

    public void setAdd_stop2(String add_stop2) {
        this.add_stop2 = add_stop2;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public void setStop_time(int stop_time) {
        this.stop_time = stop_time;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public void setOffer(int offer) {
        this.offer = offer;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public void setPay_method(String pay_method) {
        this.pay_method = pay_method;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setDriver_image(String driver_image) {
        this.driver_image = driver_image;
    }

    public void setPassenger_cost(int passenger_cost) {
        this.passenger_cost = passenger_cost;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setX1(double x1) {
        this.x1 = x1;
    }

    public void setY1(double y1) {
        this.y1 = y1;
    }

    public void setX2(double x2) {
        this.x2 = x2;
    }

    public void setY2(double y2) {
        this.y2 = y2;
    }

    public void setX3(double x3) {
        this.x3 = x3;
    }

    public void setY3(double y3) {
        this.y3 = y3;
    }
}
