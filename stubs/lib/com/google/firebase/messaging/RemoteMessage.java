/*
 * Stand-in for Firebase's RemoteMessage: the data and notification of a push, read from the
 * extras of the intent that carried it ("gcm.notification.*" keys form the notification).
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        String title = null, body = null;
        if (extras != null) {
            // Every other non-null extra goes into data here, including gcm. keys and from; the
            // library keeps keys starting google. or gcm., and from, message_type and
            // collapse_key, out of getData.
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (key.equals("gcm.notification.title")) title = String.valueOf(value);
                else if (key.equals("gcm.notification.body")) body = String.valueOf(value);
                else if (value != null) data.put(key, String.valueOf(value));
            }
        }
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title, body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
