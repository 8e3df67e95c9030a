/*
 * Collects first name, last name and a repeated password for the mobile number passed in by the
 * previous screen, checks them on the device, then registers the account on a background thread.
 * onCreate reads the intent extras and asks OneSignal for a user id, which fills gcmId later.
 * onClick validates the form and starts a RegisterTask. The task copies the form in onPreExecute,
 * calls the server in doInBackground, and in onPostExecute stores the returned profile id, mobile
 * and session before opening the optional-info screen.
 */
package com.evberex.evberex.modules.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.Toast;

import com.onesignal.OneSignal;
import com.evberex.evberex.R;
import com.evberex.evberex.data.server.ConnectionManager;
import com.evberex.evberex.data.server.WebServices;
import com.evberex.evberex.model.RegisterResponse;
import com.evberex.evberex.modules.web_view.WebViewActivity;
import com.evberex.evberex.utils.CredentialManager;
import com.evberex.evberex.utils.ProfileManager;
import com.evberex.evberex.widgets.BaseActivity;
import com.evberex.evberex.widgets.CircularProgressDialog;
import com.evberex.evberex.widgets.CustomDialog;
import com.evberex.evberex.widgets.IranSansEditText;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * mobile and policyLink come from the launching intent; gcmId stays null until OneSignal's
     * callback runs, so a registration sent before then carries null.
     */
    private String gcmId, mobile, policyLink;
    private IranSansEditText edtFName, edtLName, edtPassword, edtPasswordConfirm;
    private AppCompatCheckBox chbTerms;


    /**
     * An AsyncTask instance can execute only once, so the retry path below builds a new
     * RegisterTask instead of re-running this one.
     */
    private class RegisterTask extends AsyncTask<Object, Integer, RegisterResponse> {
        private String fName, lName, password;
        private WebServices webServices;
        private CircularProgressDialog progressDialog;

        @Override
        protected RegisterResponse doInBackground(Object... serverParams) {
            return webServices.register(fName, lName, mobile, password, gcmId);
        }

        @Override
        protected void onPostExecute(RegisterResponse registerResponse) {
            super.onPostExecute(registerResponse);
            // Profile id, mobile and session are written before the result code is looked at, so
            // they are saved for every response that reaches this method.
            ProfileManager profileManager = new ProfileManager(getBaseContext());
            profileManager.saveId(registerResponse.getProfile_id());
            profileManager.saveMobile(mobile);
            CredentialManager.saveSession(getApplicationContext(), registerResponse.getSession());
            progressDialog.dismiss();
            // Only result code 1 leaves the screen; NEW_TASK with CLEAR_TASK empties the back
            // stack so Back cannot return to registration.
            if (registerResponse.getResult_code() == 1)
                startActivity(new Intent(getBaseContext(), OptionalInfoActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(RegisterActivity.this);
            progressDialog.show();
            // Form values are copied here on the UI thread because doInBackground must not touch
            // views.
            fName = edtFName.getText().toString();
            lName = edtLName.getText().toString();
            password = edtPassword.getText().toString();
            webServices = new WebServices();
            // The ConnectionManager is given both the WebServices instance and this task; the
            // callbacks below decide what the user sees when the request fails.
            new ConnectionManager(webServices, RegisterActivity.this, this) {

                @Override
                public void onRetrySelected() {
                    new RegisterTask().execute();
                }

                @Override
                public void onExitSelected() {

                }

                @Override
                public void onError(Exception exception, int httpCode, String httpMessage, int resultCode, String resultMessage, final CustomDialog dialog) {
                    // A dialog cannot be shown on a finishing activity, so the error dialog
                    // appears only while the screen is still alive.
                    if (!RegisterActivity.this.isFinishing()) {
                        progressDialog.dismiss();
                        dialog.show();
                    }
                }
            };
        }
    }

    private void setupView() {
        edtFName = findViewById(R.id.register_edt_fname);
        edtLName = findViewById(R.id.register_edt_lname);
        edtPassword = findViewById(R.id.register_edt_password);
        edtPasswordConfirm = findViewById(R.id.register_edt_password_confirm);
        chbTerms = findViewById(R.id.register_chb_terms);
        findViewById(R.id.register_txt_back).setOnClickListener(this);
        findViewById(R.id.register_txt_terms).setOnClickListener(this);
        findViewById(R.id.register_btn_submit).setOnClickListener(this);
    }

    /**
     * Back always replaces this screen with LoginActivity instead of returning to whatever
     * launched it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_txt_back:
                onBackPressed();
                break;
            case R.id.register_txt_terms:
                // policyLink is null when the launching intent had no POLICY_LINK extra.
                startActivity(new Intent(this, WebViewActivity.class).putExtra("URL", policyLink));
                break;
            case R.id.register_btn_submit:
                // The checks run in this order, and the first one that fails shows its toast. For
                // example, with both names filled, the password "abc" has length 3, fails the > 3
                // test and shows the minimum-length message even if the terms box is unticked.
                if (edtFName.length() > 0 && edtLName.length() > 0) {
                    if (edtPassword.length() > 3) {
                        if (edtPassword.getText().toString().equals(edtPasswordConfirm.getText().toString())) {
                            if (chbTerms.isChecked())
                                new RegisterTask().execute();
                            else
                                Toast.makeText(this, R.string.you_have_not_accepted_the_rules, Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(this, R.string.password_repeat_is_wrong, Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(this, R.string.password_minimum_length_is_4, Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(this, R.string.enter_your_name_and_last_name, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mobile = getIntent().getStringExtra("MOBILE");
        policyLink = getIntent().getStringExtra("POLICY_LINK");
        // Only the OneSignal user id is kept; registrationId is ignored.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                gcmId = userId;
            }
        });
        setupView();
    }
}
