/*
 * Requests a password reset for a passenger. The trimmed field text is sent under the key mobile
 * to the server method resetPassengerPassword in a background task, and the reply's result_code
 * chooses the dialog. Code 1 returns to LoginActivity when its dialog button is pressed, -1 and -2
 * only dismiss, and a reply that cannot be handled offers a retry through
 * repeatResetPasswordPassenger. onCreate also starts Crashlytics and tags reports with the stored
 * profile ID, email and name. Back, from the toolbar or the device, always starts LoginActivity
 * and finishes this screen.
 */
package com.evberex.evberex.Activites;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.dd.CircularProgressButton;
import com.evberex.evberex.GetResponseFromServer;
import com.evberex.evberex.R;
import com.evberex.evberex.Utilities.PrefrenceManager;

import io.fabric.sdk.android.Fabric;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PasswordRecoveryActivity extends AppCompatActivity {
    String TAG = "PSSWORD RECOVERY ACTIVITY";

    PrefrenceManager prefrenceManager;
    private Toolbar toolbar;
    CircularProgressButton btn_password_recovery;
    EditText etv_email;
    /**
     * Latest reset task; repeatResetPasswordPassenger replaces it when a retry runs.
     */
    ResetPassengerPassword resetPassengerPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics has to be started through Fabric before logUser sets its user fields.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_password_recovery);

        prefrenceManager = new PrefrenceManager(this);
        // logUser reads from prefrenceManager, so it must come after the assignment above.
        logUser();

        // View layout direction exists from API 17, so only those devices mirror a left-to-right
        // decor view to right-to-left.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (this.getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            getWindow();
        }

        toolbar = findViewById(R.id.toolbar);
        // Installing the toolbar as the support action bar is what lets the next two
        // getSupportActionBar calls find it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_black_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the toolbar arrow through the overridden onBackPressed, which opens
                // LoginActivity.
                onBackPressed();
            }
        });

        etv_email = findViewById(R.id.editText_email);
        btn_password_recovery = findViewById(R.id.button_password_recovery);
        btn_password_recovery.setIndeterminateProgressMode(true);
        btn_password_recovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Progress 0 means idle and starts a request; any other value means busy, and a
                // tap only resets the button. Unlike the login screen, an empty field is still
                // sent.
                if (btn_password_recovery.getProgress() == 0) {
                    btn_password_recovery.setProgress(50);
                    //////////////// send Password //////////
                    resetPassengerPassword = new ResetPassengerPassword();
                    resetPassengerPassword.execute();
                } else {
                    btn_password_recovery.setProgress(0);
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private class ResetPassengerPassword extends AsyncTask<Void, Void, String> {

        private String result;
        private String method_name = "resetPassengerPassword";
        private String param_json;
        private String email;

        /**
         * The field is read when the task is built on the UI thread, not when it runs. The length
         * check uses the untrimmed text, so "  " gives an empty string, while an empty field
         * leaves email null.
         */
        public ResetPassengerPassword() {

            if (etv_email.length() > 0) {
                email = etv_email.getText().toString().trim();
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                JSONObject json_object = new JSONObject();
                // With email null, JSONObject.put removes the key instead of storing a value, so
                // the request body becomes an empty object.
                json_object.put("mobile", email);

                param_json = json_object.toString();
                Log.e(TAG + " Param : ", param_json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Blocks on the server call on the worker thread; the reply goes to onPostExecute on
            // the UI thread.
            result = GetResponseFromServer.getResponse(method_name, param_json);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG + " : Result : ", result);
            try {
                JSONObject result_object = new JSONObject(result);
                // getInt accepts a JSON number or a numeric string, so "1" and 1 both give 1. The
                // three codes below are tested with separate ifs, and any other value shows
                // nothing and leaves the button busy.
                int result_code = result_object.getInt("result_code");

                if (result_code == 1) {
                    btn_password_recovery.setProgress(0);
                    AlertDialog.Builder builder_passenger_alarm = new AlertDialog.Builder(PasswordRecoveryActivity.this);
                    builder_passenger_alarm.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = new Intent(PasswordRecoveryActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder_passenger_alarm.setTitle("");
                    builder_passenger_alarm.setMessage(result_object.getString("result_msg"));
                    // Not cancelable, so the user must press the button, which opens LoginActivity
                    // and finishes this screen.
                    builder_passenger_alarm.setCancelable(false);
                    builder_passenger_alarm.show();
                }
                if (result_code == -1) {
                    btn_password_recovery.setProgress(0);
                    final AlertDialog.Builder builder_passenger_alarm = new AlertDialog.Builder(PasswordRecoveryActivity.this);
                    builder_passenger_alarm.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder_passenger_alarm.setTitle("");
                    builder_passenger_alarm.setMessage(result_object.getString("result_msg"));
                    builder_passenger_alarm.setCancelable(false);
                    builder_passenger_alarm.show();

                }
                if (result_code == -2) {
                    btn_password_recovery.setProgress(0);
                    final AlertDialog.Builder builder_passenger_alarm = new AlertDialog.Builder(PasswordRecoveryActivity.this);
                    builder_passenger_alarm.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    // Only the -2 dialog sets a non-empty title; otherwise it matches the -1 case.
                    builder_passenger_alarm.setTitle("خطا");
                    builder_passenger_alarm.setMessage(result_object.getString("result_msg"));
                    builder_passenger_alarm.setCancelable(false);
                    builder_passenger_alarm.show();

                }

            } catch (Exception e) {
                e.printStackTrace();
                // A missing key, a non-numeric code or a parse failure lands here; the prompt's
                // retry runs a new task.
                Log.e(TAG + " : Exeption on Passenger password recovery onPostExecute", e.toString());
                GetResponseFromServer.showConnectionError(PasswordRecoveryActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        repeatResetPasswordPassenger();
                    }
                });
            }
        }
    }


    private void simulateSuccessProgress(final CircularProgressButton button) {
        // Animates the button's progress from 1 to 100 over 1500 ms with ease-in-out, each frame
        // passing the current integer to setProgress; it ends at 100, past the 1 to 99 busy range.
        ValueAnimator widthAnimation = ValueAnimator.ofInt(1, 100);
        widthAnimation.setDuration(1500);
        widthAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        widthAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                button.setProgress(value);
            }
        });
        widthAnimation.start();
    }

    public void repeatResetPasswordPassenger() {
        // Reached from the retry prompt while the field still holds the task that reported the
        // error. The task is replaced because an AsyncTask runs only once, and the new one rereads
        // the current field text.
        if (!resetPassengerPassword.equals(null)) {
            resetPassengerPassword.cancel(true);
            resetPassengerPassword = null;
        }
        resetPassengerPassword = new ResetPassengerPassword();
        resetPassengerPassword.execute();
    }

    // ----------------------------- Back pressed -------------------------------------------------
    @Override
    public void onBackPressed() {
        // Starts a new LoginActivity instead of popping the stack, which is needed because
        // LoginActivity finishes itself when it opens this screen.
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void logUser() {
        // Tags later crash reports with the stored profile ID, email and first and last name
        // joined by a space; before any login these are whatever PrefrenceManager returns for
        // unset values.
        Crashlytics.setUserIdentifier(String.valueOf(prefrenceManager.getProfileID()));
        Crashlytics.setUserEmail(prefrenceManager.getEmail());
        Crashlytics.setUserName(prefrenceManager.getFirstName() + " " + prefrenceManager.getLastName());
    }
}
