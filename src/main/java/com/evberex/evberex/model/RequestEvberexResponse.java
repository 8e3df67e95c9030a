/*
 * Holds the reply to a request: a massage string, the result code and message, and the ints
 * order_id, driver_id and wait. Setters are grouped before getters, and each only moves one field
 * in or out.
 */
package com.evberex.evberex.model;

public class RequestEvberexResponse {
    private String massage;
    private int result_code;
    private String result_msg;

    private int order_id;

    private int driver_id;

    /**
     * wait, order_id and driver_id are primitive ints, so each reads 0 when its setter has not
     * been called.
     */
    private int wait;

    public void setMassage(String massage) {
        this.massage = massage;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public void setDriver_id(int driver_id) {
        this.driver_id = driver_id;
    }

    public void setWait(int wait) {
        this.wait = wait;
    }

    public String getMassage() {
        return this.massage;
    }

    public int getResult_code() {
        return this.result_code;
    }

    public String getResult_msg() {
        return this.result_msg;
    }

    public int getOrder_id() {
        return this.order_id;
    }

    public int getDriver_id() {
        return this.driver_id;
    }

    public int getWait() {
        return this.wait;
    }
}
