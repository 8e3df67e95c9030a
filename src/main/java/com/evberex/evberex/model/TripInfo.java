/*
 * Holds one trip's details as plain fields with getters and setters and no logic. These are three
 * address strings, a link, six doubles named x1 to y3, and several int settings. Nothing validates
 * or relates the fields: unset ints read 0 and unset strings read null.
 */
package com.evberex.evberex.model;

public class TripInfo {
    private int cost;
    /**
     * start_add, distance_add and distance2_add are free strings, and nothing requires the second
     * destination string to be set.
     */
    private String distance_add;
    private String distance2_add;
    private String start_add;
    /**
     * round_trip is an int rather than a boolean, so any value can be stored; no code here limits
     * it to 0 or 1.
     */
    private int round_trip;
    /**
     * offer, upper and cost are independent ints, and no check here relates them to each other.
     */
    private int offer;
    private int upper;
    private String link;
    private double x1;
    private double y1;
    private double x2;
    private double y2;
    private double x3;
    private double y3;
    /**
     * type and payment_method are ints here, while TripHistory stores its type and pay_method as
     * strings.
     */
    private int type;
    private int payment_method;

    public int getCost() {
        return cost;
    }

    public String getDistance_add() {
        return distance_add;
    }

    public String getDistance2_add() {
        return distance2_add;
    }

    public String getStart_add() {
        return start_add;
    }

    public int getRound_trip() {
        return round_trip;
    }

    public int getOffer() {
        return offer;
    }

    public int getUpper() {
        return upper;
    }

    public String getLink() {
        return link;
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

    public int getType() {
        return type;
    }

    public int getPayment_method() {
        return payment_method;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public void setDistance_add(String distance_add) {
        this.distance_add = distance_add;
    }

    public void setDistance2_add(String distance2_add) {
        this.distance2_add = distance2_add;
    }

    public void setStart_add(String start_add) {
        this.start_add = start_add;
    }

    public void setRound_trip(int round_trip) {
        this.round_trip = round_trip;
    }

    public void setOffer(int offer) {
        this.offer = offer;
    }

    public void setUpper(int upper) {
        this.upper = upper;
    }

    public void setLink(String link) {
        this.link = link;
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

    public void setType(int type) {
        this.type = type;
    }

    public void setPayment_method(int payment_method) {
        this.payment_method = payment_method;
    }
}
