/*
 * Carries the link returned for an uploaded image alongside a result code and message. image_link
 * stays null until its setter runs.
 */
package com.evberex.evberex.model;

public class UploadImageResponse {
    private String image_link;
    private int result_code;
    private String result_msg;

    public String getImage_link() {
        return image_link;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public void setImage_link(String image_link) {
        this.image_link = image_link;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }
}
