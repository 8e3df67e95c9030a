/*
 * Collects a star rating and optional text for a finished trip and posts them. onCreate reads the
 * driver and order ids and starts GetRatingInfoTask, which shows the driver's name and photo. The
 * submit button checks the input and then either warns, asks for a reason through LowRatingDialog,
 * or starts PostRatingTask. After a post, the app restarts from SplashActivity. Both tasks show a
 * progress dialog and hand errors to ConnectionManager, whose retry starts a fresh task of the
 * same kind.
 */
package com.evberex.evberex.modules.trip;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.evberex.evberex.R;
import com.evberex.evberex.data.server.ConnectionManager;
import com.evberex.evberex.data.server.WebServices;
import com.evberex.evberex.model.RatingInfoResponse;
import com.evberex.evberex.model.SimpleResponse;
import com.evberex.evberex.modules.splash.SplashActivity;
import com.evberex.evberex.widgets.BaseActivity;
import com.evberex.evberex.widgets.CircularProgressDialog;
import com.evberex.evberex.widgets.CustomDialog;
import com.evberex.evberex.widgets.IranSansEditText;
import com.evberex.evberex.widgets.IranSansTextView;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class RatingActivity extends BaseActivity implements View.OnClickListener {

    private IranSansTextView txtDriverName;
    private CircularImageView imgDriver;
    private MaterialRatingBar ratingBar;
    private IranSansEditText edtDescription;

    /**
     * These are read once from the intent, default to 0 when absent, and are sent with both
     * requests.
     */
    private int driverId, orderId;

    /**
     * The submit handler, the low-rating reason callback and PostRatingTask all share this field;
     * the post sends whatever it holds when the task runs.
     */
    private String description;

    private void setupView() {
        txtDriverName = findViewById(R.id.rating_txt_driver_name);
        imgDriver = findViewById(R.id.rating_img_driver);

        ratingBar = findViewById(R.id.rating_bar);
        edtDescription = findViewById(R.id.rating_edt_description);

        findViewById(R.id.rating_btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.rating_btn_submit:
                // The typed text is read first, so a rating of 4 or more, or any rating with text,
                // posts that text unchanged.
                description = edtDescription.getText().toString();
                // A rating below one star only shows a warning and posts nothing.
                if (ratingBar.getRating() < 1) {
                    CustomDialog customDialog = new CustomDialog(this, null, getString(R.string.at_least_fill_one_star));
                    customDialog.setPositiveButton(getString(R.string.ok), new CustomDialog.DialogClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    customDialog.show();
                } else if (ratingBar.getRating() < 4 && edtDescription.length() == 0) {
                    new LowRatingDialog(this) {
                        @Override
                        public void onReasonClicked(String reason) {
                            description = reason;
                            // The post starts from the reason callback, so closing the dialog
                            // through its dismiss area sends nothing.
                            new PostRatingTask().execute();
                        }
                    }.show();
                } else {
                    new PostRatingTask().execute();
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        driverId = getIntent().getIntExtra("DRIVER_ID", 0);
        orderId = getIntent().getIntExtra("ORDER_ID", 0);
        setupView();
        // This starts after setupView because onPostExecute writes into the views that setupView
        // looks up.
        new GetRatingInfoTask().execute();
    }

    private class GetRatingInfoTask extends AsyncTask<Object, Object, RatingInfoResponse> {

        private CircularProgressDialog progressDialog;
        private WebServices webServices;

        @Override
        protected RatingInfoResponse doInBackground(Object... objects) {
            // Runs on a worker thread, using the ids stored on the enclosing activity.
            return webServices.getRatingInfo(driverId, orderId);
        }

        @Override
        protected void onPostExecute(RatingInfoResponse ratingInfoResponse) {
            super.onPostExecute(ratingInfoResponse);
            txtDriverName.setText(ratingInfoResponse.getDriver_name());
            Glide.with(getApplicationContext())
                    .load(ratingInfoResponse.getImage())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.user_placeholder)
                            .override(256, 256)
                            .dontAnimate())
                    .into(imgDriver);
            // The progress dialog closes once the image load is requested. Glide fills the view
            // later and shows the placeholder in the meantime.
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(RatingActivity.this);
            progressDialog.show();
            webServices = new WebServices();
            // Errors arrive through onError. The supplied dialog is shown only while the activity
            // is not finishing, so no dialog opens over a closing screen.
            new ConnectionManager(webServices, RatingActivity.this, this) {

                @Override
                public void onError(Exception e, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog dialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        dialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                    finish();
                }

                @Override
                public void onRetrySelected() {
                    // A new task is needed because an AsyncTask instance can execute only once.
                    new GetRatingInfoTask().execute();
                }
            };
        }
    }

    private class PostRatingTask extends AsyncTask<Object, Object, SimpleResponse> {

        private CircularProgressDialog progressDialog;
        private WebServices webServices;
        private float rating;

        @Override
        protected SimpleResponse doInBackground(Object... objects) {
            // An empty description, as sent by a rating of 4 or more with no text, is replaced
            // with a fixed default text before sending.
            if (description.length() == 0)
                description = "کاملا راضی";
            return webServices.postRating(driverId, orderId, rating, description);
        }

        @Override
        protected void onPostExecute(SimpleResponse simpleResponse) {
            super.onPostExecute(simpleResponse);
            progressDialog.dismiss();
            startActivity(new Intent(getApplicationContext(), SplashActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(RatingActivity.this);
            progressDialog.show();
            // The rating is read here on the UI thread, before doInBackground runs, so the worker
            // thread never touches the rating bar.
            rating = ratingBar.getRating();
            webServices = new WebServices();
            new ConnectionManager(webServices, RatingActivity.this, this) {

                @Override
                public void onError(Exception e, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog dialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        dialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                    finish();
                }

                @Override
                public void onRetrySelected() {
                    // A retry posts again with the current description and a freshly read rating.
                    new PostRatingTask().execute();
                }
            };
        }
    }

}
