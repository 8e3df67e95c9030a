package com.evberex.evberex.model;

import java.io.Serializable;

/**
 * A message that set_travel carries under the key massage; link is the page it opens.
 */
public class TripMessage implements Serializable {
    private String title;
    private String body;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getLink() {
        return link;
    }
}
