/*
 * A dialog that takes a discount code, checks it on the server through CheckCodeTask and reports
 * the result to the caller. Subclasses must implement onCodeSubmit. After a response, the task
 * shows the server's message, passes the offer and credit values to onCodeSubmit, then dismisses
 * the dialog. An empty field is rejected with a toast and sends nothing.
 */
package com.evberex.evberex.modules.finance;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evberex.evberex.R;
import com.evberex.evberex.data.server.ConnectionManager;
import com.evberex.evberex.data.server.WebServices;
import com.evberex.evberex.model.DiscountCodeResponse;
import com.evberex.evberex.widgets.CircularProgressDialog;
import com.evberex.evberex.widgets.CustomDialog;
import com.evberex.evberex.widgets.IranSansEditText;

abstract class DiscountCodeDialog extends Dialog implements View.OnClickListener {

    private IranSansEditText edtCode;
    private Activity activity;

    /**
     * Called on the main thread with the response's offer and credit, before the dialog is
     * dismissed.
     */
    abstract public void onCodeSubmit(int offer, int credit);

    DiscountCodeDialog(Activity activity) {
        super(activity, R.style.TransparentDialogTheme);

        this.activity = activity;
    }

    private void setupView() {
        edtCode = findViewById(R.id.discount_edt_code);
        findViewById(R.id.discount_btn_submit).setOnClickListener(this);
        findViewById(R.id.discount_ll_dismiss).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_discount_code);

        setupView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discount_btn_submit:
                if (edtCode.length() == 0) {
                    Toast.makeText(activity, R.string.you_have_not_entered_the_code, Toast.LENGTH_SHORT).show();
                } else {
                    new CheckCodeTask().execute();
                }
                break;

            case R.id.discount_ll_dismiss:
                dismiss();
                break;
        }
    }

    /**
     * Checks one code. The text is captured in onPreExecute on the main thread, so doInBackground
     * never touches the view, and a retry re-reads whatever is in the field at that moment.
     */
    private class CheckCodeTask extends AsyncTask<Object, Integer, DiscountCodeResponse> {

        private CircularProgressDialog progressDialog;
        private WebServices webServices;
        private String code;

        protected DiscountCodeResponse requestCodeCheck(Object... params) {
            return webServices.checkDiscountCode(code);
        }

        /**
         * Runs on the main thread after the request. The spinner closes first, then the toast and
         * callback run, and the dialog is dismissed last.
         */
        protected void handleCodeResult(DiscountCodeResponse response) {
            super.onPostExecute(response);

            progressDialog.dismiss();
            Toast.makeText(activity, response.getResult_msg(), Toast.LENGTH_SHORT).show();
            onCodeSubmit(response.getOffer(), response.getCredit());
            dismiss();
        }

        @Override
        protected DiscountCodeResponse doInBackground(Object... params) {
            return requestCodeCheck(params);
        }

        @Override
        protected void onPostExecute(DiscountCodeResponse response) {
            handleCodeResult(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new CircularProgressDialog(activity);
            progressDialog.show();

            code = edtCode.getText().toString();

            webServices = new WebServices();
            // On an error, the supplied dialog is shown only if the host activity is not
            // finishing; retry starts a new CheckCodeTask and exit closes this dialog.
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
                    new CheckCodeTask().execute();
                }

                @Override
                public void onExitSelected() {
                    dismiss();
                }
            };
        }
    }
}
