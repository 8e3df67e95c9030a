/*
 * Holds a result code and message with plain getters and setters; nothing validates them, so an
 * unset instance reads code 0 and a null message.
 */
package com.evberex.evberex.model;

public class SimpleResponse {
    private int result_code;
    private String result_msg;

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }
}
