/*
 * Stores the signed-in user's profile fields in the private preferences file profile_data, with
 * one getter and one setter per key. Each setter commits at once. Each getter falls back to a
 * fixed default when its key is missing, which is also what it returns after deleteProfileData
 * clears the file.
 */
package com.evberex.evberex.utils;

import android.content.Context;

public class ProfileManager {
    private final String ID = "id";
    private final String FIRST_NAME = "first_name";
    private final String LAST_NAME = "last_name";
    private final String MOBILE = "mobile";
    private final String AVATAR = "avatar";
    private final String CREDIT = "credit";
    private final String EMAIL = "email";
    private final String DEFAULT_PAY = "default_pay";
    private final String FIRST_RUN = "first_run";
    private final String KHATTI = "khatti";

    /**
     * Each instance opens its own helper, but all instances use the same file, so a value saved
     * through one instance is read by any other.
     */
    private SharedPreferencesHelper preferencesHelper;

    public ProfileManager(Context context) {
        preferencesHelper = new SharedPreferencesHelper(context, "profile_data");
    }

    public void deleteProfileData() {
        preferencesHelper.clear();
    }

    public String getAvatar() {
        return preferencesHelper.getString(AVATAR, null);
    }

    public int getCredit() {
        // A missing credit reads as 0, the same as a stored zero balance, so the two cases cannot
        // be told apart.
        return preferencesHelper.getInt(CREDIT, 0);
    }

    public int getDefaultPay() {
        // When no value has been saved, this returns 2 rather than 0.
        return preferencesHelper.getInt(DEFAULT_PAY, 2);
    }

    public String getEmail() {
        return preferencesHelper.getString(EMAIL, null);
    }

    public String getFirstName() {
        return preferencesHelper.getString(FIRST_NAME, null);
    }

    public int getFirstRun() {
        // Reads as 1 until saveFirstRun stores another value.
        return preferencesHelper.getInt(FIRST_RUN, 1);
    }

    public int getId() {
        // Returns 0 when no id has been saved.
        return preferencesHelper.getInt(ID, 0);
    }

    public int getKhatti() {
        // Reads as 1 when unset.
        return preferencesHelper.getInt(KHATTI, 1);
    }

    public String getLastName() {
        return preferencesHelper.getString(LAST_NAME, null);
    }

    public String getMobile() {
        return preferencesHelper.getString(MOBILE, null);
    }

    public void saveAvatar(String value) {
        preferencesHelper.putString(AVATAR, value);
    }

    public void saveCredit(int value) {
        preferencesHelper.putInt(CREDIT, value);
    }

    public void saveDefaultPay(int value) {
        preferencesHelper.putInt(DEFAULT_PAY, value);
    }

    public void saveEmail(String value) {
        preferencesHelper.putString(EMAIL, value);
    }

    public void saveFirstName(String value) {
        preferencesHelper.putString(FIRST_NAME, value);
    }

    public void saveFirstRun(int value) {
        preferencesHelper.putInt(FIRST_RUN, value);
    }

    public void saveId(int value) {
        preferencesHelper.putInt(ID, value);
    }

    public void saveKhatti(int value) {
        preferencesHelper.putInt(KHATTI, value);
    }

    public void saveLastName(String value) {
        preferencesHelper.putString(LAST_NAME, value);
    }

    public void saveMobile(String value) {
        preferencesHelper.putString(MOBILE, value);
    }
}
