/*
 * Pairs a result code and message with a list of Transaction records. The setter stores the
 * caller's list reference and the getter returns that same reference, so changes made through
 * either are shared.
 */
package com.evberex.evberex.model;

import java.util.List;

public class TransactionResponse {
    private int result_code;
    private String result_msg;
    private List<Transaction> transactions;

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public List<Transaction> getTransactions() {
        return transactions;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public void setTransactions(List<Transaction> transactions) {
        this.transactions = transactions;
    }
}
