/*
 * Holds a settings reply: a result code and message plus four int settings, news_mail,
 * invoice_mail, arrived_sms and accessibility, each followed by its getter and setter.
 */
package com.evberex.evberex.model;

public class SettingsResponse {

    private int result_code;
    private String result_msg;
    /**
     * The four settings are ints rather than booleans, so the setters accept any int value and
     * nothing limits them to a fixed set; each reads 0 until set.
     */
    private int news_mail;
    private int invoice_mail;
    private int arrived_sms;
    private int accessibility;

    public int getResult_code() {
        return this.result_code;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public String getResult_msg() {
        return this.result_msg;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public int getNews_mail() {
        return this.news_mail;
    }

    public void setNews_mail(int news_mail) {
        this.news_mail = news_mail;
    }

    public int getInvoice_mail() {
        return this.invoice_mail;
    }

    public void setInvoice_mail(int invoice_mail) {
        this.invoice_mail = invoice_mail;
    }

    public int getArrived_sms() {
        return this.arrived_sms;
    }

    public void setArrived_sms(int arrived_sms) {
        this.arrived_sms = arrived_sms;
    }

    public int getAccessibility() {
        return this.accessibility;
    }

    public void setAccessibility(int accessibility) {
        this.accessibility = accessibility;
    }
}
