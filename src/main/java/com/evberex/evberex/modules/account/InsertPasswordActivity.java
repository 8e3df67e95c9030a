/*
 * Completes sign-in for the number passed from the previous screen, or starts password recovery
 * for it. Submit runs LoginTask, whose result stores the account id, number and session. It then
 * asks for READ_PHONE_STATE and, whatever the answer, runs SendDeviceInfoTask, which clears the
 * task and opens the splash screen. The forget link confirms with a dialog, asks for RECEIVE_SMS
 * and then runs ForgetPasswordTask, which opens the activation screen. All three tasks share the
 * mobile and gcmId fields, and each builds its own WebServices and ConnectionManager in
 * onPreExecute.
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
import com.evberex.evberex.model.ForgetPasswordResponse;
import com.evberex.evberex.model.LoginResponse;
import com.evberex.evberex.model.SimpleResponse;
import com.evberex.evberex.modules.splash.SplashActivity;
import com.evberex.evberex.utils.CredentialManager;
import com.evberex.evberex.utils.ProfileManager;
import com.evberex.evberex.utils.SysInfo;
import com.evberex.evberex.widgets.BaseActivity;
import com.evberex.evberex.widgets.CircularProgressDialog;
import com.evberex.evberex.widgets.CustomDialog;
import com.evberex.evberex.widgets.IranSansEditText;

public class InsertPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set from the "MOBILE" extra in onCreate and reused by both the login and the recovery
     * requests; it is null if the extra was absent.
     */
    private String mobile;
    /**
     * Filled asynchronously by the OneSignal handler registered in onCreate, so it stays null
     * until that handler runs. LoginTask sends whatever value this field holds when doInBackground
     * executes.
     */
    private String gcmId;
    private IranSansEditText edtPassword;

    private void setupView() {
        edtPassword = findViewById(R.id.insert_password_edt_password);
        findViewById(R.id.insert_password_txt_back).setOnClickListener(this);
        findViewById(R.id.insert_password_txt_forget).setOnClickListener(this);
        findViewById(R.id.insert_password_txt_return).setOnClickListener(this);
        findViewById(R.id.insert_password_btn_submit).setOnClickListener(this);
    }

    /**
     * Nothing is sent until the user confirms. Both permission listeners start the same recovery
     * task, so the answer to the RECEIVE_SMS request does not change what happens next.
     */
    private void showForgetDialog() {
        CustomDialog customDialog = new CustomDialog(this, getString(R.string.password_recovery), getString(R.string.are_you_sure));
        customDialog.setPositiveButton(getString(R.string.yes), new CustomDialog.DialogClickListener() {
            @Override
            public void onClick(CustomDialog customDialog) {
                customDialog.dismiss();
                new Permissive.Request(Manifest.permission.RECEIVE_SMS)
                        .whenPermissionsGranted(new PermissionsGrantedListener() {
                            @Override
                            public void onPermissionsGranted(String[] permissions) {
                                new ForgetPasswordTask().execute();
                            }
                        })
                        .whenPermissionsRefused(new PermissionsRefusedListener() {
                            @Override
                            public void onPermissionsRefused(String[] permissions) {
                                new ForgetPasswordTask().execute();
                            }
                        })
                        .execute(InsertPasswordActivity.this);
            }
        });
        customDialog.setNegativeButton(getString(R.string.no), new CustomDialog.DialogClickListener() {
            @Override
            public void onClick(CustomDialog customDialog) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.insert_password_btn_submit:
                // Any non-empty password is accepted here; checking it is left to the server login
                // call.
                if (edtPassword.length() > 0)
                    new LoginTask().execute();
                else
                    Toast.makeText(this, R.string.enter_password, Toast.LENGTH_SHORT).show();
                break;
            case R.id.insert_password_txt_back:
            // The back and return links take the same path through onBackPressed, which this class
            // does not override.
            case R.id.insert_password_txt_return:
                onBackPressed();
                break;
            case R.id.insert_password_txt_forget:
                showForgetDialog();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_password);

        mobile = getIntent().getStringExtra("MOBILE");

        // The handler may run before or after the user first taps submit, which decides whether
        // gcmId is set for the login request.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                gcmId = userId;
            }
        });

        setupView();
    }

    /**
     * Sends only the stored number; the response supplies the SMS and support numbers, passed
     * under the same extra keys that InsertMobileActivity uses for ActivationActivity.
     */
    private class ForgetPasswordTask
            extends AsyncTask<Object, Void, ForgetPasswordResponse> {

        private WebServices webServices;
        private CircularProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new CircularProgressDialog(InsertPasswordActivity.this);
            progressDialog.show();

            webServices = new WebServices();

            // Same pattern as the other tasks: retry builds a new instance because an AsyncTask
            // executes only once, and the error dialog is shown only while the activity is not
            // finishing.
            new ConnectionManager(webServices, InsertPasswordActivity.this, ForgetPasswordTask.this) {
                @Override
                public void onRetrySelected() {
                    new ForgetPasswordTask().execute();
                }

                @Override
                public void onExitSelected() {

                }

                @Override
                public void onError(Exception e, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog customDialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        customDialog.show();
                    }
                }
            };
        }

        @Override
        protected ForgetPasswordResponse doInBackground(Object... objects) {
            return webServices.forgetPassword(mobile);
        }

        @Override
        protected void onPostExecute(ForgetPasswordResponse response) {
            super.onPostExecute(response);
            progressDialog.dismiss();
            // This activity is not finished here, so backing out of activation returns to this
            // screen.
            startActivity(new Intent(getBaseContext(), ActivationActivity.class).putExtra("MOBILE", mobile).putExtra("SMS_NUMBER", response.getSms_no()).putExtra("SUPPORT_NUMBER", response.getSupport()));
        }
    }

    /**
     * Captures the password in onPreExecute so the worker thread reads a plain string, never the
     * view.
     */
    private class LoginTask
            extends AsyncTask<Object, Void, LoginResponse> {

        private String password;
        private WebServices webServices;
        private CircularProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new CircularProgressDialog(InsertPasswordActivity.this);
            progressDialog.show();

            password = edtPassword.getText().toString();

            webServices = new WebServices();

            new ConnectionManager(webServices, InsertPasswordActivity.this, LoginTask.this) {
                @Override
                public void onRetrySelected() {
                    new LoginTask().execute();
                }

                @Override
                public void onExitSelected() {

                }

                @Override
                public void onError(Exception e, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog customDialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        customDialog.show();
                    }
                }
            };
        }

        @Override
        protected LoginResponse doInBackground(Object... objects) {
            return webServices.login(mobile, password, gcmId);
        }

        @Override
        protected void onPostExecute(LoginResponse response) {
            super.onPostExecute(response);

            // Id, number and session are saved before any further network call, so they are
            // already stored even if the device info upload fails and the user exits.
            ProfileManager profileManager = new ProfileManager(getBaseContext());
            profileManager.saveId(response.getId());
            profileManager.saveMobile(mobile);
            CredentialManager.saveSession(getApplicationContext(), response.getSession());

            progressDialog.dismiss();
            // Both permission outcomes run the same upload; SysInfo is only built in that task's
            // doInBackground, after the user has answered.
            new Permissive.Request(Manifest.permission.READ_PHONE_STATE)
                    .whenPermissionsGranted(new PermissionsGrantedListener() {
                        @Override
                        public void onPermissionsGranted(String[] permissions) {
                            new SendDeviceInfoTask().execute();
                        }
                    })
                    .whenPermissionsRefused(new PermissionsRefusedListener() {
                        @Override
                        public void onPermissionsRefused(String[] permissions) {
                            new SendDeviceInfoTask().execute();
                        }
                    })
                    .execute(InsertPasswordActivity.this);
        }
    }

    /**
     * Final step of sign-in. It shows its own progress dialog because LoginTask has already
     * dismissed its own.
     */
    private class SendDeviceInfoTask
            extends AsyncTask<Object, Void, SimpleResponse> {

        private WebServices webServices;
        private CircularProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new CircularProgressDialog(InsertPasswordActivity.this);
            progressDialog.show();

            webServices = new WebServices();

            new ConnectionManager(webServices, InsertPasswordActivity.this, SendDeviceInfoTask.this) {
                @Override
                public void onRetrySelected() {
                    new SendDeviceInfoTask().execute();
                }

                @Override
                public void onExitSelected() {
                    // Unlike the other tasks, exit still moves on: the stack is cleared and the
                    // splash screen opens, and the values LoginTask saved are left in place.
                    startActivity(new Intent(getBaseContext(), SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                    finish();
                }

                @Override
                public void onError(Exception e, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog customDialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        customDialog.show();
                    }
                }
            };
        }

        @Override
        protected SimpleResponse doInBackground(Object... objects) {
            return webServices.sendDeviceInfo(new SysInfo(getApplicationContext()));
        }

        @Override
        protected void onPostExecute(SimpleResponse response) {
            super.onPostExecute(response);

            progressDialog.dismiss();

            // CLEAR_TASK together with NEW_TASK removes every account screen from the stack, so
            // pressing back from the splash screen cannot return to the login flow.
            startActivity(new Intent(getBaseContext(), SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
        }
    }
}
