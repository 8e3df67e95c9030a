/*
 * Holds a discount-code reply: a result code and message plus two integers, offer and credit, with
 * all setters declared before the getters.
 */
package com.evberex.evberex.model;

public class DiscountCodeResponse {

    private int result_code;
    private String result_msg;
    /**
     * Both offer and credit are primitive ints, so they read 0 when never set and can never be
     * null.
     */
    private int offer;
    private int credit;

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public void setOffer(int offer) {
        this.offer = offer;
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

    public int getOffer() {
        return this.offer;
    }

    public int getCredit() {
        return this.credit;
    }
}
