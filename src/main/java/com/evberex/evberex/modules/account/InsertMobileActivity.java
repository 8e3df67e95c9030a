/*
 * Takes a mobile number, checks it with the server on a worker thread, and picks the next account
 * screen from the result code that comes back. A submit click must pass a length check before
 * CheckMobileTask runs. The task captures the field and builds its WebServices and
 * ConnectionManager in onPreExecute, then calls checkMobile in the background. Back returns to
 * LoginActivity, which also finishes itself when it opens this screen, so the two swap rather than
 * stack.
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
import com.evberex.evberex.R;
import com.evberex.evberex.data.server.ConnectionManager;
import com.evberex.evberex.data.server.WebServices;
import com.evberex.evberex.model.CheckMobileResponse;
import com.evberex.evberex.widgets.BaseActivity;
import com.evberex.evberex.widgets.CircularProgressDialog;
import com.evberex.evberex.widgets.CustomDialog;
import com.evberex.evberex.widgets.IranSansEditText;

public class InsertMobileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read only in each task's onPreExecute, so edits made while a check is running do not change
     * that request.
     */
    private IranSansEditText edtMobile;

    private void setupView() {
        edtMobile = findViewById(R.id.insert_mobile_edt_mobile);
        findViewById(R.id.insert_mobile_txt_back).setOnClickListener(this);
        findViewById(R.id.insert_mobile_btn_submit).setOnClickListener(this);
    }

    /**
     * Starts LoginActivity explicitly and finishes this one instead of relying on the back stack;
     * the animation pair mirrors the one LoginActivity uses when it opens this screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(InsertMobileActivity.this, LoginActivity.class));
        overridePendingTransition(R.anim.enter_phone_in, R.anim.login_out);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.insert_mobile_btn_submit:
                // Only the length is checked, not the content: ten or more characters start the
                // check, and nine or fewer show the toast and send nothing.
                if (edtMobile.length() >= 10)
                    new CheckMobileTask().execute();
                else
                    Toast.makeText(this, R.string.entered_mobile_is_wrong, Toast.LENGTH_SHORT).show();
                break;
            case R.id.insert_mobile_txt_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_mobile);

        setupView();
    }

    /**
     * Each run carries its own copy of the number, service client and progress dialog; an
     * AsyncTask instance can execute only once, so every retry builds a new one.
     */
    private class CheckMobileTask
            extends AsyncTask<Object, Void, CheckMobileResponse> {

        private String mobile;
        private WebServices webServices;
        private CircularProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new CircularProgressDialog(InsertMobileActivity.this);
            progressDialog.show();

            mobile = edtMobile.getText().toString();

            webServices = new WebServices();

            // Built around this task's WebServices and not stored; its callbacks form the error
            // path. Retry starts a fresh task, which re-reads the field, and the error handler
            // does nothing once the activity is finishing.
            new ConnectionManager(webServices, InsertMobileActivity.this, CheckMobileTask.this) {
                @Override
                public void onRetrySelected() {
                    new CheckMobileTask().execute();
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
        protected CheckMobileResponse doInBackground(Object... objects) {
            return webServices.checkMobile(mobile);
        }

        @Override
        protected void onPostExecute(final CheckMobileResponse response) {
            super.onPostExecute(response);
            progressDialog.dismiss();

            // Code 1 opens the password screen with the number under the "MOBILE" key, which
            // InsertPasswordActivity reads in onCreate; this activity stays open beneath it.
            if (response.getResult_code() == 1) {
                    startActivity(new Intent(getBaseContext(), InsertPasswordActivity.class).putExtra("MOBILE", mobile));
            } else {
                // Any other code first requests RECEIVE_SMS, and both listeners branch
                // identically, so the permission answer never changes the route. Code 2 opens
                // ActivationActivity, code 3 shows the server message as a long toast and then
                // opens it, and any other code leaves the user here.
                new Permissive.Request(Manifest.permission.RECEIVE_SMS)
                    .whenPermissionsGranted(new PermissionsGrantedListener() {
                        @Override
                        public void onPermissionsGranted(String[] permissions) {
                            if (response.getResult_code() == 2) {
                                startActivity(new Intent(getBaseContext(), ActivationActivity.class).putExtra("MOBILE", mobile).putExtra("SMS_NUMBER", response.getSms_no()).putExtra("SUPPORT_NUMBER", response.getSupport()));
                            } else if (response.getResult_code() == 3) {
                                Toast.makeText(InsertMobileActivity.this, response.getResult_msg(), Toast.LENGTH_LONG).show();
                                startActivity(new Intent(getBaseContext(), ActivationActivity.class).putExtra("MOBILE", mobile).putExtra("SMS_NUMBER", response.getSms_no()).putExtra("SUPPORT_NUMBER", response.getSupport()));
                            }
                        }
                    })
                    .whenPermissionsRefused(new PermissionsRefusedListener() {
                        @Override
                        public void onPermissionsRefused(String[] permissions) {
                            if (response.getResult_code() == 2) {
                                startActivity(new Intent(getBaseContext(), ActivationActivity.class).putExtra("MOBILE", mobile).putExtra("SMS_NUMBER", response.getSms_no()).putExtra("SUPPORT_NUMBER", response.getSupport()));
                            } else if (response.getResult_code() == 3) {
                                Toast.makeText(InsertMobileActivity.this, response.getResult_msg(), Toast.LENGTH_LONG).show();
                                startActivity(new Intent(getBaseContext(), ActivationActivity.class).putExtra("MOBILE", mobile).putExtra("SMS_NUMBER", response.getSms_no()).putExtra("SUPPORT_NUMBER", response.getSupport()));
                            }
                        }
                    })
                    .execute(InsertMobileActivity.this);
            }
        }
    }
}
