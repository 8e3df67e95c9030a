/*
 * Holds the four values of an activation reply: a policy link, a numeric result code, a result
 * message and a temporary session string. Each is read and written through a plain getter and
 * setter pair with no checks.
 */
package com.evberex.evberex.model;

public class ActivationResponse {
    private String policy_link;
    private int result_code;
    private String result_msg;
    private String temp_session;

    public String getPolicy_link() {
        return policy_link;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public String getTemp_session() {
        return temp_session;
    }

    public void setPolicy_link(String policy_link) {
        this.policy_link = policy_link;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public void setTemp_session(String temp_session) {
        this.temp_session = temp_session;
    }
}
