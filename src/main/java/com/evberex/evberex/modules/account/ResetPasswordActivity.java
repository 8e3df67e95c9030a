/*
 * Sets a new password for the mobile number passed in the intent, then reports device details and
 * restarts the app at the splash screen. onClick checks the two password fields and starts
 * ResetPasswordTask, whose onPostExecute saves the returned id, mobile and session and then asks
 * for READ_PHONE_STATE. Whichever way the user answers, SendDeviceInfoTask runs next. When it
 * finishes, or when the user chooses exit after it fails, the task stack is cleared and
 * SplashActivity starts. gcmId is filled later by the OneSignal callback registered in onCreate.
 */
package com.evberex.evberex.modules.account;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.github.jksiezni.permissive.PermissionsGrantedListener;
import com.github.jksiezni.permissive.PermissionsRefusedListener;
import com.github.jksiezni.permissive.Permissive;
import com.onesignal.OneSignal;
import com.evberex.evberex.R;
import com.evberex.evberex.data.server.ConnectionManager;
import com.evberex.evberex.data.server.WebServices;
import com.evberex.evberex.model.ResetPasswordResponse;
import com.evberex.evberex.model.SimpleResponse;
import com.evberex.evberex.modules.splash.SplashActivity;
import com.evberex.evberex.utils.CredentialManager;
import com.evberex.evberex.utils.ProfileManager;
import com.evberex.evberex.utils.SysInfo;
import com.evberex.evberex.widgets.BaseActivity;
import com.evberex.evberex.widgets.CircularProgressDialog;
import com.evberex.evberex.widgets.CustomDialog;
import com.evberex.evberex.widgets.IranSansEditText;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * mobile comes from the MOBILE extra; gcmId is null until OneSignal reports a user id.
     */
    private String gcmId, mobile;
    private IranSansEditText edtPassword, edtPasswordConfirm;


    /**
     * The retry path builds a new ResetPasswordTask because an AsyncTask instance can execute only
     * once.
     */
    private class ResetPasswordTask extends AsyncTask<Object, Integer, ResetPasswordResponse> {
        private String password;
        private WebServices webServices;
        private CircularProgressDialog progressDialog;

        @Override
        protected ResetPasswordResponse doInBackground(Object... serverParams) {
            return webServices.resetPassword(mobile, password, gcmId);
        }

        @Override
        protected void onPostExecute(ResetPasswordResponse resetPasswordResponse) {
            super.onPostExecute(resetPasswordResponse);
            // The id, mobile and session are saved with no result-code check before the flow moves
            // on to the device-info step.
            ProfileManager profileManager = new ProfileManager(getBaseContext());
            profileManager.saveId(resetPasswordResponse.getId());
            profileManager.saveMobile(mobile);
            CredentialManager.saveSession(getApplicationContext(), resetPasswordResponse.getSession());
            progressDialog.dismiss();
            // Both the granted and the refused listener start SendDeviceInfoTask, so device info
            // is sent either way; the request only gives the user the chance to grant
            // READ_PHONE_STATE first.
            new Permissive.Request(Manifest.permission.READ_PHONE_STATE)
                    .whenPermissionsGranted(new PermissionsGrantedListener() {
                        @Override
                        public void onPermissionsGranted(String[] permissions) {
                            new SendDeviceInfoTask().execute();
                        }
                    }).whenPermissionsRefused(new PermissionsRefusedListener() {
                @Override
                public void onPermissionsRefused(String[] permissions) {
                    new SendDeviceInfoTask().execute();
                }
            }).execute(ResetPasswordActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(ResetPasswordActivity.this);
            progressDialog.show();
            // Read on the UI thread before the background call; the confirm field was already
            // compared in onClick and is not sent.
            password = edtPassword.getText().toString();
            webServices = new WebServices();
            new ConnectionManager(webServices, ResetPasswordActivity.this, this) {
                @Override
                public void onRetrySelected() {
                    new ResetPasswordTask().execute();
                }

                @Override
                public void onExitSelected() {

                }

                @Override
                public void onError(Exception exception, int httpCode, String httpMessage, int resultCode, String resultMessage, final CustomDialog dialog) {
                    // The error dialog is shown only while the activity is not finishing, since a
                    // dialog cannot attach to a closing window.
                    if (!ResetPasswordActivity.this.isFinishing()) {
                        progressDialog.dismiss();
                        dialog.show();
                    }
                }
            };
        }
    }

    /**
     * Runs after the password reset whatever the permission answer, and its completion is what
     * ends this screen.
     */
    private class SendDeviceInfoTask extends AsyncTask<Object, Integer, SimpleResponse> {
        private WebServices webServices;
        private CircularProgressDialog progressDialog;

        @Override
        protected SimpleResponse doInBackground(Object... serverParams) {
            return webServices.sendDeviceInfo(new SysInfo(getApplicationContext()));
        }

        @Override
        protected void onPostExecute(SimpleResponse sendDeviceInfoResponse) {
            super.onPostExecute(sendDeviceInfoResponse);
            progressDialog.dismiss();
            // NEW_TASK with CLEAR_TASK drops every activity in the task, so SplashActivity starts
            // on an empty back stack; finish() also closes this activity.
            startActivity(new Intent(getBaseContext(), SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(ResetPasswordActivity.this);
            progressDialog.show();
            webServices = new WebServices();
            new ConnectionManager(webServices, ResetPasswordActivity.this, this) {
                @Override
                public void onRetrySelected() {
                    new SendDeviceInfoTask().execute();
                }

                // Choosing exit after a failed upload still moves on to SplashActivity, because
                // the password reset has already completed by this point.
                @Override
                public void onExitSelected() {
                    startActivity(new Intent(getBaseContext(),SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                }

                @Override
                public void onError(Exception exception, int httpCode, String httpMessage, int resultCode, String resultMessage, final CustomDialog dialog) {
                    if (!ResetPasswordActivity.this.isFinishing()) {
                        progressDialog.dismiss();
                        dialog.show();
                    }
                }
            };
        }
    }


    private void setupView() {
        edtPassword = findViewById(R.id.reset_password_edt_password);
        edtPasswordConfirm = findViewById(R.id.reset_password_edt_password_confirm);
        findViewById(R.id.reset_password_txt_back).setOnClickListener(this);
        findViewById(R.id.reset_password_btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_password_txt_back:
                // This class does not override onBackPressed, so the back link behaves like the
                // system Back key.
                onBackPressed();
                break;
            case R.id.reset_password_btn_submit:
                // length() > 3 means at least four characters: "1234" passes and "123" shows the
                // minimum-length toast. The match check runs only after the length check passes.
                if (edtPassword.length() > 3) {
                    if (edtPassword.getText().toString().equals(edtPasswordConfirm.getText().toString()))
                        new ResetPasswordTask().execute();
                    else
                        Toast.makeText(this, getString(R.string.password_repeat_is_wrong), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(this, getString(R.string.password_minimum_length_is_4), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        mobile = getIntent().getStringExtra("MOBILE");
        // Only the OneSignal user id is kept, and it may arrive after the user has already
        // submitted; registrationId is ignored.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                gcmId = userId;
            }
        });
        setupView();
    }

}
