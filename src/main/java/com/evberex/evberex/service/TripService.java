/*
 * A started service that follows an active trip. It streams the device location from the fused
 * location provider and reports it, with the driver and order ids, to setTravel in a repeating
 * loop, acting on each result code. onCreate builds a GoogleApiClient only if the location
 * permissions are held. onConnected then subscribes to updates, and onLocationChanged keeps the
 * newest fix in myLocation. onStartCommand reads the ids, puts the service in the foreground and
 * starts the first SetTravelTask. Each task's onPostExecute schedules the next, so one poll chain
 * runs per service instance until the service dies or a result code stops it.
 */
package com.evberex.evberex.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.evberex.evberex.R;
import com.evberex.evberex.data.server.WebServices;
import com.evberex.evberex.model.SetTravelResponse;
import com.evberex.evberex.model.TripMessage;
import com.evberex.evberex.modules.finance.ReceiptActivity;
import com.evberex.evberex.modules.main.MainActivity;
import com.evberex.evberex.modules.splash.SplashActivity;
import com.evberex.evberex.modules.trip.TripActivity;
import com.evberex.evberex.modules.web_view.WebViewActivity;

public class TripService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener{
	/**
	 * Id shared by every event notice from showNotification and cancelled by the stop codes. It is
	 * separate from the foreground notification's id 400, so cancelling it leaves the ongoing
	 * notice alone.
	 */
	private final int NOTIFICATION_ID = 1000;

	/**
	 * lastStatus holds the previous result code, starting at 0, so the arrival and trip-start
	 * notices fire only when the code changes.
	 */
	private int driverId, orderId, lastStatus;
	/**
	 * Set when each request starts and used to space polls 3 seconds apart.
	 */
	private long lastRequestTime;
	/**
	 * serviceIsAlive turns false in onDestroy, which ends the poll chain. taskFirstTimeExecuted
	 * stops repeated onStartCommand calls from starting a second chain.
	 */
	private boolean serviceIsAlive, taskFirstTimeExecuted;
	private GoogleApiClient googleApiClient;
	/**
	 * Starts at 0,0, so any poll made before the first location fix reports 0,0.
	 */
	private LatLng myLocation;
	private LocationRequest locationRequest;

	/**
	 * Called from onDestroy and from a task that finishes after the service has died. The try also
	 * absorbs the NullPointerException raised when googleApiClient was never built, because
	 * permissions were missing, or was already cleared by an earlier call.
	 */
	private void destroyService(){
		try{
			if (googleApiClient.isConnected()){
				LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
				googleApiClient.disconnect();
			}

			locationRequest = null;
			googleApiClient = null;
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
	}

	private void showNotification(String title, String message, Intent intent){
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

		NotificationCompat.InboxStyle notification = new NotificationCompat.InboxStyle();

		notification.addLine(message);

		builder.setStyle(notification);

		// The request code comes from the current time cut to an int, so each notice gets its own
		// PendingIntent. FLAG_CANCEL_CURRENT replaces any pending intent that has the same code.
		if (intent != null)
			builder.setContentIntent(PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
					PendingIntent.FLAG_CANCEL_CURRENT));

		builder.setSmallIcon(R.mipmap.ic_launcher)
				.setTicker(title)
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
				.setSound(Uri.parse("android.resource://" + getPackageName() + "/2131558402"))
				.setWhen(System.currentTimeMillis());

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

		// All event notices share NOTIFICATION_ID, so a new one replaces the last instead of
		// piling up.
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	@Override
	public IBinder onBind(Intent intent){
		return null;
	}

	@Override
	public void onConnected(@Nullable Bundle bundle){
		// Without both permissions no updates are requested, and myLocation keeps its last value,
		// which is 0,0 before any fix.
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
			return;
		}

		LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult){

	}

	@Override
	public void onConnectionSuspended(int i){

	}

	@Override
	public void onCreate(){
		super.onCreate();

		serviceIsAlive = true;
		myLocation = new LatLng(0, 0);

		// Returning here leaves googleApiClient null. onStartCommand checks for that, skips going
		// foreground, but still starts polling.
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
			return;
		}

		locationRequest = new LocationRequest();
		// Fixes arrive every 2 seconds, faster than the 3-second poll, so each report uses a
		// recent position.
		locationRequest.setInterval(2000);
		locationRequest.setFastestInterval(2000);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		googleApiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();

		googleApiClient.connect();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();

