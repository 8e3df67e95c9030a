/*
 * Collects a star rating and a text comment about the driver whose id arrives in the intent
 * extras, and shows that driver's photo in grayscale. A tap on the progress button builds a
 * NewReview task. The task reads the rating, comment and stored session at construction, posts
 * them as the "newReview" method through GetResponseFromServer off the main thread, and reads
 * result_code on the main thread to decide whether to return to MainActivity. A reply that cannot
 * be parsed opens a connection-error message whose action runs repeatNewReview, which replaces the
 * task with a fresh one.
 */
package com.evberex.evberex.Activites;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.RatingBar;

import com.crashlytics.android.Crashlytics;
import com.dd.CircularProgressButton;
import com.meg7.widget.CircleImageView;
import com.evberex.evberex.GetResponseFromServer;
import com.evberex.evberex.R;
import com.evberex.evberex.Utilities.PrefrenceManager;
import com.evberex.evberex.modules.main.MainActivity;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SurveyActivity extends AppCompatActivity {
    private Toolbar toolbar;
    NewReview newReview;
    PrefrenceManager prefrenceManager;
    EditText etv_survey;
    RatingBar rb_ratingbar;
    /**
     * Stays null when the activity starts without extras, and is then sent as is in the request's
     * driver_id.
     */
    String driver_id;
    CircleImageView img_driver;
    String profileImageUrl;

    String TAG = "SURVEY_ACTIVITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is set up before logUser runs below, so the user identity is attached to an
        // initialized kit.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_survey);
        prefrenceManager = new PrefrenceManager(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            driver_id = extras.getString("driver_id");
            profileImageUrl = extras.getString("profile_img_url");
        }
        // Needs prefrenceManager, so it must stay after the line that creates it.
        logUser();
        // RTL
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // enable the RTL mode
            if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                // setLayoutDirection exists from API 17, which the check above (greater than 16)
                // guarantees; a view already in RTL is left untouched.
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }
        // Change Status Bar Color

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            getWindow();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarCompat.setStatusBarColor(SurveyActivity.this,Color.parseColor("#000000"));
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        final CircularProgressButton btn_pay = findViewById(R.id.button_set_survey);
        // In indeterminate mode, the 50 set on click draws an endless spinner instead of a
        // half-filled ring.
        btn_pay.setIndeterminateProgressMode(true);
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Progress 0 is the idle state, so only an idle button starts a request. A tap
                // while spinning only resets the button to 0; the task already running is not
                // cancelled, and the next tap sends another review.
                if (btn_pay.getProgress() == 0) {
                    btn_pay.setProgress(50);
                    if (etv_survey.getText().length() <= 0) {
                        // An empty box becomes " ", and NewReview then trims it, so the sent
                        // comment is "".
                        etv_survey.setText(" ");
                    }
                    // NewReview's field initializers read the rating bar and text box here, so the
                    // values sent are the ones on screen at the moment of the tap.
                    newReview = new NewReview();
                    newReview.execute();
                } else {
                    btn_pay.setProgress(0);
                }
            }
        });
        // These views are found after the click listener is registered; this works because the
        // listener can only fire after onCreate returns.
        etv_survey = findViewById(R.id.editText_survey);
        rb_ratingbar = findViewById(R.id.ratingBar);
        img_driver = findViewById(R.id.imageView_driver_image_survey);
        img_driver.setVisibility(View.VISIBLE);
        // Without the extra, or when the server sent the literal text "null" or "NULL", or an
        // empty string, Picasso is skipped and the layout's own image stays.
        if (profileImageUrl != null && !profileImageUrl.equals("null") & !profileImageUrl.equals("NULL") & !profileImageUrl.equals("")) {
            Picasso.with(getApplicationContext()).load(profileImageUrl).placeholder(R.mipmap.profile_image_placeholder_man).error(R.mipmap.profile_image_placeholder_man).into(img_driver);
            ColorMatrix matrix = new ColorMatrix();
            // 0 means grayscale
            matrix.setSaturation(0);
            ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
            // The grayscale filter is set only on this branch, so the layout's own image keeps its
            // colours.
            img_driver.setColorFilter(cf);
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Drives the button's progress from 1 to 100 over 1500 ms with ease-in-out timing, pushing
     * each animated integer into setProgress.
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

    /**
     * One review submission. Every field is filled when the object is built on the main thread, so
     * a new instance is needed for each send.
     */
    private class NewReview extends AsyncTask<Void, Void, String> {
        private String method_name = "newReview";
        private String param_json;
        private int profile_id = prefrenceManager.getProfileID();
        private String session_id = prefrenceManager.getSessionID();
        /**
         * Rating as a float, for example 3.5 when half stars are on.
         */
        private float vote = rb_ratingbar.getRating();
        private String comment = etv_survey.getText().toString();
        private String result;

        public NewReview() {
            try {
                // Trimmed, then URL-encoded: " great ride " becomes "great+ride". If encoding
                // fails, the raw untrimmed text is used instead.
                comment = URLEncoder.encode(comment.trim(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                comment = etv_survey.getText().toString();
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                JSONObject json_object = new JSONObject();
                json_object.put("id", profile_id);
                json_object.put("session_id", session_id);
                json_object.put("vote", vote);
                json_object.put("comment", comment);
                json_object.put("driver_id", driver_id);
                // The full request, session included, is fixed here as a string before the log
                // copy is trimmed below.
                param_json = json_object.toString();
                // keep the session id out of the log
                json_object.remove("session_id");
                Log.e(TAG + " Param : ", json_object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Blocking network call on the background thread; its reply string goes straight to
            // onPostExecute.
            result = GetResponseFromServer.getResponse(method_name, param_json);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.e(TAG + " : Result of Survey ", s);
            try {
                JSONObject json_object = new JSONObject(s);
                // Codes 1, 2, -1, -2 and -3 all return to MainActivity and close this screen. Any
                // other code leaves the screen open with the button still spinning. A response
                // that is not JSON, or has no result_code, is sent again once the user closes the
                // message.
                int result_code = json_object.getInt("result_code");
                if (result_code == 1) {
                    Intent mainactivity = new Intent(SurveyActivity.this, MainActivity.class);
                    startActivity(mainactivity);
                    finish();
                }
                if (result_code == 2) {
                    Intent mainactivity = new Intent(SurveyActivity.this, MainActivity.class);
                    startActivity(mainactivity);
                    finish();
                }
                if (result_code == -1) {
                    Intent mainactivity = new Intent(SurveyActivity.this, MainActivity.class);
                    startActivity(mainactivity);
                    finish();
                }
                if (result_code == -2) {
                    Intent mainactivity = new Intent(SurveyActivity.this, MainActivity.class);
                    startActivity(mainactivity);
                    finish();
                }
                if (result_code == -3) {
                    Intent mainactivity = new Intent(SurveyActivity.this, MainActivity.class);
                    startActivity(mainactivity);
                    finish();
                }
            } catch (Exception e) {
                // Reached when the reply is null, is not JSON, or lacks an integer result_code.
                e.printStackTrace();
                Log.e(TAG + " : Exeption on get Survey onPostExecute", e.toString());
                // The runnable is kept and run by the error message later, on the user's action,
                // not at this point.
                GetResponseFromServer.showConnectionError(SurveyActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        repeatNewReview();
                    }
                });
            }
        }
    }
    public void repeatNewReview() {
        if (!newReview.equals(null)) {
            // cancel(true) interrupts a task still in progress, and AsyncTask then skips its
            // onPostExecute, so an old reply cannot act after the new task starts.
            newReview.cancel(true);
            newReview = null;
        }
        // The new task reads the rating bar and text box again, so edits made since the first tap
        // are sent.
        newReview = new NewReview();
        newReview.execute();
    }
    private void logUser() {
        // Tags crash reports with the stored profile id, email and first-plus-last name.
        Crashlytics.setUserIdentifier(String.valueOf(prefrenceManager.getProfileID()));
        Crashlytics.setUserEmail(prefrenceManager.getEmail());
        Crashlytics.setUserName(prefrenceManager.getFirstName()+" "+prefrenceManager.getLastName());
    }


}
