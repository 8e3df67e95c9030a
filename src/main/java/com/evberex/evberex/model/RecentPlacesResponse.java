/*
 * Holds a recent-places reply: a list of RecentPlace entries under history, and a result code and
 * message.
 */
package com.evberex.evberex.model;

import java.util.List;

public class RecentPlacesResponse {
    /**
     * The setter keeps the given list reference, and the value is null until setHistory runs.
     */
    private List<RecentPlace> history;
    private int result_code;
    private String result_msg;

    public List<RecentPlace> getHistory() {
        return history;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public void setHistory(List<RecentPlace> history) {
        this.history = history;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }
}
