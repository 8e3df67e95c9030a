/*
 * Holds a travel reply: a result code and message, a TripMessage and a DriverLocation, and it
 * implements Serializable.
 */
package com.evberex.evberex.model;

import java.io.Serializable;

public class SetTravelResponse implements Serializable {
    private int result_code;
    private String result_msg;
    /**
     * Read and written through getMessage and setMessage, so the accessor names differ from the
     * field name massage.
     */
    private TripMessage massage;
    /**
     * Java serialization of this object requires TripMessage and DriverLocation to be serializable
     * too whenever these fields are non-null.
     */
    private DriverLocation driver_location;

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public TripMessage getMessage() {
        return massage;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public void setMessage(TripMessage massage) {
        this.massage = massage;
    }

    public DriverLocation getDriver_location() {
        return driver_location;
    }

    public void setDriver_location(DriverLocation driver_location) {
        this.driver_location = driver_location;
    }

}
