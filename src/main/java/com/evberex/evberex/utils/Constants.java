/*
 * Shared string keys and integer codes, kept in one place so every caller uses the same spelling
 * and values.
 */
package com.evberex.evberex.utils;

public class Constants {
    /**
     * Each key's value equals its name. Utils reads WEB_VIEW_BASE_URL from the default
     * preferences, so that key must match whatever code writes the base URL.
     */
    public static final String URL = "URL";
    public static final String MOBILE = "MOBILE";
    public static final String SMS_NUMBER = "SMS_NUMBER";
    public static final String SUPPORT_NUMBER = "SUPPORT_NUMBER";
    public static final String TRAVEL_DATA = "TRAVEL_DATA";
    public static final String SEARCH_RESULT = "SEARCH_RESULT";
    public static final String CAMERA_POSITION = "CAMERA_POSITION";
    public static final String IS_IN_TRIP = "IS_IN_TRIP";
    public static final String ORDER_ID = "ORDER_ID";
    public static final String SERVICE = "SERVICE";
    public static final String COST = "COST";
    public static final String PAY_METHOD = "PAY_METHOD";
    public static final String TRIP_EDIT_MODE = "TRIP_EDIT_MODE";
    public static final String TRIP_HISTORY = "TRIP_HISTORY";
    public static final String POLICY_LINK = "POLICY_LINK";
    public static final String WEB_VIEW_BASE_URL = "WEB_VIEW_BASE_URL";
    public static final String DRIVER_ID = "DRIVER_ID";
    public static final String OFFER = "OFFER";
    public static final String BASE_URL = "BASE_URL";
    public static final String LAST_SMS_TIME = "LAST_SMS_TIME";
    public static final String SEARCH_STATE = "SEARCH_STATE";

    /**
     * The app package prefix keeps this action string from colliding with actions defined by other
     * apps.
     */
    public static final String SET_TRAVEL_ACTION = "com.evberex.evberex.SET_TRAVEL";

    /**
     * Four distinct codes, 10 to 13. Callers tell adding from editing, and the first destination
     * from the second, only by these values, so each value must stay unique.
     */
    public static final int TRIP_ADD_DESTINATION = 10;
    public static final int TRIP_EDIT_DESTINATION = 11;
    public static final int TRIP_ADD_SECOND_DESTINATION = 12;
    public static final int TRIP_EDIT_SECOND_DESTINATION = 13;
}
