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

        // One editor is reused for every write. Each commit() saves every change made through it
        // since the last commit.
        editor=preferences.edit();
    }

    public void setSessionID(String sessionID){
        editor.putString("session_id",sessionID);
        editor.commit();
    }

    public String getSessionID(){
        String session_id;
        session_id=preferences.getString("session_id","");
        return session_id;
    }

    public void setProfileID(int profileID){
        editor.putInt("profile_id",profileID);
        editor.commit();

    }

    public int getProfileID(){
        int profile_id;
        profile_id=preferences.getInt("profile_id",0);
        return profile_id;
    }

    public void setConfirmCode(String code){
        editor.putString("code",code);
        editor.commit();
    }

    public String getConfirmCode(){
        String code;
        // Defaults to "0", not an empty string, when no code is stored.
        code=preferences.getString("code","0");
        return code;
    }

    public void setFirstName(String firstName){
        editor.putString("first_name",firstName);
        editor.commit();
    }

    public String getFirstName(){
        String first_name;
        first_name=preferences.getString("first_name","");
        return first_name;
    }

    public void setLastName(String lastName){
        editor.putString("last_name",lastName);
        editor.commit();
    }

    public String getLastName(){
        String last_name;
        last_name=preferences.getString("last_name","");
        return last_name;
    }

    public void setEmail(String email){
        editor.putString("email",email);
        editor.commit();
    }

    public String getEmail()
    {
        String email;
        email=preferences.getString("email","");
        return email;
    }

    public void setMobile(String mobile)
    {
        editor.putString("mobile",mobile);
        editor.commit();
    }

    public String getMobile()
    {
        String mobile;
        mobile=preferences.getString("mobile","");
        return mobile;
    }

    public void setPassword(String password){
        editor.putString("password",password);
        editor.commit();
    }

    public String getPassword(){
        String password;
        password=preferences.getString("password","");
        return password;
    }

    public void setIsFirstTime(int isFirstTime){
        editor.putInt("is_first_time",isFirstTime);
        editor.commit();
    }

    /**
     * Reads as 1 when unset, so a fresh install or clearData counts as a first run.
     */
    public int getIsFirstTime(){
        int isFirstTime;
        isFirstTime=preferences.getInt("is_first_time",1);
        return isFirstTime;
    }

    public void setIsFirstTimeForSaveDeviceInfo(int isFirstTime){
        // The trailing underscore keeps this flag separate from "is_first_time". Making the keys
        // equal would make the two flags share one value.
        editor.putInt("is_first_time_",isFirstTime);
        editor.commit();
    }

    public int getIsFirstTimeForSaveDeviceInfo(){
        int isFirstTime;
        isFirstTime=preferences.getInt("is_first_time_",1);
        return isFirstTime;
    }


    public void setInvitationCode(String invitation_code){
        editor.putString("invitation_code",invitation_code);
        editor.commit();
    }



    public String getInvitationCode(){
        String invitation_code;
        invitation_code=preferences.getString("invitation_code","");
        return invitation_code;
    }

    public void setCredit(String credit){
        editor.putString("credit", credit);
        editor.commit();
    }


    public String getCredit()
    {
        String credit = preferences.getString("credit", "");
        return credit;
    }

    public void setProfileImageURI(String uri){
        editor.putString("img", uri);
        editor.commit();
    }

    public String getProfileImageURI()
    {
        String uri=preferences.getString("img", "");
        return uri;
    }


    public void setProfileImageURL(String url){
        editor.putString("img_url", url);
        editor.commit();
    }

    public String getProfileImageURL()
    {
        String url = preferences.getString("img_url", "");
        return url;
    }

    public void setEvberexPhoneNumber(String number){
        editor.putString("evberex_phone_number", number);
        editor.commit();
    }

    public String getEvberexPhoneNumber()
    {
        // Defaults to "0". NotifyServiceReceiver matches sender numbers against this value.
        String number = preferences.getString("evberex_phone_number", "0");
        return number;
    }

    /**
     * Stores all the profile fields in a single commit.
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
     * Same as the overload above, but leaves any stored credit untouched.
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
        // Removes every key in the file, including the session id and the phone number. Afterwards
        // each getter returns its default.
        editor.clear();
        editor.commit();

    }
}
