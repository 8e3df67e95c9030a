/*
 * Holds the full login reply: a result code and message, user identity fields (id, names, image,
 * invite code, email), a session string, and the ints offer, credit, default_pay, driver_id and
 * order_id. All setters come first and all getters after, and each pair simply stores and returns
 * one field. Nothing is derived or checked, so callers see exactly what was set, with 0 for unset
 * ints and null for unset strings.
 */
package com.evberex.evberex.model;

public class LoginResponse {


    private int result_code;
    private int id;
    private String first_name;
    private String last_name;
    private String image;
    private String invite_code;
    private String email;
    /**
     * The session string is stored as given, so an empty or null session is kept the same as any
     * other value.
     */
    private String session;
    private int offer;
    private int credit;
    private int default_pay;
    /**
     * driver_id and order_id are plain ints, so a value of 0 looks the same whether it was set to
     * 0 or never set at all.
     */
    private int driver_id;
    private int order_id;
    private String result_msg;

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setOffer(int offer) {
        this.offer = offer;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public void setDefault_pay(int default_pay) {
        this.default_pay = default_pay;
    }

    public void setDriver_id(int driver_id) {
        this.driver_id = driver_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public int getResult_code() {
        return this.result_code;
    }

    public int getId() {
        return this.id;
    }

    public String getFirst_name() {
        return this.first_name;
    }

    public String getLast_name() {
        return this.last_name;
    }

    public String getImage() {
        return this.image;
    }

    public String getInvite_code() {
        return this.invite_code;
    }

    public String getEmail() {
        return this.email;
    }

    public String getSession() {
        return this.session;
    }

    public int getOffer() {
        return this.offer;
    }

    public int getCredit() {
        return this.credit;
    }

    public int getDefault_pay() {
        return this.default_pay;
    }

    public int getDriver_id() {
        return this.driver_id;
    }

    public int getOrder_id() {
        return this.order_id;
    }

    public String getResult_msg() {
        return this.result_msg;
    }

}
