/*
 * Carries one DriverInfo and one TripInfo together with a result code and message. Both nested
 * objects are plain references that stay null until their setters run, so readers must handle
 * null.
 */
package com.evberex.evberex.model;

public class TripInfoResponse {
    private DriverInfo driver_info;
    private int result_code;
    private String result_msg;
    private TripInfo trip_info;

    public DriverInfo getDriver_info() {
        return driver_info;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public TripInfo getTrip_info() {
        return trip_info;
    }

    public void setDriver_info(DriverInfo driver_info) {
        this.driver_info = driver_info;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public void setTrip_info(TripInfo trip_info) {
        this.trip_info = trip_info;
    }
}
