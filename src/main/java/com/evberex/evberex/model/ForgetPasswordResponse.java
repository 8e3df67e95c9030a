/*
 * Holds a forgot-password reply: a result code and message, an sms_no string and a support string.
 * It has the same fields as CheckMobileResponse minus name, but the two types share no code, so
 * each must be changed separately.
 */
package com.evberex.evberex.model;

public class ForgetPasswordResponse {
    private int result_code;
    private String result_msg;
    private String sms_no;
    private String support;

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public String getSms_no() {
        return sms_no;
    }

    public String getSupport() {
        return support;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public void setSms_no(String sms_no) {
        this.sms_no = sms_no;
    }

    public void setSupport(String support) {
        this.support = support;
    }
}
