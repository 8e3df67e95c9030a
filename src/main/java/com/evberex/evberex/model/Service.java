package com.evberex.evberex.model;

/**
 * One service of available_service. value holds a number as text.
 */
public class Service {
    private String name;
    private String key;
    private String value;
    private String pic;
    private int type;

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getPic() {
        return pic;
    }

    public int getType() {
        return type;
    }
}
