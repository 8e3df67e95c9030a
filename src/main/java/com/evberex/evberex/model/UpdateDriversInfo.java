/*
 * Pairs a result code with a list of Vehicle objects. Unlike the other response holders shown, it
 * has no result message field.
 */
package com.evberex.evberex.model;

import java.util.List;

public class UpdateDriversInfo {
    private int result_code;
    private List<Vehicle> vehicles;

    public int getResult_code() {
        return result_code;
    }

    public List<Vehicle> getVehicles() {
        return vehicles;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setVehicles(List<Vehicle> vehicles) {
        this.vehicles = vehicles;
    }
}
