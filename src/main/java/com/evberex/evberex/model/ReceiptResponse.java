/*
 * Holds a trip receipt reply: a result code and message, a float distance, and the ints stop_time,
 * pay_method, passenger_cost, off and credit. Setters come first and getters after, and none of
 * them computes or checks anything.
 */
package com.evberex.evberex.model;

public class ReceiptResponse {

    private int result_code;
    private String result_msg;
    /**
     * A float carries about seven significant digits, so large or finely split distances are
     * rounded when stored.
     */
    private float distance;
    private int stop_time;
    private int pay_method;
    /**
     * passenger_cost, off and credit are separate ints, and no total or net amount is derived from
     * them here.
     */
    private int passenger_cost;
    private int off;
    private int credit;

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setStop_time(int stop_time) {
        this.stop_time = stop_time;
    }

    public void setPay_method(int pay_method) {
        this.pay_method = pay_method;
    }

    public void setPassenger_cost(int passenger_cost) {
        this.passenger_cost = passenger_cost;
    }

    public void setOff(int off) {
        this.off = off;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public int getResult_code() {
        return this.result_code;
    }

    public String getResult_msg() {
        return this.result_msg;
    }

    public float getDistance() {
        return this.distance;
    }

    public int getStop_time() {
        return this.stop_time;
    }

    public int getPay_method() {
        return this.pay_method;
    }

    public int getPassenger_cost() {
        return this.passenger_cost;
    }

    public int getOff() {
        return this.off;
    }

    public int getCredit() {
        return this.credit;
    }
}
