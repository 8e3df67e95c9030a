/*
 * Shows an animated waiting screen that polls the server every few seconds about the user's taxi
 * request, and lets the user cancel that request. onCreate starts one TaxiRequest. Its
 * onPostExecute either posts runnable_repeat_taxi_request on handler_repeat_taxi_request, which
 * calls repeatTaxiRequest to start a fresh task, or ends the loop by opening another activity. The
 * tasks share the activity's counters, the wait flag and the coordinates; each task copies the
 * coordinates and preference values when it is built, but reads counter and wait when it runs. The
 * toolbar's close button stops the loop before CancelTaxiRequest sends the cancel call.
 */
package com.evberex.evberex.Activites;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.evberex.evberex.GetResponseFromServer;
import com.evberex.evberex.R;
import com.evberex.evberex.Utilities.PrefrenceManager;
import com.evberex.evberex.modules.main.MainActivity;

import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TaxiRequestActivity extends AppCompatActivity
{
    private Toolbar toolbar;
    /**
     * The poll task now running or last finished. Each repeat replaces it, and it is cancelled
     * before leaving, because AsyncTask skips onPostExecute for a cancelled task.
     */
    TaxiRequest taxiRequest ;
    CancelTaxiRequest cancelTaxiRequest;
    PrefrenceManager prefrenceManager;
    double latitude;
    double longitude;
    String TAG  =  "TAXI_REQUEST_ACTIVITY";
    /**
     * Bumped by every TaxiRequest constructor, so the first poll sends counter 1, the next one 2,
     * and so on. It goes back to 0 on poll result -7 and after any parsed cancel response.
     */
    int taxi_request_count = 0 ;
    /**
     * Counts unparseable poll responses over the whole life of the screen; a successful poll does
     * not reset it.
     */
    int taxi_request_error_count = 0 ;
    /**
     * Milliseconds from one response to the next poll, so the server is asked roughly every 3 s
     * plus the time the request takes.
     */
    int TAXI_REQUEST_REPEAT_DELAY  = 3000 ;
    /**
     * Built while the activity is constructed on the main thread, so the repeat runnable, and the
     * new AsyncTask it executes, both run on that thread, as AsyncTask.execute requires.
     */
    Handler handler_repeat_taxi_request = new Handler();
    /**
     * The same instance is passed to postDelayed and removeCallbacks; removing it is how a queued
     * poll is dropped.
     */
    Runnable runnable_repeat_taxi_request = new Runnable() {
        @Override
        public void run()
        {
            repeatTaxiRequest();
        }
    };
    /**
     * Sent as wait on the next poll: set to 1 after result 3 and to 0 after result 1, so each poll
     * reports the kind of answer the previous one got.
     */
    int wait = 0 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_request);
        // getLayoutDirection and setLayoutDirection exist only from API 17, hence the version
        // test. A left-to-right decor view is switched to right-to-left.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN)
            if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR)
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow();
        }
        // Colours the status bar with colorPrimaryDark through StatusBarCompat on Lollipop and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_close_black_24dp));
        toolbar.setTitleTextColor(Color.BLACK);
        // The close icon opens a yes/no ("بلی"/"خیر") dialog asking whether to cancel the request.
        // setCancelable(false) means Back and outside touches do not close it, so only one of the
        // two buttons ends it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  AlertDialog.Builder builder_log_out =new AlertDialog.Builder(TaxiRequestActivity.this);
                  builder_log_out.setPositiveButton("بلی", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                              // Cancelling the task drops a response still in transit, and
                              // removing the callback drops a poll already queued. Both are
                              // needed: without either, a late poll could move the screen on after
                              // the cancel call was sent.
                              taxiRequest.cancel(true);
                              handler_repeat_taxi_request.removeCallbacks(runnable_repeat_taxi_request);
                              cancelTaxiRequest = new CancelTaxiRequest();
                              cancelTaxiRequest.execute();
                  } });
                  builder_log_out.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                          dialog.dismiss();
                  } });
                  builder_log_out.setTitle("لغو درخواست ");
                  builder_log_out.setMessage("آیا میخواهید درخواست خود را لغو کنید ؟ ");
                  builder_log_out.setCancelable(false);
                  builder_log_out.show();
              }
          }
        );
        // Must exist before the first TaxiRequest is built at the end of onCreate, because the
        // task's field initialisers read the session and profile id from it.
        prefrenceManager = new PrefrenceManager(this);

        ImageView img_circle = findViewById(R.id.imageView_circle_city);
        // Turns the city circle counter-clockwise (0 to -360 degrees) about its own centre once
        // every 20 s. The linear interpolator keeps the speed even, so each repeat joins the last
        // without a pause.
        RotateAnimation rotate = new RotateAnimation(0, -360,RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(20000);
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        img_circle.setAnimation(rotate);


        ImageView img_wheel1 = findViewById(R.id.imageView_wheel_1);
        // One animation object drives both wheels, one full clockwise turn per second, so they
        // stay in step.
        RotateAnimation rotate_wheel = new RotateAnimation(0, 360,RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate_wheel.setDuration(1000);
        rotate_wheel.setRepeatCount(RotateAnimation.INFINITE);
        rotate_wheel.setInterpolator(new LinearInterpolator());
        img_wheel1.setAnimation(rotate_wheel);
        ImageView img_wheel2 = findViewById(R.id.imageView_wheel_2);
        img_wheel2.setAnimation(rotate_wheel);

        ImageView img_cloud = findViewById(R.id.imageView_cloud1);
        // Moves the first cloud from x offset 200 to -1100 px, a 1300 px trip in 40 s (32.5 px/s),
        // then starts again from 200.
        TranslateAnimation translateAnimation = new TranslateAnimation(200 , -1100 , 0 , 0 );
        translateAnimation.setDuration(40000);
        translateAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new LinearInterpolator());
        img_cloud.setAnimation(translateAnimation);
        ImageView img_cloud2 = findViewById(R.id.imageView_cloud2);
        // The second cloud covers 1500 px in 60 s (25 px/s), so the two clouds drift at different
        // speeds and do not move together.
        TranslateAnimation translateAnimation2 = new TranslateAnimation(400 , -1100 , 0 , 0 );
        translateAnimation2.setDuration(60000);
        translateAnimation2.setRepeatCount(TranslateAnimation.INFINITE);
        translateAnimation2.setFillAfter(true);
        translateAnimation2.setInterpolator(new LinearInterpolator());
        img_cloud2.setAnimation(translateAnimation2);

        // Without extras the coordinates keep their default 0.0. Bundle.getDouble also returns 0.0
        // for a missing key, and either way 0.0 is what the server receives.
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            latitude = extras.getDouble("latitude");
            longitude = extras.getDouble("longitude");
        }
        // The first poll runs at once; every later one is started only from onPostExecute through
        // the handler.
        taxiRequest = new TaxiRequest();
        taxiRequest.execute();
    }

    /**
     * Starts the next poll. The old task is cancelled first so it cannot still deliver a result,
     * and a new object is needed because an AsyncTask can execute only once. The new task's
     * constructor bumps taxi_request_count, and its fields take the current coordinates and
     * preference values.
     */
    public void repeatTaxiRequest()
    {
        if(!taxiRequest.equals(null))
        {
            taxiRequest.cancel(true);
            taxiRequest = null;
        }
        taxiRequest = new TaxiRequest();
        taxiRequest.execute();
    }
    /**
     * Retry action for the connection-error message. It builds a fresh CancelTaxiRequest for the
     * same reason repeatTaxiRequest builds a fresh poll task.
     */
    public void repeatCancleTaxiRequest()
    {
        if(!cancelTaxiRequest.equals(null))
        {
            cancelTaxiRequest.cancel(true);
            cancelTaxiRequest = null;
        }
        cancelTaxiRequest = new CancelTaxiRequest();
        cancelTaxiRequest.execute();
    }
    @Override
    protected void onDestroy()
    {
        // Leaving the screen, by Back too, ends the polling: no request or dialog follows it.
        taxiRequest.cancel(true);
        handler_repeat_taxi_request.removeCallbacks(runnable_repeat_taxi_request);
        super.onDestroy();
    }
    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Runs before onCreate, so the Calligraphy wrapper is already in place when setContentView
        // inflates the layout and can apply its fonts to those views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * One poll: it sends profile id, session, coordinates, counter and wait, then acts on
     * result_code on the main thread. The field values are fixed when the task is built.
     */
    private class TaxiRequest extends AsyncTask<Void, Void, String> {
        private String method_name = "taxiRequest";
        private String param_json, result;
        private String session_id = prefrenceManager.getSessionID();
        private int profile_id = prefrenceManager.getProfileID();
        /**
         * x carries the latitude and y the longitude.
         */
        private double x = latitude;
        private double y = longitude;

        public TaxiRequest()
        {
            taxi_request_count ++;
        }

        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(Void... params) {
            try
            {
                // A failure while building the JSON is only printed; param_json then stays null
                // and the server call still goes ahead.
                JSONObject json_object = new JSONObject();
                json_object.put("id",profile_id);
                json_object.put("session_id",session_id);
                json_object.put("x",x);
                json_object.put("y",y);
                // counter and wait are read from the activity when this runs on the worker thread,
                // not copied at construction like x and y.
                json_object.put("counter",taxi_request_count);
                json_object.put("wait",wait);
                param_json = json_object.toString();
                // keep the session id out of the log
                json_object.remove("session_id");
                Log.e(TAG + " Param taxi request : ", json_object.toString());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Blocking call made on the AsyncTask worker thread; the string it returns is what
            // onPostExecute parses.
            result = GetResponseFromServer.getResponse(method_name, param_json);
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            Log.e(TAG + " : Result of request taxi ", result);
            try
            {
                // Unparseable text, a missing result_code, or a missing result_msg in an error
                // branch all end up in the catch below, which counts toward the retry limit.
                JSONObject result_object = new JSONObject(result);

                int result_code = result_object.getInt("result_code");
                // Codes 1 and 3 both poll again after TAXI_REQUEST_REPEAT_DELAY and differ only in
                // the wait value the next poll sends. A code not listed here posts nothing, so the
                // loop ends and the screen stays open.
                if (result_code == 1)                 {
                    wait = 0 ;
                    handler_repeat_taxi_request.postDelayed(runnable_repeat_taxi_request,TAXI_REQUEST_REPEAT_DELAY);
                }
                else if (result_code == 2)
                {
                    // Code 2 opens TravelActivity, stops the loop and closes this screen without
                    // showing any message.
                    Intent intent = new Intent(TaxiRequestActivity.this, TravelActivity.class);
                    TaxiRequestActivity.this.startActivity(intent);
                    taxiRequest.cancel(true);
                    handler_repeat_taxi_request.removeCallbacks(runnable_repeat_taxi_request);
                    TaxiRequestActivity.this.finish();
                }
                else if (result_code == 3)
                {
                    wait = 1 ;
                    handler_repeat_taxi_request.postDelayed(runnable_repeat_taxi_request,TAXI_REQUEST_REPEAT_DELAY);
                }
                else if (result_code == -1)
                {
                    // Codes -1, -2, -3, -5, -6 and -7 show result_msg under the title "خطا" or no
                    // title. Pressing OK ("باشه") stops the loop and opens MainActivity. Nothing
                    // has been re-posted at this point, so polling is already idle while the
                    // dialog is open.
                    AlertDialog.Builder builder = new AlertDialog.Builder(TaxiRequestActivity.this);
                    builder.setPositiveButton(("باشه"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            taxiRequest.cancel(true);
                            handler_repeat_taxi_request.removeCallbacks(runnable_repeat_taxi_request);
                            Intent intent = new Intent(TaxiRequestActivity.this, MainActivity.class);
                            TaxiRequestActivity.this.startActivity(intent);
                            TaxiRequestActivity.this.finish();
                        }
                    });
                    builder.setTitle("خطا");
                    builder.setMessage(result_object.getString("result_msg"));
                    builder.setCancelable(false);
                    builder.show();
                }
                else if (result_code == -2 )
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TaxiRequestActivity.this);
                    builder.setPositiveButton(("باشه"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            taxiRequest.cancel(true);
                            handler_repeat_taxi_request.removeCallbacks(runnable_repeat_taxi_request);
                            Intent intent = new Intent(TaxiRequestActivity.this, MainActivity.class);
                            TaxiRequestActivity.this.startActivity(intent);
                            TaxiRequestActivity.this.finish();
                        }
                    });
                    builder.setTitle("خطا");
                    builder.setMessage(result_object.getString("result_msg"));
                    builder.setCancelable(false);
                    builder.show();
                }
                else if (result_code == -3 )
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TaxiRequestActivity.this);
                    builder.setPositiveButton(("باشه"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            taxiRequest.cancel(true);
                            handler_repeat_taxi_request.removeCallbacks(runnable_repeat_taxi_request);
                            Intent intent = new Intent(TaxiRequestActivity.this, MainActivity.class);
                            TaxiRequestActivity.this.startActivity(intent);
                            TaxiRequestActivity.this.finish();
                        }
                    });
                    builder.setTitle("خطا");
                    builder.setMessage(result_object.getString("result_msg"));
                    builder.setCancelable(false);
                    builder.show();
                }
                else if (result_code == -4 )
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TaxiRequestActivity.this);
                    builder.setPositiveButton(("باشه"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            taxiRequest.cancel(true);
                            handler_repeat_taxi_request.removeCallbacks(runnable_repeat_taxi_request);
                            // -4 is the only poll result whose OK button leads to LoginActivity
                            // instead of MainActivity.
                            Intent intent = new Intent(TaxiRequestActivity.this, LoginActivity.class);
                            TaxiRequestActivity.this.startActivity(intent);
                            TaxiRequestActivity.this.finish();
                        }
                    });
                    builder.setTitle("خطا");
                    builder.setMessage(result_object.getString("result_msg"));
                    builder.setCancelable(false);
                    builder.show();
                }
                else if (result_code == -5 )
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TaxiRequestActivity.this);
                    builder.setPositiveButton(("باشه"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            taxiRequest.cancel(true);
                            handler_repeat_taxi_request.removeCallbacks(runnable_repeat_taxi_request);
                            Intent intent = new Intent(TaxiRequestActivity.this, MainActivity.class);
                            TaxiRequestActivity.this.startActivity(intent);
                            TaxiRequestActivity.this.finish();
                        }
                    });
                    builder.setTitle("خطا");
                    builder.setMessage(result_object.getString("result_msg"));
                    builder.setCancelable(false);
                    builder.show();
                }
                else if (result_code == -6 )
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TaxiRequestActivity.this);
                    builder.setPositiveButton(("باشه"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            taxiRequest.cancel(true);
                            handler_repeat_taxi_request.removeCallbacks(runnable_repeat_taxi_request);
                            Intent intent = new Intent(TaxiRequestActivity.this, MainActivity.class);
                            TaxiRequestActivity.this.startActivity(intent);
                            TaxiRequestActivity.this.finish();
                        }
                    });
                    builder.setTitle("");
                    builder.setMessage(result_object.getString("result_msg"));
                    builder.show();
                }
                else if (result_code == -7 )
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TaxiRequestActivity.this);
                    builder.setPositiveButton(("باشه"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            taxiRequest.cancel(true);
                            handler_repeat_taxi_request.removeCallbacks(runnable_repeat_taxi_request);
                            Intent intent = new Intent(TaxiRequestActivity.this, MainActivity.class);
                            TaxiRequestActivity.this.startActivity(intent);
                            TaxiRequestActivity.this.finish();
                        }
                    });
                    builder.setTitle("");
                    builder.setMessage(result_object.getString("result_msg"));
                    builder.setCancelable(false);
                    builder.show();
                    // Runs as soon as the dialog is shown, not when OK is pressed; a TaxiRequest
                    // built later starts again from counter 1.
                    taxi_request_count = 0;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(TAG + " : Exeption on Register onPostExecute", e.toString());
                // Worked case: failures 1 to 21 find the count at 0 to 20, increment it and retry
                // after 3 s. The 22nd failure finds 21 and shows "خطا در برقراری ارتباط با سرور",
                // whose OK returns to MainActivity. wait keeps the value the last parsed response
                // gave it.
                if (taxi_request_error_count <= 20)
                {
                    taxi_request_error_count ++ ;
                    handler_repeat_taxi_request.postDelayed(runnable_repeat_taxi_request,TAXI_REQUEST_REPEAT_DELAY);
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TaxiRequestActivity.this);
                    builder.setPositiveButton(("باشه"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            taxiRequest.cancel(true);
                            handler_repeat_taxi_request.removeCallbacks(runnable_repeat_taxi_request);
                            Intent intent = new Intent(TaxiRequestActivity.this, MainActivity.class);
                            TaxiRequestActivity.this.startActivity(intent);
                            TaxiRequestActivity.this.finish();
                        }
                    });
                    builder.setTitle("");
                    builder.setMessage("خطا در برقراری ارتباط با سرور");
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        }
    }

    /**
     * Sends the cancel call with profile id and session. Every parsed answer stops the poll task
     * and resets the counter; a failed one offers a retry through repeatCancleTaxiRequest.
     */
    private class CancelTaxiRequest extends AsyncTask<Void, Void, String>
    {
        private String method_name = "cancelTaxiRequest";
        private String param_json, result;
        /**
         * Read when the task is built, which happens when the user confirms the cancel or presses
         * retry, so each retry uses the current preference values.
         */
        private String session_id = prefrenceManager.getSessionID();
        private int profile_id = prefrenceManager.getProfileID();

        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(Void... params)
        {
            try
            {
                JSONObject json_object = new JSONObject();
                json_object.put("id",profile_id);
                json_object.put("session_id",session_id);
                param_json = json_object.toString();
                // keep the session id out of the log
                json_object.remove("session_id");
                Log.e(TAG + " Param cancelTaxiRequest : ", json_object.toString());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Same server helper as the poll, with the cancel method name; a null param_json from
            // a failed build is passed on as is.
            result = GetResponseFromServer.getResponse(method_name, param_json);
            return result;
        }
        @Override
        protected void onPostExecute(String result)
        {
            Log.e(TAG + " : Result of cancelTaxiRequest ", result);
            try
            {
                JSONObject result_object = new JSONObject(result);
                int result_code = result_object.getInt("result_code");
                // Code 1 means the cancel was accepted: result_msg is shown and OK goes to
                // MainActivity. -1 and -3 also lead to MainActivity and -2 to LoginActivity. -4
                // only closes its message and leaves this screen open, with polling already
                // stopped by the toolbar handler.
                if (result_code == 1)
                {
                    AlertDialog.Builder builder_cancle_confirm =new AlertDialog.Builder(TaxiRequestActivity.this);
                    builder_cancle_confirm.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = new Intent(TaxiRequestActivity.this, MainActivity.class);
                            TaxiRequestActivity.this.startActivity(intent);
                            TaxiRequestActivity.this.finish();

                        } });
                    builder_cancle_confirm.setTitle("");
                    builder_cancle_confirm.setMessage(result_object.getString("result_msg"));
                    builder_cancle_confirm.setCancelable(false);
                    builder_cancle_confirm.show();
                }
                else if (result_code == -1)
                {
                    AlertDialog.Builder builder_cancle_confirm =new AlertDialog.Builder(TaxiRequestActivity.this);
                    builder_cancle_confirm.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            taxiRequest.cancel(true);
                            handler_repeat_taxi_request.removeCallbacks(runnable_repeat_taxi_request);
                            Intent intent = new Intent(TaxiRequestActivity.this, MainActivity.class);
                            TaxiRequestActivity.this.startActivity(intent);
                            TaxiRequestActivity.this.finish();
                        } });
                    builder_cancle_confirm.setTitle("خطا");
                    builder_cancle_confirm.setMessage(result_object.getString("result_msg"));
                    builder_cancle_confirm.setCancelable(false);
                    builder_cancle_confirm.show();
                }
                else if (result_code == -2)
                {
                    AlertDialog.Builder builder_cancle_confirm =new AlertDialog.Builder(TaxiRequestActivity.this);
                    builder_cancle_confirm.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            taxiRequest.cancel(true);
                            handler_repeat_taxi_request.removeCallbacks(runnable_repeat_taxi_request);
                            Intent intent = new Intent(TaxiRequestActivity.this, LoginActivity.class);
                            TaxiRequestActivity.this.startActivity(intent);
                            TaxiRequestActivity.this.finish();
                        } });
                    builder_cancle_confirm.setTitle("خطا");
                    builder_cancle_confirm.setMessage(result_object.getString("result_msg"));
                    builder_cancle_confirm.setCancelable(false);
                    builder_cancle_confirm.show();
                }
                else if (result_code == -3)
                {
                    AlertDialog.Builder builder_cancle_confirm =new AlertDialog.Builder(TaxiRequestActivity.this);
                    builder_cancle_confirm.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            taxiRequest.cancel(true);
                            handler_repeat_taxi_request.removeCallbacks(runnable_repeat_taxi_request);
                            Intent intent = new Intent(TaxiRequestActivity.this, MainActivity.class);
                            TaxiRequestActivity.this.startActivity(intent);
                            TaxiRequestActivity.this.finish();
                        } });
                    builder_cancle_confirm.setTitle("خطا");
                    builder_cancle_confirm.setMessage(result_object.getString("result_msg"));
                    builder_cancle_confirm.setCancelable(false);
                    builder_cancle_confirm.show();
                }
                else if (result_code == -4)
                {
                    AlertDialog.Builder builder_cancle_confirm =new AlertDialog.Builder(TaxiRequestActivity.this);
                    builder_cancle_confirm.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        } });
                    builder_cancle_confirm.setTitle("خطا");
                    builder_cancle_confirm.setMessage(result_object.getString("result_msg"));
                    builder_cancle_confirm.setCancelable(false);
                    builder_cancle_confirm.show();
                }
                // Runs for every code that parsed, listed or not, and before any dialog button is
                // pressed. The poll loop stays stopped, and any later TaxiRequest would send
                // counter 1.
                taxiRequest.cancel(true);
                taxi_request_count = 0;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(TAG + " : Exeption on AcceptorDriverInfo onPostExecute", e.toString());
                // The cancel is sent again once the user closes the message.
                GetResponseFromServer.showConnectionError(TaxiRequestActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        repeatCancleTaxiRequest();
                    }
                });
            }
        }
    }
}
