/*
 * Runs the passenger login screen. It checks that both fields are filled, then a background Login
 * task sends the mobile and password as JSON to the server method passengerLogin through
 * GetResponseFromServer. The reply's result_code decides the outcome. Codes -1, -2, -3 and -4
 * reset the button and show the server's message in a dialog, and -3 also stores the mobile and
 * opens the registration confirmation screen. Code 1 stores the credentials, profile ID and
 * session ID in PrefrenceManager and replaces this screen with the main activity. The
 * CircularProgressButton's progress doubles as a busy flag, and a reply that is not valid JSON
 * offers a retry through repeatLogin.
 */
package com.evberex.evberex.Activites;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.dd.CircularProgressButton;
import com.evberex.evberex.GetResponseFromServer;
import com.evberex.evberex.R;
import com.evberex.evberex.Utilities.PrefrenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity {

    /**
     * Log tag shared by the activity and its Login task.
     */
    String TAG = "LOGIN ACTIVITY";
    PrefrenceManager prefrenceManager;
    CircularProgressButton btn_login;
    /**
     * Holds the latest login task; it is assigned on the first valid click, before any retry
     * prompt that calls repeatLogin can appear.
     */
    Login login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_login);

        // Layout direction exists on View from API 17, so only newer devices are switched; a
        // left-to-right decor view is mirrored to right-to-left, and an already right-to-left one
        // is left as is.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (this.getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            getWindow();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // From Lollipop on, the window must draw system bar backgrounds for the status and
            // navigation bar colors set below to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
            window.setNavigationBarColor(Color.BLACK);
        }

        prefrenceManager = new PrefrenceManager(this);

        final EditText etv_username = findViewById(R.id.editText_username);
        final EditText etv_password = findViewById(R.id.editText_password);

        btn_login = findViewById(R.id.button_login);
        // In indeterminate mode any progress between 0 and 100 shows a spinner, so the value 50
        // set on a valid click reads as busy rather than half done.
        btn_login.setIndeterminateProgressMode(true);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String user_name = etv_username.getText().toString();
                String password = etv_password.getText().toString();

                // Progress 0 means idle and starts a new attempt. Any other value means a request
                // is showing as busy, so a tap only resets the button; it does not stop the
                // running task, whose reply is still handled.
                if (btn_login.getProgress() == 0) {
                    // Both fields are required before a login attempt
                    if (user_name.equals("") | password.equals("")) {
                        btn_login.setProgress(0);
                        // One shake animation is loaded and started on each empty field, so when
                        // both are empty both fields show an error and shake.
                        Animation shake = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.shake_anim);
                        if (user_name.equals("")) {
                            etv_username.setError("شماره همراه خود را وارد کنید");
                            etv_username.startAnimation(shake);
                        }
                        if (password.equals("")) {
                            etv_password.setError("رمز  خود را وارد کنید");
                            etv_password.startAnimation(shake);
                        }
                    } else {
                        // Marking the button busy before execute makes a second tap reset the
                        // button instead of launching another request.
                        btn_login.setProgress(50);
                        login = new Login(user_name, password);
                        login.execute();
                    }
                } else {
                    btn_login.setProgress(0);
                }
            }
        });

        Button btn_register = findViewById(R.id.button_go_to_register);
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RegisterActivity opens on top, and this screen stays on the back stack.
                Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
                startActivity(intent);
            }
        });

        Button btn_help = findViewById(R.id.button_go_to_password_recovery);
        btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PasswordRecoveryActivity.class);
                startActivity(intent);
                // This screen is finished here; PasswordRecoveryActivity's back handling starts a
                // new LoginActivity.
                finish();
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to views
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Performs one login request off the UI thread and turns the reply into UI actions; an
     * AsyncTask runs only once, so each attempt or retry builds a new instance.
     */
    private class Login extends AsyncTask<Void, Void, String> {

        private String result;
        /**
         * Server method name passed to GetResponseFromServer.getResponse to choose the endpoint.
         */
        private String method_name = "passengerLogin";
        private String user_name;
        private String password;
        /**
         * Stays null if building the JSON throws, and then getResponse receives null as its
         * parameter.
         */
        private String param_json;

        public Login(String user_name, String password) {
            this.user_name = user_name;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute");
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.i(TAG, "doInBackground");

            try {
                JSONObject json_object = new JSONObject();
                json_object.put("mobile", user_name);
                json_object.put("pass", password);
                param_json = json_object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            result = GetResponseFromServer.getResponse(method_name, param_json);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The response carries the session id, so its content is not logged
            Log.e(TAG, "Login result received");

            try {
                JSONObject result_object = new JSONObject(result);
                // Codes -1, -2 and -4 are handled the same way: the button is reset and result_msg
                // is shown in a dialog whose only button dismisses it.
                if (result_object.getString("result_code").equals("-1")) {
                    btn_login.setProgress(0);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.setTitle("");
                    builder.setMessage(result_object.getString("result_msg"));
                    // Not cancelable, so back presses and outside taps cannot close the dialog;
                    // only its button does.
                    builder.setCancelable(false);
                    builder.show();

                } else if (result_object.getString("result_code").equals("-2")) {
                    btn_login.setProgress(0);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.setTitle("");
                    builder.setMessage(result_object.getString("result_msg"));
                    builder.setCancelable(false);
                    builder.show();
                } else if (result_object.getString("result_code").equals("-3")) {
                    btn_login.setProgress(0);
                    // The mobile is saved before the dialog so the confirmation screen opened from
                    // the dialog button can read it; this activity stays open beneath that screen.
                    prefrenceManager.setMobile(user_name);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent i = new Intent(LoginActivity.this, com.evberex.evberex.Activites.ConfirmRegistrationActivity.class);
                            startActivity(i);
                        }
                    });
                    builder.setTitle("");
                    builder.setMessage(result_object.getString("result_msg"));
                    builder.setCancelable(false);
                    builder.show();
                } else if (result_object.getString("result_code").equals("-4")) {
                    btn_login.setProgress(0);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);

                    builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.setTitle("");
                    builder.setMessage(result_object.getString("result_msg"));
                    builder.setCancelable(false);
                    builder.show();

                } else if (result_object.getString("result_code").equals("1")) {
                    btn_login.setProgress(0);
                    prefrenceManager.setMobile(user_name);
                    prefrenceManager.setPassword(password);
                    // The server sends ID as text, which is parsed to an int before storing; for
                    // example "42" becomes 42.
                    prefrenceManager.setProfileID(Integer.valueOf(result_object.getString("ID")));
                    prefrenceManager.setSessionID(result_object.getString("SESSID"));

                    Intent i = new Intent(LoginActivity.this, com.evberex.evberex.modules.main.MainActivity.class);
                    startActivity(i);
                    // Finishing removes the login screen, so back from the main screen does not
                    // return here.
                    LoginActivity.this.finish();

                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not valid JSON or lacks a key read above lands here; the retry
                // runnable reuses the credentials this task captured, so the user does not retype
                // them.
                GetResponseFromServer.showConnectionError(LoginActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        repeatLogin(user_name, password);
                    }
                });
            }
        }
    }

    /**
     * Called from the connection-error retry, while login still holds the task that reported the
     * error; that task is cancelled and replaced, and a fresh Login runs because an AsyncTask
     * cannot execute twice.
     */
    public void repeatLogin(String user_name, String password) {
        if (!login.equals(null)) {
            login.cancel(true);
            login = null;
        }
        login = new Login(user_name, password);
        login.execute();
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

}
