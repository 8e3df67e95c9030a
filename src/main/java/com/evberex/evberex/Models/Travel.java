package com.evberex.evberex.Models;

/**
 * A past trip of getPassengerTravelList, every value as the server's text. x is the latitude and y
 * the longitude; the times are unix seconds.
 */
public class Travel {
    public String id, start_time, end_time, start_x, start_y, end_x, end_y, distance, payment_method, cost,
            driver_first_name, driver_last_name;

    public Travel(String id, String passenger_id, String driver_id, String start_time, String end_time, String start_x,
                  String start_y, String end_x, String end_y, String distance, String payment_method, String cost,
                  String driver_cost, String driver_fname, String driver_lname) {
        this.id = id;
        this.start_time = start_time;
        this.end_time = end_time;
        this.start_x = start_x;
        this.start_y = start_y;
        this.end_x = end_x;
        this.end_y = end_y;
        this.distance = distance;
        this.payment_method = payment_method;
        this.cost = cost;
        this.driver_first_name = driver_fname;
        this.driver_last_name = driver_lname;
    }
}
