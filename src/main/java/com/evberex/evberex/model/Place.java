/*
 * Pairs an address string with a place_id string, and the accessors keep the field spellings
 * addres and place_id exactly.
 */
package com.evberex.evberex.model;

public class Place {
    private String addres;
    private String place_id;

    public String getAddres() {
        return addres;
    }

    public String getPlace_id() {
        return place_id;
    }

    public void setAddres(String addres) {
        this.addres = addres;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }
}
