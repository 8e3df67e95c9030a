/*
 * Holds a free-trip reply: a message, a referral code and a result code and message, all passed
 * through unchanged by their accessors.
 */
package com.evberex.evberex.model;

public class FreeTripResponse {
    private String message;
    /**
     * The setter does no trimming or case change, so what is set is exactly what getReferral_code
     * returns.
     */
    private String referral_code;
    private int result_code;
    private String result_msg;

    public String getMessage() {
        return message;
    }

    public String getReferral_code() {
        return referral_code;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setReferral_code(String referral_code) {
        this.referral_code = referral_code;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }
}
