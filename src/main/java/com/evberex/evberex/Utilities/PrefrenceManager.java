/*
 * Keeps session, profile, login, credit, image and first-run values in one private
 * SharedPreferences file. A single Editor created in the constructor is reused by every setter.
 * Getters read straight from the preferences with fixed defaults: "" for most unset strings, "0"
 * for the confirm code and service number, 0 for the profile id and 1 for both first-run flags.
 * The saveProfileInfo overloads write several profile keys in a single commit, and clearData
 * empties the whole file.
 */
package com.evberex.evberex.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the private "Evberex" preferences file. Every setter commits synchronously, and the commit
 * result is ignored.
 */
public class PrefrenceManager {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public PrefrenceManager(Context context){
        preferences=context.getSharedPreferences("Evberex",Context.MODE_PRIVATE);

        // One Editor serves every setter; each method commits its own puts before returning, so no
        // staged change is left for a later call.
        editor=preferences.edit();
    }

    public void setSessionID(String sessionID){
        editor.putString("session_id",sessionID);
        editor.commit();
    }

    public String getSessionID(){
        return preferences.getString("session_id","");
    }

    public void setProfileID(int profileID){
        editor.putInt("profile_id",profileID);
        editor.commit();

    }

    /**
     * 0 is returned when no profile id has been stored, so callers cannot tell an unset id from a
     * stored 0.
     */
    public int getProfileID(){
        return preferences.getInt("profile_id",0);
    }

    public void setConfirmCode(String code){
        editor.putString("code",code);
        editor.commit();
    }

    public String getConfirmCode(){
        // Unlike most string getters here, an unset code reads as "0" rather than "".
        return preferences.getString("code","0");
    }

    public void setFirstName(String firstName){
        editor.putString("first_name",firstName);
        editor.commit();
    }

    public String getFirstName(){
        return preferences.getString("first_name","");
    }

    public void setLastName(String lastName){
        editor.putString("last_name",lastName);
        editor.commit();
    }

    public String getLastName(){
        return preferences.getString("last_name","");
    }

    public void setEmail(String email){
        editor.putString("email",email);
        editor.commit();
    }

    public String getEmail()
    {
        return preferences.getString("email","");
    }

    public void setMobile(String mobile)
    {
        editor.putString("mobile",mobile);
        editor.commit();
    }

    public String getMobile()
    {
        return preferences.getString("mobile","");
    }

    public void setPassword(String password){
        editor.putString("password",password);
        editor.commit();
    }

    public String getPassword(){
        return preferences.getString("password","");
    }

    public void setIsFirstTime(int isFirstTime){
        editor.putInt("is_first_time",isFirstTime);
        editor.commit();
    }

    /**
     * Defaults to 1, so a fresh install or a cleared file reports a first run until 0 or another
     * value is stored.
     */
    public int getIsFirstTime(){
        return preferences.getInt("is_first_time",1);
    }

    public void setIsFirstTimeForSaveDeviceInfo(int isFirstTime){
        // The trailing underscore in "is_first_time_" keeps this flag apart from "is_first_time";
        // both default to 1 independently.
        editor.putInt("is_first_time_",isFirstTime);
        editor.commit();
    }

    public int getIsFirstTimeForSaveDeviceInfo(){
        return preferences.getInt("is_first_time_",1);
    }


    public void setInvitationCode(String invitation_code){
        editor.putString("invitation_code",invitation_code);
        editor.commit();
    }



    public String getInvitationCode(){
        return preferences.getString("invitation_code","");
    }

    public void setCredit(String credit){
        editor.putString("credit", credit);
        editor.commit();
    }


    public String getCredit()
    {
        return preferences.getString("credit", "");
    }

    public void setProfileImageURI(String uri){
        // Stored under "img", a separate key from the "img_url" value written by
        // setProfileImageURL, so the two do not overwrite each other.
        editor.putString("img", uri);
        editor.commit();
    }

    public String getProfileImageURI()
    {
        return preferences.getString("img", "");
    }


    public void setProfileImageURL(String url){
        editor.putString("img_url", url);
        editor.commit();
    }

    public String getProfileImageURL()
    {
        return preferences.getString("img_url", "");
    }

    public void setEvberexPhoneNumber(String number){
        editor.putString("evberex_phone_number", number);
        editor.commit();
    }

    public String getEvberexPhoneNumber()
    {
        // Returns "0" when unset; NotifyServiceReceiver compares incoming senders against this
        // value.
        return preferences.getString("evberex_phone_number", "0");
    }

    /**
     * Writes the six profile fields plus credit as one commit rather than seven separate ones.
     */
    public void saveProfileInfo(int profile_id,String first_name,String last_name,String email,String mobile,String invitation_code,String credit){
        editor.putInt("profile_id",profile_id);
        editor.putString("first_name",first_name);
        editor.putString("last_name",last_name);
        editor.putString("email",email);
        editor.putString("mobile",mobile);
        editor.putString("invitation_code",invitation_code);
        editor.putString("credit", credit);
        editor.commit();
    }

    /**
     * Same as the seven-argument overload but leaves any stored credit untouched.
     */
    public void saveProfileInfo(int profile_id,String first_name,String last_name,String email,String mobile,String invitation_code){
        editor.putInt("profile_id",profile_id);
        editor.putString("first_name",first_name);
        editor.putString("last_name",last_name);
        editor.putString("email",email);
        editor.putString("mobile",mobile);
        editor.putString("invitation_code",invitation_code);

        editor.commit();
    }

    public void clearData(){
        // Removes every key, session id and first-run flags included, so each getter falls back to
        // its default afterwards; for example getIsFirstTime() returns 1 again.
        editor.clear();
        editor.commit();

    }
}
