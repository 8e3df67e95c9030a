/*
 * Holds a profile reply: a result code and message, first and last name, email, image, a long
 * birth_date, an int sex, a national code string and a link. Every setter stores its argument as
 * is and every getter returns it, with the setters grouped before the getters.
 */
package com.evberex.evberex.model;

public class ProfileResponse {

    private int result_code;
    private String first_name;
    private String last_name;
    private String email;
    private String image;
    /**
     * Held as a long rather than an int, so values beyond the int range fit; it reads 0 until
     * setBirth_date is called.
     */
    private long birth_date;
    private int sex;
    /**
     * Kept as a String rather than a number, so the setter accepts any text and nothing checks its
     * length or its digits.
     */
    private String national_code;
    private String link;
    private String result_msg;

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setBirth_date(long birth_date) {
        this.birth_date = birth_date;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setNational_code(String national_code) {
        this.national_code = national_code;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public int getResult_code() {
        return this.result_code;
    }

    public String getFirst_name() {
        return this.first_name;
    }

    public String getLast_name() {
        return this.last_name;
    }

    public String getEmail() {
        return this.email;
    }

    public String getImage() {
        return this.image;
    }

    public long getBirth_date() {
        return this.birth_date;
    }

    public int getSex() {
        return this.sex;
    }

    public String getNational_code() {
        return this.national_code;
    }

    public String getLink() {
        return this.link;
    }

    public String getResult_msg() {
        return this.result_msg;
    }

}
