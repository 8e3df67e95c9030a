/*
 * Runs the app's launch sequence as a chain of callbacks. onCreate checks Play Services and starts
 * PrimitiveDataTask, whose result stores two base URLs and then either shows the update dialog or
 * calls nextStep. nextStep branches on whether a session exists: it leads to AutoLoginTask, after
 * a location permission request and an optional GPS dialog, or to LoginTask, which saves a session
 * and then calls nextStep again. AutoLoginTask fills ProfileManager and opens a screen chosen by
 * the server's result code. Each task stores itself in a field when it starts, so onDestroy can
 * cancel the most recent instance of each.
 */
package com.evberex.evberex.modules.splash;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.github.jksiezni.permissive.PermissionsGrantedListener;
import com.github.jksiezni.permissive.PermissionsRefusedListener;
import com.github.jksiezni.permissive.Permissive;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.onesignal.OneSignal;
import com.evberex.evberex.R;
import com.evberex.evberex.data.server.ConnectionManager;
import com.evberex.evberex.data.server.WebServices;
import com.evberex.evberex.lib.RotateLoading;
import com.evberex.evberex.model.LoginResponse;
import com.evberex.evberex.model.PrimitiveData;
import com.evberex.evberex.modules.account.LoginActivity;
import com.evberex.evberex.modules.account.OptionalInfoActivity;
import com.evberex.evberex.modules.finance.ReceiptActivity;
import com.evberex.evberex.modules.main.MainActivity;
import com.evberex.evberex.modules.trip.RatingActivity;
import com.evberex.evberex.modules.trip.TripActivity;
import com.evberex.evberex.utils.CredentialManager;
import com.evberex.evberex.utils.ProfileManager;
import com.evberex.evberex.utils.SharedPreferencesHelper;
import com.evberex.evberex.widgets.BaseActivity;
import com.evberex.evberex.widgets.CustomDialog;