		serviceIsAlive = false;
		destroyService();
	}

	@Override
	public void onLocationChanged(Location location){
		myLocation = new LatLng(location.getLatitude(), location.getLongitude());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		// Missing extras fall back to 0. START_REDELIVER_INTENT makes the system redeliver these
		// ids if it restarts the service.
		driverId = intent.getIntExtra("DRIVER_ID", 0);
		orderId = intent.getIntExtra("ORDER_ID", 0);

		// The ongoing notification opens the trip this service serves, so it is built once the ids
		// are known, and only when onCreate had the permissions to build the client.
		if (googleApiClient != null){
			PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0,
					new Intent(this, TripActivity.class)
							.putExtra("DRIVER_ID", driverId)
							.putExtra("ORDER_ID", orderId)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK), PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notification = new NotificationCompat.Builder(getBaseContext()).setSmallIcon(R.mipmap.ic_launcher)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(getString(R.string.you_are_in_trip))
					.setOngoing(true)
					.setContentIntent(pendingIntent)
					.build();

			// Going foreground with an ongoing notice that reopens TripActivity for these ids.
			startForeground(400, notification);
		}

		// onStartCommand runs again for every startService call; without this guard each call
		// would start another parallel poll chain.
		if (!taskFirstTimeExecuted){
			new SetTravelTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			taskFirstTimeExecuted = true;
		}

		return START_REDELIVER_INTENT;
	}

	@Override
	public boolean stopService(Intent name){
		serviceIsAlive = false;

		return super.stopService(name);
	}

	private class SetTravelTask extends AsyncTask<Location, Void, SetTravelResponse>{
		private WebServices webServices;

		@Override
		protected void onPreExecute(){
			super.onPreExecute();

			// The start time is taken before the request, so the 3-second spacing is measured from
			// one request's start to the next.
			lastRequestTime = System.currentTimeMillis();
			webServices = new WebServices();
		}

		@Override
		protected SetTravelResponse doInBackground(Location... params){
			// Reads myLocation at the moment the request runs, so it sends the latest fix from
			// onLocationChanged.
			return webServices.setTravel(myLocation.latitude, myLocation.longitude, driverId, orderId);
		}

		@Override
		protected void onPostExecute(SetTravelResponse setTravelResponse){
			super.onPostExecute(setTravelResponse);

			// A task that finishes after the service died stops the chain here and releases the
			// location client.
			if (serviceIsAlive){
				// A null response skips status handling but still schedules the next poll, so the
				// loop keeps retrying.
				if (setTravelResponse != null){
					int statusCode = setTravelResponse.getResult_code();

					// Any negative code ends tracking: the event notice is cleared, the service
					// stops, and the app restarts at SplashActivity in a fresh task.
					if (statusCode < 0){
						NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());

						notificationManager.cancel(NOTIFICATION_ID);
						stopSelf();

						startActivity(new Intent(getApplicationContext(), SplashActivity.class)
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
					}
					else{
						// Codes 1, 2 and 3 pass the response to local listeners on the SET_TRAVEL
						// action. Codes 4, 6 and 7 stop the service. Code 9 only shows a message,
						// and other codes are ignored.
						switch (statusCode){
							case 1:
								LocalBroadcastManager.getInstance(getApplicationContext())
										.sendBroadcast(new Intent("com.evberex.evberex.SET_TRAVEL")
												.putExtra("TRAVEL_DATA", setTravelResponse));
								break;

							case 2:
								// The notice shows only on the change into 2. For example, the
								// codes 1, 2, 2 give one notice, at the first 2.
								if (statusCode != lastStatus){
									Intent intent = new Intent(getApplicationContext(), TripActivity.class).putExtra("DRIVER_ID", driverId)
											.putExtra("ORDER_ID", orderId)
											.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

									showNotification(getString(R.string.driver_arrived), setTravelResponse.getResult_msg(), intent);
								}

								LocalBroadcastManager.getInstance(getApplicationContext())
										.sendBroadcast(new Intent("com.evberex.evberex.SET_TRAVEL")
												.putExtra("TRAVEL_DATA", setTravelResponse));
								break;

							case 3:
								if (statusCode != lastStatus){
									Intent intent = new Intent(getApplicationContext(), TripActivity.class).putExtra("DRIVER_ID", driverId)
											.putExtra("ORDER_ID", orderId)
											.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

									showNotification(getString(R.string.trip_started), setTravelResponse.getResult_msg(), intent);
								}

								LocalBroadcastManager.getInstance(getApplicationContext())
										.sendBroadcast(new Intent("com.evberex.evberex.SET_TRAVEL")
												.putExtra("TRAVEL_DATA", setTravelResponse));
								break;

							// Trip finished: the event notice is cleared, the receipt opens for
							// these ids, and tracking stops.
							case 4:
								NotificationManagerCompat notifyManager = NotificationManagerCompat.from(getApplicationContext());

								notifyManager.cancel(NOTIFICATION_ID);

								startActivity(new Intent(getApplicationContext(), ReceiptActivity.class)
										.putExtra("DRIVER_ID", driverId)
										.putExtra("ORDER_ID", orderId)
										.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

								stopSelf();

								break;

							// Trip cancelled: a cancel notice is shown and MainActivity is also
							// opened at once, before the service stops.
							case 6:
								NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());

								notificationManager.cancel(NOTIFICATION_ID);

								Intent iCancel = new Intent(getApplicationContext(), MainActivity.class)
										.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

								showNotification(getString(R.string.trip_canceled), setTravelResponse.getResult_msg(), iCancel);

								startActivity(iCancel);

								stopSelf();

								break;

							case 7:
								stopSelf();

								startActivity(new Intent(getApplicationContext(), SplashActivity.class)
										.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
								break;

							// Unlike codes 2 and 3, this shows a notice on every poll that returns
							// 9, each one replacing the last.
							case 9:
								TripMessage message = setTravelResponse.getMessage();

								Intent messageIntent = new Intent(getApplicationContext(), WebViewActivity.class)
										.putExtra("URL", message.getLink());

								showNotification(message.getTitle(), message.getBody(), messageIntent);

								break;
						}
					}

					// Updated for every non-null response, including the stop codes.
					lastStatus = statusCode;
				}

				// Poll at most once every 3 seconds
				long currentTime = System.currentTimeMillis();
				// Example: a request started at t=0 that answers at 1200 ms gives a diff of 1200,
				// so the next one runs 1800 ms later, at 3000 ms. An answer at 3500 ms runs the
				// next request at once.
				long diff = currentTime - lastRequestTime;

				if (diff >= 3000)
					new SetTravelTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else{
					new Handler().postDelayed(new Runnable(){
						@Override
						public void run(){
							// The service may have stopped during the delay, so the flag is
							// checked again before polling.
							if (serviceIsAlive)
								new SetTravelTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}, 3000 - diff);
				}

				lastRequestTime = currentTime;
			}
			else
				destroyService();
		}
	}
}
