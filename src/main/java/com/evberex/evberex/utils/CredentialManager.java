/*
 * Stores a login session and a temporary session as two strings in the private preferences file
 * credential_data, opening a fresh helper on every call. A user counts as logged in only when the
 * main session is present.
 */
package com.evberex.evberex.utils;

import android.content.Context;

public class CredentialManager {
    private static final String PREFERENCES_FILE = "credential_data";
    private static final String SESSION = "session";
    private static final String TEMP_SESSION = "temp_session";

    public static boolean hasLoggedIn(Context context) {
        // A saved temporary session on its own does not count; only a non-null main session does.
        return new SharedPreferencesHelper(context, PREFERENCES_FILE).getString(SESSION, null) != null;
    }

    public static String getSession(Context context) {
        return new SharedPreferencesHelper(context, PREFERENCES_FILE).getString(SESSION, null);
    }

    public static String getTempSession(Context context) {
        return new SharedPreferencesHelper(context, PREFERENCES_FILE).getString(TEMP_SESSION, null);
    }

    public static void saveSession(Context context, String value) {
        new SharedPreferencesHelper(context, PREFERENCES_FILE).putString(SESSION, value);
    }

    public static void saveTempSession(Context context, String value) {
        new SharedPreferencesHelper(context, PREFERENCES_FILE).putString(TEMP_SESSION, value);
    }

    /**
     * Clears the whole file, so the session and the temporary session are removed together.
     */
    public static void deleteCredential(Context context) {
        new SharedPreferencesHelper(context, PREFERENCES_FILE).clear();
    }
}
