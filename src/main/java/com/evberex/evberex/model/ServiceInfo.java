package com.evberex.evberex.model;

/**
 * One key and value row of service_info.
 */
public class ServiceInfo {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
