/*
 * Stand-in for the Crashlytics crash reporter (not served here). It sends nothing; it keeps the
 * user it was told about.
 */
package com.crashlytics.android;

public class Crashlytics {
    private static String userIdentifier, userEmail, userName;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static void setUserName(String name) {
        userName = name;
    }
}
