/*
 * Holds a password-change reply: a result code, a result message and a session string, set and
 * read through plain accessors.
 */
package com.evberex.evberex.model;

public class ChangePasswordResponse {
    private int result_code;
    private String result_msg;
    /**
     * Null until setSession is called, and no format is checked.
     */
    private String session;

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public String getSession() {
        return session;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
