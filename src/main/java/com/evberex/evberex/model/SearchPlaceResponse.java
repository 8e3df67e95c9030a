/*
 * Holds a place search reply: a list of Place entries under addreses, and a result code and
 * message.
 */
package com.evberex.evberex.model;

import java.util.List;

public class SearchPlaceResponse {
    /**
     * Stored by reference, so changes made to the list after setAddreses show through the getter;
     * it is null until set.
     */
    private List<Place> addreses;
    private int result_code;
    private String result_msg;

    public List<Place> getAddreses() {
        return addreses;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public void setAddreses(List<Place> addreses) {
        this.addreses = addreses;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }
}
