/*
 * Holds a password-reset reply: a result code and message, id, first and last name, image, invite
 * code, email, session, credit and driver_id, with each field's getter followed by its setter. It
 * has the same fields as LoginResponse minus offer, default_pay and order_id, but the two types
 * share no code, so a field added to one is not added to the other.
 */
package com.evberex.evberex.model;

public class ResetPasswordResponse {

    private int result_code;
    private String result_msg;
    private int id;
    private String first_name;
    private String last_name;
    private String image;
    private String invite_code;
    private String email;
    /**
     * Null until setSession runs, and the setter stores whatever string it receives, including an
     * empty one.
     */
    private String session;
    /**
     * credit and driver_id are ints that read 0 until set.
     */
    private int credit;
    private int driver_id;

    public int getResult_code() {
        return this.result_code;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public String getResult_msg() {
        return this.result_msg;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirst_name() {
        return this.first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return this.last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getInvite_code() {
        return this.invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSession() {
        return this.session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public int getCredit() {
        return this.credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public int getDriver_id() {
        return this.driver_id;
    }

    public void setDriver_id(int driver_id) {
        this.driver_id = driver_id;
    }

}
