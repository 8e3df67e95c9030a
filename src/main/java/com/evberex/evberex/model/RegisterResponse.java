/*
 * Holds a registration reply: a result code, a profile id, a session string and a result message,
 * each stored and returned unchanged by its accessor pair.
 */
package com.evberex.evberex.model;

public class RegisterResponse {
    private int result_code;
    /**
     * An int that reads 0 until setProfile_id is called.
     */
    private int profile_id;
    private String session;
    private String result_msg;

    public int getResult_code() {
        return result_code;
    }

    public int getProfile_id() {
        return profile_id;
    }

    public String getSession() {
        return session;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }
}
