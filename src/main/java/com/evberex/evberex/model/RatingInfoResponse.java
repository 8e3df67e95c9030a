/*
 * Holds a rating-info reply: a driver name, an image string and a result code and message, each
 * with a getter and setter that neither checks nor changes the value.
 */
package com.evberex.evberex.model;

public class RatingInfoResponse {
    private String driver_name;
    /**
     * Null until setImage is called, and any string is accepted.
     */
    private String image;
    private int result_code;
    private String result_msg;

    public String getDriver_name() {
        return driver_name;
    }

    public String getImage() {
        return image;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }
}
