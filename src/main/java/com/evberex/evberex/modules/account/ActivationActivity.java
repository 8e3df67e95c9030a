/*
 * Runs the verification screen. onCreate reads the mobile, SMS sender and support numbers from the
 * launching Intent and stamps the last SMS time. While the screen is resumed, an SMSReceiver feeds
 * onSMSReceived, which copies a four-character code into the field. The text watcher starts
 * ActivationTask once the field holds four characters. The resend button starts ResendCodeTask
 * only after thirty seconds have passed since the stamped time. Each task builds its WebServices
 * and ConnectionManager in onPreExecute, calls the server in doInBackground, and acts on the
 * result in onPostExecute.
 */
package com.evberex.evberex.modules.account;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.evberex.evberex.R;
import com.evberex.evberex.data.server.ConnectionManager;
import com.evberex.evberex.data.server.WebServices;
import com.evberex.evberex.model.ActivationResponse;
import com.evberex.evberex.model.ResendCodeResponse;
import com.evberex.evberex.receiver.SMSReceiver;
import com.evberex.evberex.utils.CredentialManager;
import com.evberex.evberex.utils.SharedPreferencesHelper;
import com.evberex.evberex.widgets.BaseActivity;
import com.evberex.evberex.widgets.CircularProgressDialog;
import com.evberex.evberex.widgets.CustomDialog;
import com.evberex.evberex.widgets.IranSansEditText;
import com.evberex.evberex.widgets.IranSansTextView;

public class ActivationActivity extends BaseActivity implements View.OnClickListener, SMSReceiver.SMSListener {

