/*
 * Holds one transaction record, with comment, id and created_date as strings and credit and value
 * as ints, through plain getters and setters with no validation.
 */
package com.evberex.evberex.model;

public class Transaction {
    private String comment;
    /**
     * created_date is kept as an unparsed string, and nothing here converts it or checks its
     * format.
     */
    private String created_date;
    private int credit;
    private String id;
    private int value;

    public String getComment() {
        return comment;
    }

    public String getCreated_date() {
        return created_date;
    }

    public int getCredit() {
        return credit;
    }

    public String getId() {
        return id;
    }

    public int getValue() {
        return value;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
