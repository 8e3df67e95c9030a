/*
 * Handles Firebase instance-ID token refreshes: onTokenRefresh reads the current token, logs that
 * a refresh happened without logging the token itself, and passes the token to
 * sendRegistrationToServer.
 */
package com.evberex.evberex.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService{
	private static final String TAG = "MyFirebaseIIDService";

	@Override
	public void onTokenRefresh(){
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();

		Log.d("token_refresh", "Refreshed token received");

		sendRegistrationToServer(refreshedToken);
	}

	private void sendRegistrationToServer(String token){
	}
}