/**
 * Entry screen. Play Services is checked first, then server settings and version status are
 * fetched. From there the flow goes to auto-login if already logged in, to a one-time login with
 * credentials from the "Evberex" preferences file if those exist, or to LoginActivity otherwise.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Request code for the location settings screen; onActivityResult matches it to know the user
     * is coming back from that screen.
     */
    private final int INTENT_GPS = 1;
    private RotateLoading progressBar;
    /**
     * Null until PrimitiveDataTask finishes; showUpdateDialog reads its link and status, so it
     * must be set first.
     */
    private PrimitiveData primitiveData;
    /**
     * Created only when Play Services is available. AutoLoginTask reads the mobile number from it
     * and writes the returned profile fields back.
     */
    private ProfileManager profileManager;
    /**
     * Assigned only in nextStep's no-session branch, so LoginTask's call to clear() depends on
     * that branch having run first.
     */
    private SharedPreferencesHelper previousVersionPreferences;
    private SharedPreferencesHelper preferencesHelper;
    private LocationManager locationManager;
    /**
     * Kept as a field so onActivityResult can dismiss the dialog once a location provider is
     * enabled.
     */
    private CustomDialog gpsDialog;
    /**
     * Set asynchronously by the OneSignal callback registered in nextStep. LoginTask sends
     * whatever value this holds at the moment its doInBackground runs.
     */
    private String gcmId;
    /**
     * Each of these three fields is set in its task's onPreExecute, so a retry replaces the
     * reference with the new instance.
     */
    private PrimitiveDataTask primitiveDataTask;
    private LoginTask loginTask;
    private AutoLoginTask autoLoginTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // setStatusBarColor exists only from Lollipop on, so older devices keep the default status
        // bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorAccent));

        setupView();

        // All later steps need Play Services. Without it the fields below stay null, and the only
        // way forward is the exit dialog.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            profileManager = new ProfileManager(this);
            preferencesHelper = new SharedPreferencesHelper(this);

            new PrimitiveDataTask().execute();
        } else {
            // The spinner is stopped before the dialog, because no task will run to stop it.
            progressBar.stop();
            showPlayServicesDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // cancel(true) also interrupts the background thread. A cancelled AsyncTask skips
        // onPostExecute, so no navigation or preference writes happen after the activity is gone.
        if (primitiveDataTask != null)
            primitiveDataTask.cancel(true);
        if (loginTask != null)
            loginTask.cancel(true);
        if (autoLoginTask != null)
            autoLoginTask.cancel(true);
    }

    /**
     * Chooses the path after the version check. It is also called from the update dialog's return
     * button and again from LoginTask once a session has been saved.
     */
    private void nextStep() {
        // With a saved session the user goes to auto-login. Location permission is requested
        // first, and both granting and refusing it lead to AutoLoginTask.
        if (CredentialManager.hasLoggedIn(getApplicationContext())) {

            //noinspection MissingPermission
            new Permissive.Request(Manifest.permission.ACCESS_FINE_LOCATION)
                    .whenPermissionsGranted(new PermissionsGrantedListener() {
                        @Override
                        public void onPermissionsGranted(String[] permissions) {
                            // One enabled provider, GPS or network, is enough to continue. Only
                            // when both are off does the dialog block the flow.
                            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                new AutoLoginTask().execute();
                            } else {
                                gpsDialog = new CustomDialog(SplashActivity.this,
                                        getString(R.string.gps_is_off),
                                        getString(R.string.need_to_turn_of_gps));
                                // The dialog cannot be cancelled, so the user has to choose
                                // between opening settings and continuing without location.
                                gpsDialog.setCancelable(false);
                                gpsDialog.setIcon(R.string.mi_map_marker_off);
                                gpsDialog.setPositiveButton(getString(R.string.gps_settings),
                                        new CustomDialog.DialogClickListener() {
                                            @Override
                                            public void onClick(CustomDialog dialog) {
                                                // The result comes back through onActivityResult
                                                // with INTENT_GPS, which restarts auto-login if a
                                                // provider is now on.
                                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                                        INTENT_GPS);
                                            }
                                        });
                                // Lets the user go on with both providers off; auto-login still
                                // runs.
                                gpsDialog.setNegativeButton(getString(R.string.continue_),
                                        new CustomDialog.DialogClickListener() {
                                            @Override
                                            public void onClick(CustomDialog dialog) {
                                                dialog.dismiss();
                                                new AutoLoginTask().execute();
                                            }
                                        });
                                gpsDialog.show();
                            }

                        }
                    })
                    .whenPermissionsRefused(new PermissionsRefusedListener() {
                        @Override
                        public void onPermissionsRefused(String[] permissions) {
                            // A refused permission does not block startup; auto-login proceeds
                            // without location access.
                            new AutoLoginTask().execute();
                        }
                    })
                    .execute(SplashActivity.this);

        } else {
            // Reads mobile and password stored in a separate named preferences file.
            previousVersionPreferences = new SharedPreferencesHelper(this, "Evberex");
            String mobile = previousVersionPreferences.getString("mobile", null);
            String password = previousVersionPreferences.getString("password", null);

            // Both values are required. For example, a stored mobile with no password falls
            // through to LoginActivity.
            if (mobile != null && password != null) {
                // Registers for the OneSignal user id. LoginTask starts right away and does not
                // wait for this callback.
                OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
                    @Override
                    public void idsAvailable(String userId, String registrationId) {
                        gcmId = userId;
                    }
                });
                new LoginTask(mobile, password).execute();
            } else {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                // finish() removes the splash screen from the back stack, so pressing back from
                // login does not return here.
                finish();
            }
        }
    }

    private void setupView() {
        progressBar = findViewById(R.id.splash_pgb);
    }

    /**
     * Shown when Play Services is missing. Its single button closes the activity, and
     * setCancelable(false) stops the dialog from being dismissed any other way.
     */
    private void showPlayServicesDialog() {
        CustomDialog dialog = new CustomDialog(this, "Google Play Services",
                getString(R.string.google_play_services_hint));
        dialog.setCancelable(false);
        dialog.setIcon(R.string.mi_google_play);
        dialog.setPositiveButton(getString(R.string.exit), new CustomDialog.DialogClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Built from primitiveData's version status. The update button always opens the version link.
     * Status 1 adds a button that continues through nextStep. Status 2 adds an exit button. Any
     * other non-3 status shows only the update button, so the user can only update.
     */
    private void showUpdateDialog() {
        CustomDialog dialog = new CustomDialog(this, getString(R.string.update),
                getString(R.string.new_version_is_ready));
        dialog.setCancelable(false);
        dialog.setIcon(R.string.mi_alert_octagram);
        dialog.setPositiveButton(getString(R.string.update), new CustomDialog.DialogClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
                // Opens the link with ACTION_VIEW and finishes, so the startup flow stops here.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(primitiveData.getVersion_link())));
                finish();
            }
        });
        if (primitiveData.getVersion_status() == 1) {
            dialog.setNegativeButton(getString(R.string.return_), new CustomDialog.DialogClickListener() {
                @Override
                public void onClick(CustomDialog dialog) {
                    dialog.dismiss();
                    nextStep();
                }
            });
        } else if (primitiveData.getVersion_status() == 2) {
            dialog.setNegativeButton(getString(R.string.exit), new CustomDialog.DialogClickListener() {
                @Override
                public void onClick(CustomDialog dialog) {
                    dialog.dismiss();
                    finish();
                }
            });
        }
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If both providers are still off after returning, nothing happens. gpsDialog stays up and
        // its buttons still work.
        if (requestCode == INTENT_GPS) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                gpsDialog.dismiss();
                new AutoLoginTask().execute();
            }
        }
    }

    /**
     * Fetches server settings and version status. On success it saves the URLs and hands control
     * to nextStep or showUpdateDialog.
     */
    private class PrimitiveDataTask extends AsyncTask<Object, Object, PrimitiveData> {

        private WebServices webServices;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            primitiveDataTask = this;
            // Starts the spinner only if it is not already running, so a retry does not restart
            // its animation.
            if (!progressBar.isStart())
                progressBar.start();

            webServices = new WebServices();
            // The anonymous ConnectionManager gets the WebServices and this task. Its overrides
            // show the error dialog only while the activity is not finishing, close the activity
            // on exit, and start a fresh task on retry, because an AsyncTask instance can be
            // executed only once.
            new ConnectionManager(webServices, SplashActivity.this, this) {
                @Override
                public void onError(Exception e, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog dialog) {
                    if (!SplashActivity.this.isFinishing()) {
                        progressBar.stop();
                        dialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                    SplashActivity.this.finish();
                }

                @Override
                public void onRetrySelected() {
                    new PrimitiveDataTask().execute();
                }
            };
        }

        @Override
        protected PrimitiveData doInBackground(Object... params) {
            // Runs on a background thread and returns the parsed server response to onPostExecute.
            return webServices.getPrimitiveData();
        }

        @Override
        protected void onPostExecute(PrimitiveData result) {
            super.onPostExecute(result);

            progressBar.stop();
            primitiveData = result;
            // Both URLs are stored before any branching, so whichever path follows can already use
            // the saved values.
            preferencesHelper.putString("BASE_URL", result.getLink());
            preferencesHelper.putString("WEB_VIEW_BASE_URL", result.getLink_webview());

            // status 3: current version, no update needed
            if (result.getVersion_status() == 3) {
                nextStep();
            } else {
                showUpdateDialog();
            }
        }
    }

    /**
     * Logs in once with the stored mobile and password. On success it saves the id, mobile and
     * session and then runs nextStep again.
     */
    private class LoginTask extends AsyncTask<Object, Object, LoginResponse> {

        private String mobile;
        private String password;
        private WebServices webServices;

        private LoginTask(String mobile, String password) {
            this.mobile = mobile;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loginTask = this;
            if (!progressBar.isStart())
                progressBar.start();

            webServices = new WebServices();
            new ConnectionManager(webServices, SplashActivity.this, this) {
                @Override
                public void onError(Exception e, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog dialog) {
                    if (!SplashActivity.this.isFinishing()) {
                        progressBar.stop();
                        dialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                    SplashActivity.this.finish();
                }

                @Override
                public void onRetrySelected() {
                    // A retry builds a new task with the same credentials, since this instance
                    // cannot be executed again.
                    new LoginTask(LoginTask.this.mobile, LoginTask.this.password).execute();
                }
            };
        }

        @Override
        protected LoginResponse doInBackground(Object... params) {
            return webServices.login(mobile, password, gcmId);
        }

        @Override
        protected void onPostExecute(LoginResponse result) {
            super.onPostExecute(result);

            // A new ProfileManager is created here because the activity field is not needed on
            // this path.
            ProfileManager profileManager = new ProfileManager(getBaseContext());
            profileManager.saveId(result.getId());
            profileManager.saveMobile(mobile);
            CredentialManager.saveSession(getApplicationContext(), result.getSession());

            // Clearing the file means the stored credentials are used only once. Because
            // saveSession has just run, the nextStep call below takes the session branch and
            // starts AutoLoginTask.
            previousVersionPreferences.clear();
            progressBar.stop();

            nextStep();
        }
    }

    /**
     * Refreshes the profile for a user with a saved session, using only the stored mobile number,
     * and then routes by result_code.
     */
    private class AutoLoginTask extends AsyncTask<Object, Object, LoginResponse> {

        private WebServices webServices;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            autoLoginTask = this;
            if (!progressBar.isStart())
                progressBar.start();

            webServices = new WebServices();
            new ConnectionManager(webServices, SplashActivity.this, this) {
                @Override
                public void onError(Exception e, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog dialog) {
                    if (!SplashActivity.this.isFinishing()) {
                        progressBar.stop();
                        dialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                    SplashActivity.this.finish();
                }

                @Override
                public void onRetrySelected() {
                    new AutoLoginTask().execute();
                }
            };
        }

        @Override
        protected LoginResponse doInBackground(Object... params) {
            // Reads the mobile number that was saved to ProfileManager earlier, for example by
            // LoginTask.
            return webServices.autoLogin(profileManager.getMobile());
        }

        @Override
        protected void onPostExecute(LoginResponse result) {
            super.onPostExecute(result);

            Log.e("idddd", result.getId() + "");
            profileManager.saveId(result.getId());
            profileManager.saveFirstName(result.getFirst_name());
            profileManager.saveLastName(result.getLast_name());
            profileManager.saveEmail(result.getEmail());
            profileManager.saveAvatar(result.getImage());
            profileManager.saveCredit(result.getCredit());
            Log.e("pay_method_auto", result.getDefault_pay() + "");
            profileManager.saveDefaultPay(result.getDefault_pay());
            // The session is saved before routing, so every destination below starts with the
            // refreshed value.
            CredentialManager.saveSession(getApplicationContext(), result.getSession());

            // result_code decides the next screen. Example: code 5 opens ReceiptActivity with the
            // driver and order ids, while code 1 opens MainActivity without extras.
            switch (result.getResult_code()) {
                case 1:
                    // NEW_TASK together with CLEAR_TASK removes the splash screen and anything
                    // else in the task, so back does not return here.
                    startActivity(new Intent(getBaseContext(), MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    break;
                case 2:
                case 3:
                case 4:
                    // Codes 2, 3 and 4 all open TripActivity, each with the same DRIVER_ID and
                    // ORDER_ID extras.
                    startActivity(new Intent(getBaseContext(), TripActivity.class)
                            .putExtra("DRIVER_ID", result.getDriver_id()).putExtra("ORDER_ID", result.getOrder_id())
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    break;
                case 5:
                    startActivity(new Intent(getBaseContext(), ReceiptActivity.class)
                            .putExtra("DRIVER_ID", result.getDriver_id()).putExtra("ORDER_ID", result.getOrder_id())
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    break;
                case 6:
                    startActivity(new Intent(getBaseContext(), RatingActivity.class)
                            .putExtra("DRIVER_ID", result.getDriver_id()).putExtra("ORDER_ID", result.getOrder_id())
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    break;
                case 7:
                    // Code 7 shows the server's result_msg in a dialog that cannot be cancelled.
                    // Only its OK button moves on to MainActivity.
                    CustomDialog customDialog = new CustomDialog(SplashActivity.this,
                            getString(R.string.trip_canceled_by_driver), result.getResult_msg());
                    customDialog.setCancelable(false);
                    customDialog.setPositiveButton(getString(R.string.ok),
                            new CustomDialog.DialogClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            startActivity(new Intent(getBaseContext(), MainActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        }
                    });
                    customDialog.show();
                    break;
                case 9:
                    startActivity(new Intent(getBaseContext(), OptionalInfoActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    break;
                // Any other code, such as 8, leaves the splash screen in place with the spinner
                // stopped.
                default:
                    break;
            }

            // Runs after the switch whatever the code was, including case 7, where the dialog
            // stays open.
            progressBar.stop();
        }
    }
}