    private SharedPreferencesHelper preferencesHelper;
    private IranSansEditText edtCode;
    /**
     * Built with the expected sender number; ResendCodeTask later replaces that number with the
     * one the server returns.
     */
    private SMSReceiver smsReceiver;
    private IntentFilter intentFilter;
    private String mobile;
    private String supportNumber;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        mobile = getIntent().getStringExtra("MOBILE");
        String smsNumber = getIntent().getStringExtra("SMS_NUMBER");
        supportNumber = getIntent().getStringExtra("SUPPORT_NUMBER");
        preferencesHelper = new SharedPreferencesHelper(this);
        // Stamping the time here means the resend button is refused for the first thirty seconds
        // after this screen opens, even before any resend.
        preferencesHelper.putLong("LAST_SMS_TIME", System.currentTimeMillis());
        smsReceiver = new SMSReceiver(smsNumber);
        // The receiver is registered with this filter only in onResume, so messages arrive only
        // while the screen is in the foreground.
        intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        setupView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException on
        // Android, so the exception is caught and only logged.
        try {
            unregisterReceiver(smsReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            registerReceiver(smsReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupView() {
        IranSansTextView txtMobile = findViewById(R.id.activation_txt_mobile);
        edtCode = findViewById(R.id.activation_edt_code);

        txtMobile.setText(getString(R.string.enter_verification_sent_to_you, mobile));
        smsReceiver.setSmsListener(this);
        edtCode.addTextChangedListener(textWatcher);
        findViewById(R.id.activation_txt_back).setOnClickListener(this);
        findViewById(R.id.activation_txt_resend).setOnClickListener(this);
        findViewById(R.id.activation_txt_support).setOnClickListener(this);
        findViewById(R.id.activation_btn_submit).setOnClickListener(this);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires on exactly four characters, so a code filled in by onSMSReceived submits
            // without a tap. Deleting back to four characters from five starts another request.
            if (s.length() == 4) {
                // request activation
                new ActivationTask().execute();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activation_txt_back:
                onBackPressed();
                break;
            case R.id.activation_txt_resend:
                // A missing LAST_SMS_TIME defaults to 0, which makes elapsed very large and allows
                // the resend.
                long elapsed = System.currentTimeMillis() - preferencesHelper.getLong("LAST_SMS_TIME", 0L);
                // Example: if the last SMS was 12,500 ms ago, resend is refused and the dialog
                // reports (30000 - 12500) / 1000 = 17 seconds, because integer division drops the
                // fraction.
                if (elapsed > 30 * 1000) {
                    // request resend code
                    new ResendCodeTask().execute();
                } else {
                    CustomDialog customDialog = new CustomDialog(this, null, getString(R.string.wait_and_try_again, (30 * 1000 - elapsed) / 1000));
                    customDialog.setPositiveButton(getString(R.string.ok), new CustomDialog.DialogClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    customDialog.show();
                }


                break;
            case R.id.activation_txt_support:
                new ActivationSupportDialog(this,mobile,supportNumber).show();
                break;
            case R.id.activation_btn_submit:
                int length = edtCode.length();
                // The submit button accepts any non-empty code, while the watcher waits for
                // exactly four characters.
                if (length > 0) {
                    // request activation
                    new ActivationTask().execute();
                } else {
                    Toast.makeText(this, R.string.enter_verification_code, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onSMSReceived(String from, String text) {
        // All whitespace is removed first, so a marker or code split by spaces or line breaks
        // still matches.
        String trimmed = text.replaceAll("\\s+", "");
        int idIndex = trimmed.lastIndexOf("\u06a9\u062f\u062a\u0627\u06cc\u06cc\u062f\u0634\u0645\u0627:");
        // A message without the marker, or with fewer than four characters after it, is ignored.
        if (idIndex < 0 || trimmed.length() < idIndex + 11 + 4) return;
        // 11 is the marker's length in characters, so the code starts right after its colon. For a
        // marker at index 5, the code is substring(16, 20), which needs a trimmed length of at
        // least 20.
        String code = trimmed.substring(idIndex + 11, idIndex + 11 + 4);
        // Setting four characters triggers textWatcher, which then starts ActivationTask.
        edtCode.setText(code);
    }

    private class ActivationTask extends AsyncTask<Object, Object, ActivationResponse> {
        private CircularProgressDialog progressDialog;
        private String code;
        private WebServices webServices;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(ActivationActivity.this);
            progressDialog.show();
            // The code is read here on the UI thread, so doInBackground never touches views.
            code = edtCode.getText().toString();
            webServices = new WebServices();
            // The anonymous ConnectionManager receives webServices and this task. Its onError
            // shows the supplied dialog only while the activity is not finishing, so no dialog is
            // shown on a closing window.
            new ConnectionManager(webServices, ActivationActivity.this, this) {
                @Override
                public void onError(Exception e, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog dialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        dialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    // Retry starts a new task because an AsyncTask instance can execute only once;
                    // the new task rereads the code field.
                    new ActivationTask().execute();
                }

                @Override
                public void onExitSelected() {

                }
            };
        }

        @Override
        protected ActivationResponse doInBackground(Object... params) {
            return webServices.activation(mobile, code);
        }

        @Override
        protected void onPostExecute(ActivationResponse activationResponse) {
            super.onPostExecute(activationResponse);
            // The temporary session is saved before the result code is checked, so it is stored
            // for every response that reaches here.
            CredentialManager.saveTempSession(getApplicationContext(), activationResponse.getTemp_session());
            progressDialog.dismiss();
            // Result 1 opens RegisterActivity with the policy link, and result 2 opens
            // ResetPasswordActivity. Any other code only dismisses the progress dialog and leaves
            // the user on this screen.
            if (activationResponse.getResult_code() == 1) {
                // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the next screen
                // cannot return here.
                startActivity(new Intent(getBaseContext(), RegisterActivity.class)
                        .putExtra("MOBILE", mobile)
                        .putExtra("POLICY_LINK", activationResponse.getPolicy_link())
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } else if (activationResponse.getResult_code() == 2) {
                startActivity(new Intent(getBaseContext(), ResetPasswordActivity.class)
                        .putExtra("MOBILE", mobile)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        }
    }

    private class ResendCodeTask extends AsyncTask<Object, Object, ResendCodeResponse> {
        private CircularProgressDialog progressDialog;
        private WebServices webServices;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(ActivationActivity.this);
            progressDialog.show();
            webServices = new WebServices();
            new ConnectionManager(webServices, ActivationActivity.this, this) {
                @Override
                public void onError(Exception e, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog dialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        dialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    new ResendCodeTask().execute();
                }

                @Override
                public void onExitSelected() {

                }
            };
        }

        @Override
        protected ResendCodeResponse doInBackground(Object... params) {
            return webServices.resendCode(mobile);
        }

        @Override
        protected void onPostExecute(ResendCodeResponse resendCodeResponse) {
            super.onPostExecute(resendCodeResponse);
            progressDialog.dismiss();
            CustomDialog customDialog = new CustomDialog(ActivationActivity.this, getString(R.string.verification_code_sent_again), resendCodeResponse.getResult_msg());
            customDialog.setIcon(R.string.mi_email_outline);
            customDialog.setPositiveButton(getString(R.string.ok), new CustomDialog.DialogClickListener() {
                @Override
                public void onClick(CustomDialog dialog) {
                    dialog.dismiss();
                }
            });
            // After the dialog, the receiver takes the returned sender number and LAST_SMS_TIME is
            // reset, so the next resend is refused for another thirty seconds.
            customDialog.show();

            //change sms number
            smsReceiver.setSmsNumber(resendCodeResponse.getSms_no());
            //update last sms time
            preferencesHelper.putLong("LAST_SMS_TIME", System.currentTimeMillis());
        }
    }
}
