/*
 * Holds a service-info reply: an image string, a result code and message, and a list of
 * ServiceInfo entries whose accessors sit after the others.
 */
package com.evberex.evberex.model;

import java.util.List;

public class ServiceInfoResponse {
    private String image;
    private int result_code;
    private String result_msg;
    /**
     * The list is kept by reference and stays null until setInfo is called.
     */
    private List<ServiceInfo> info;

    public String getImage() {
        return image;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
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

    public List<ServiceInfo> getInfo() {
        return info;
    }

    public void setInfo(List<ServiceInfo> info) {
        this.info = info;
    }
}
