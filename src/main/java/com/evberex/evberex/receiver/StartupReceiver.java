/*
 * On a received broadcast, asks the server in the background for the user's current state and
 * resumes trip tracking if one is under way. onReceive starts AutoLoginTask. The task creates its
 * WebServices and ProfileManager on the main thread, then sends ProfileManager's mobile number to
 * autoLogin on a worker thread. Back on the main thread it saves the returned session and, for
 * some result codes, starts TripService with the driver and order ids.
 */
package com.evberex.evberex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.evberex.evberex.data.server.WebServices;
import com.evberex.evberex.model.LoginResponse;
import com.evberex.evberex.service.TripService;
import com.evberex.evberex.utils.CredentialManager;
import com.evberex.evberex.utils.ProfileManager;

public class StartupReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent){
		new AutoLoginTask(context).execute();
	}

	private class AutoLoginTask extends AsyncTask<Void, Void, LoginResponse>{
		private Context context;

		private WebServices webServices;
		private ProfileManager profileManager;

		private AutoLoginTask(Context context){
			this.context = context;
		}

		@Override
		protected void onPreExecute(){
			super.onPreExecute();

			webServices = new WebServices();
			profileManager = new ProfileManager(context);
		}

		@Override
		protected LoginResponse doInBackground(Void... params){
			return webServices.autoLogin(profileManager.getMobile());
		}

		@Override
		protected void onPostExecute(LoginResponse loginResponse){
			super.onPostExecute(loginResponse);

			// A null response leaves the stored session unchanged and starts nothing.
			if (loginResponse != null){
				CredentialManager.saveSession(context, loginResponse.getSession());

				// TripService treats the same codes 2, 3 and 4 from its own polling as driver
				// arrived, trip started and trip finished. Any other code only saves the session.
				switch (loginResponse.getResult_code()){
					case 2:
					case 3:
					case 4:
						context.startService(new Intent(context, TripService.class)
								.putExtra("DRIVER_ID", loginResponse.getDriver_id())
								.putExtra("ORDER_ID", loginResponse.getOrder_id()));
						break;
				}
			}
		}
	}
}
