/*
 * Holds one fare row of a cost calculation: a key, a text value, a whole-number cost and a picture
 * reference.
 */
package com.evberex.evberex.model;

/**
 * One priced row of calculate_cost.
 */
public class CalculateResponseItem {
    private String key;
    private String value;
    private int cost;
    private String pic;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public int getCost() {
        return cost;
    }

    public String getPic() {
        return pic;
    }
}
