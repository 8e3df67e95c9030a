/*
 * Shows a cancelable dialog from the verification screen with three actions: dismiss it, open the
 * dialer with the support number, or ask the server to deliver the activation code by phone call.
 * The last action starts GetCodeViaCallTask. That task shows a progress dialog on the owning
 * activity and calls the server with the stored mobile number. It shows a toast on result code 1
 * and then closes this dialog.
 */
package com.evberex.evberex.modules.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evberex.evberex.R;
import com.evberex.evberex.data.server.ConnectionManager;
import com.evberex.evberex.data.server.WebServices;
import com.evberex.evberex.model.SimpleResponse;
import com.evberex.evberex.widgets.CircularProgressDialog;
import com.evberex.evberex.widgets.CustomDialog;

class ActivationSupportDialog extends Dialog implements View.OnClickListener {

    private String mobile;
    private String supportNumber;
    /**
     * Kept separately from getContext() because the task needs an Activity for its progress
     * dialog, its ConnectionManager and the isFinishing check.
     */
    private Activity activity;

    ActivationSupportDialog(Activity context, String mobile, String supportNumber) {
        super(context, R.style.TransparentDialogTheme);
        activity = context;
        this.mobile = mobile;
        this.supportNumber = supportNumber;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activation_support);
        setCancelable(true);
        setupView();
    }

    private void setupView() {
        findViewById(R.id.activation_support_ll_dismiss).setOnClickListener(this);
        findViewById(R.id.activation_support_btn_code_via_call).setOnClickListener(this);
        findViewById(R.id.activation_support_btn_call_support).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activation_support_ll_dismiss:
                dismiss();
                break;
            case R.id.activation_support_btn_call_support:
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed.
                getContext().startActivity(new Intent(Intent.ACTION_DIAL)
                        .setData(Uri.parse("tel:"+supportNumber)));
                break;
            case R.id.activation_support_btn_code_via_call:
                new GetCodeViaCallTask().execute();
                break;
        }
    }

    private class GetCodeViaCallTask extends AsyncTask<Object, Object, SimpleResponse> {
        private CircularProgressDialog progressDialog;
        private WebServices webServices;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(activity);
            progressDialog.show();
            webServices = new WebServices();
            // onError shows the supplied dialog only while the owning activity is not finishing.
            // Retry builds a new task because an AsyncTask runs only once.
            new ConnectionManager(webServices, activity, this) {
                @Override
                public void onError(Exception e, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog dialog) {
                    if (!activity.isFinishing()) {
                        progressDialog.dismiss();
                        dialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    new GetCodeViaCallTask().execute();
                }

                @Override
                public void onExitSelected() {

                }
            };
        }

        @Override
        protected SimpleResponse doInBackground(Object... params) {
            // Uses the mobile number given at construction, which this dialog never changes.
            return webServices.getActivationCodeViaCall(mobile);
        }

        @Override
        protected void onPostExecute(SimpleResponse simpleResponse) {
            super.onPostExecute(simpleResponse);
            progressDialog.dismiss();
            // The toast appears only for result code 1, but the dialog is dismissed after any
            // response that reaches here.
            if (simpleResponse.getResult_code() == 1) {
                Toast.makeText(activity, R.string.code_will_be_sent_via_call, Toast.LENGTH_LONG).show();
            }
            dismiss();
        }
    }
}
