/*
 * Holds a calculation reply: two strings, a list of CalculateResponseItem entries, and a result
 * code and message, each exposed by a matching getter and setter.
 */
package com.evberex.evberex.model;

import java.util.List;

public class CalculateResponse {
    private String add;
    private String add2;
    /**
     * Stored by reference and null until setItems runs, so callers should expect null as well as
     * an empty list.
     */
    private List<CalculateResponseItem> items;
    private int result_code;
    private String result_msg;

    public String getAdd() {
        return add;
    }

    public String getAdd2() {
        return add2;
    }

    public List<CalculateResponseItem> getItems() {
        return items;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public void setAdd(String add) {
        this.add = add;
    }

    public void setAdd2(String add2) {
        this.add2 = add2;
    }

    public void setItems(List<CalculateResponseItem> items) {
        this.items = items;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }
}
