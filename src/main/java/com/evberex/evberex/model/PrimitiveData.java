/*
 * Holds a reply with version data and links: version_status and last_version as ints, three link
 * strings (link, version_link, link_webview), and the result code and message. Setters are listed
 * first and getters after, and each only copies one field in or out.
 */
package com.evberex.evberex.model;

public class PrimitiveData {
    /**
     * Both version_status and last_version default to 0, so an unset reply and an explicit 0 look
     * the same to callers.
     */
    private int version_status;
    private int last_version;
    private String link;
    private String result_msg;
    private String version_link;
    private int result_code;
    private String link_webview;

    public void setVersion_status(int version_status) {
        this.version_status = version_status;
    }

    public void setLast_version(int last_version) {
        this.last_version = last_version;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public void setVersion_link(String version_link) {
        this.version_link = version_link;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setLink_webview(String link_webview) {
        this.link_webview = link_webview;
    }

    public int getVersion_status() {
        return this.version_status;
    }

    public int getLast_version() {
        return this.last_version;
    }

    public String getLink() {
        return this.link;
    }

    public String getResult_msg() {
        return this.result_msg;
    }

    public String getVersion_link() {
        return this.version_link;
    }

    public int getResult_code() {
        return this.result_code;
    }

    public String getLink_webview() {
        return this.link_webview;
    }

}
