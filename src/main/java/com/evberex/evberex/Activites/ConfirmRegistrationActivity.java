/*
 * Confirms a new passenger's registration by code and then logs the passenger in. onCreate shows a
 * masked copy of the stored mobile number, fills the code field from an intent extra and reveals a
 * resend button after a delay. Tapping confirm runs Confirm, which sends the stored profile ID and
 * the typed code. A result_code of 1 saves the code and goes straight into Login, which sends the
 * stored mobile and password, saves the returned ID and session, and opens MainActivity. Each
 * request is a one-shot AsyncTask held in a field, so the repeat methods can replace it when the
 * user retries after a connection error.
 */
package com.evberex.evberex.Activites;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.CircularProgressButton;
import com.evberex.evberex.GetResponseFromServer;
import com.evberex.evberex.R;
import com.evberex.evberex.Utilities.PrefrenceManager;
import com.evberex.evberex.modules.main.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ConfirmRegistrationActivity extends Activity {
    String TAG = "CONFIRM REGISTRATION ACTIVITY";
    /**
     * Each task field is reassigned for every request, and the repeat methods read it to drop the
     * previous instance before starting a new one.
     */
    ReSendConfirm reSendConfirm = null;
    PrefrenceManager prefrenceManager;
    EditText etv_confirm_code = null;
    /**
     * Progress 0 is treated as idle and 50 as a request in flight, shown as a spinner because of
     * indeterminate mode; Login sets 100 on success.
     */
    CircularProgressButton btn_confirm = null;
    Button btn_send_confirm_again = null;
    Confirm confirm = null;
    TextView tv_call_support = null;
    Login login = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_registration);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            getWindow();
        }

        prefrenceManager = new PrefrenceManager(this);

        etv_confirm_code = findViewById(R.id.editText_confirm);

        TextView tv_Message = findViewById(R.id.textView_confirm_description);
        // Mask the middle digits of the mobile number before showing it
        StringBuilder mobile_number = new StringBuilder(prefrenceManager.getMobile());
        // Positions 2 through length-2 become '*', so the first two characters and the last one
        // stay visible. For an 11-character number, indexes 0, 1 and 10 are kept and the eight in
        // between are masked. With fewer than four characters the loop never runs and the number
        // is shown unmasked.
        for (int i = 2; i < mobile_number.length() - 1; i++) {
            mobile_number.setCharAt(i, '*');
        }
        String covered_number = mobile_number.toString();
        tv_Message.setText("لطفا کد تایید ارسال شده به شماره  " + covered_number + " در قسمت زیر وارد کنید. ");


        btn_confirm = findViewById(R.id.button_confirm);
        btn_confirm.setIndeterminateProgressMode(true);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an idle button starts a request. The field is checked after trimming, so
                // blank or whitespace-only input resets the button and marks the field instead of
                // sending.
                if (btn_confirm.getProgress() == 0) {
                    btn_confirm.setProgress(50);
                    if (etv_confirm_code.getText().toString().trim().equals("")) {
                        btn_confirm.setProgress(0);
                        etv_confirm_code.setError("لطفا کد ارسال شده را وارد کنید.");
                    } else {
                        btn_confirm.setProgress(50);
                        String confirm_code = etv_confirm_code.getText().toString();

                        confirm = new Confirm(confirm_code);
                        confirm.execute();
                    }
                } else if (btn_confirm.getProgress() == 100) {
                    btn_confirm.setProgress(0);
                } else if (btn_confirm.getProgress() == -1) {
                    btn_confirm.setProgress(0);
                } else {
                    btn_confirm.setProgress(0);
                }
            }
        });

        btn_send_confirm_again = findViewById(R.id.button_send_confirm_again);
        btn_send_confirm_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is built for each click because an AsyncTask instance can be executed
                // only once.
                reSendConfirm = new ReSendConfirm();
                reSendConfirm.execute();
            }
        });
        // Show the resend button after 30 seconds
        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                btn_send_confirm_again.setVisibility(View.VISIBLE);
            }
        }, 30000);


        // A code passed in the sms_str extra is only placed in the field; the user still has to
        // tap confirm to send it.
        Intent sms_intent = getIntent();
        Bundle b = sms_intent.getExtras();

        if (b != null) {
            etv_confirm_code.setText(b.getString("sms_str"));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Retry hook for the connection-error dialog. It cancels the stored task and runs a new
     * Confirm with the same code, because a finished AsyncTask cannot be executed again.
     */
    public void repeatConfirm(String confirm_code) {
        if (!confirm.equals(null)) {
            confirm.cancel(true);
            confirm = null;
        }
        confirm = new Confirm(confirm_code);
        confirm.execute();
    }

    /**
     * Uses the same retry pattern for the resend request, building a fresh task that rereads the
     * profile ID.
     */
    public void repeatResendConfirm() {
        if (!reSendConfirm.equals(null)) {
            reSendConfirm.cancel(true);
            reSendConfirm = null;
        }
        reSendConfirm = new ReSendConfirm();
        reSendConfirm.execute();
    }

    /**
     * Uses the same retry pattern for login; the new Login rereads the mobile and password from
     * preferences when it is constructed.
     */
    public void repeatLogin() {
        if (!login.equals(null)) {
            login.cancel(true);
            login = null;
        }
        login = new Login();
        login.execute();
    }

    /**
     * Animates the button's progress from 1 to 100 over 1500 ms, easing in and out. Each
     * intermediate value is applied, so the button ends in its complete state at 100.
     */
    private void simulateSuccessProgress(final CircularProgressButton button) {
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

    private class ReSendConfirm extends AsyncTask<Void, Void, String> {
        private String result, param_json;
        private String method_name = "passengerResendCode";
        /**
         * This value is read from preferences when the task is constructed on the UI thread, not
         * when the request runs.
         */
        private int profile_id = prefrenceManager.getProfileID();

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute");
            // The label changes before the server replies. onPostExecute replaces it with
            // result_msg only when result_code is not 1.
            btn_send_confirm_again.setText("کد فعال سازی ارسال شد");
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.i(TAG, "doInBackground");

            try {
                JSONObject json_object = new JSONObject();
                // The request body carries only the profile ID.
                json_object.put("id", profile_id);
                param_json = json_object.toString();
                Log.e(TAG + " Param : ", param_json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            result = GetResponseFromServer.getResponse(method_name, param_json);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG + " : Result of resend confirm code ", result);

            // A refusal replaces the "sent" label with the server's message. A reply that is not
            // JSON or lacks result_code is sent again once the user closes the message.
            try {
                JSONObject result_object = new JSONObject(result);
                int result_code = result_object.getInt("result_code");
                if (result_code != 1) btn_send_confirm_again.setText(result_object.getString("result_msg"));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG + " : Exeption on Confirm onPostExecute", e.toString());
                GetResponseFromServer.showConnectionError(ConfirmRegistrationActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        repeatResendConfirm();
                    }
                });
            }
        }
    }

    private class Confirm extends AsyncTask<Void, Void, String> {
        private String result, param_json;
        private String confirm_code;
        private String method_name = "confirm";
        private int profile_id;

        /**
         * The code and profile ID are captured at construction, so a retry through repeatConfirm
         * resends exactly the code whose request failed.
         */
        public Confirm(String confirm_code) {
            this.confirm_code = confirm_code;
            this.profile_id = prefrenceManager.getProfileID();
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
                json_object.put("id", profile_id);
                json_object.put("code", confirm_code);
                param_json = json_object.toString();
                // Only the ID is written to the log; the code is left out.
                Log.e(TAG + " Param : ", "id=" + profile_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            result = GetResponseFromServer.getResponse(method_name, param_json);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG + " : Result of confirm ", result);

            try {
                JSONObject result_object = new JSONObject(result);
                int result_code = result_object.getInt("result_code");
                // On success the button stays at 50 and keeps spinning until Login sets it to 100
                // or resets it to 0.
                if (result_code == 1) {
                    // The code is stored only after the server accepts it.
                    prefrenceManager.setConfirmCode(confirm_code);
                    login = new Login();
                    login.execute();
                } else {
                    btn_confirm.setProgress(0);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmRegistrationActivity.this);
                    builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.setTitle("");
                    builder.setMessage(result_object.getString("result_msg"));
                    // The dialog is not cancelable, so the server's message can be closed only
                    // with the positive button.
                    builder.setCancelable(false);
                    builder.show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG + " : Exeption on Confirm onPostExecute", e.toString());
                // This handles replies that are not JSON or that lack result_code or result_msg.
                // The button is reset, and the dialog's retry runs repeatConfirm.
                btn_confirm.setProgress(0);
                GetResponseFromServer.showConnectionError(ConfirmRegistrationActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        repeatConfirm(confirm_code);
                    }
                });
            }
        }
    }

    private class Login extends AsyncTask<Void, Void, String> {
        private String result, param_json;
        private String method_name = "passengerLogin";
        /**
         * Credentials are read from preferences at construction. On success the same values are
         * written back together with the new ID and session.
         */
        private String user_name = prefrenceManager.getMobile();
        private String password = prefrenceManager.getPassword();


        public Login() {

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
            Log.e(TAG, "Login result received");
            try {
                JSONObject result_object = new JSONObject(result);

                // Here result_code is read as a string. The JSON getter turns a numeric 1 into
                // "1", so both forms match. Any other code resets the button and shows the
                // server's message.
                if (result_object.getString("result_code").equals("1")) {

                    btn_confirm.setProgress(100);

                    prefrenceManager.setMobile(user_name);
                    prefrenceManager.setPassword(password);
                    // The ID arrives as a JSON string and is parsed into the stored integer
                    // profile ID.
                    prefrenceManager.setProfileID(Integer.valueOf(result_object.getString("ID")));
                    prefrenceManager.setSessionID(result_object.getString("SESSID"));

                    // The one-second delay leaves the button showing its complete state before
                    // MainActivity opens. finish then removes this screen from the back stack.
                    Handler handle = new Handler();
                    handle.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Intent intent = new Intent(ConfirmRegistrationActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 1000);
                } else {
                    btn_confirm.setProgress(0);
                    Toast.makeText(ConfirmRegistrationActivity.this, result_object.getString("result_msg"), Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                // This is reached for an unparsable reply or a missing result_code, ID, SESSID or
                // result_msg. The button is reset, and the dialog's retry runs repeatLogin.
                e.printStackTrace();
                btn_confirm.setProgress(0);
                GetResponseFromServer.showConnectionError(ConfirmRegistrationActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        repeatLogin();
                    }
                });
            }
        }
    }
}
