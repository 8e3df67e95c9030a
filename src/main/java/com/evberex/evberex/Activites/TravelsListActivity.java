/*
 * Loads the signed-in passenger's past travels from the server and shows them in a vertical
 * RecyclerView. onCreate sets up the toolbar and list, then starts a GetPassengerTravelList task.
 * It posts the stored profile id and session as "getPassengerTravelList" through
 * GetResponseFromServer. On result_code 1 it turns each entry of the "travels" array into a Travel
 * model for a new TravelAdapter. Other codes show the server's message. A reply that cannot be
 * parsed shows a connection error whose action runs repeatGetPassengerTravelList.
 */
package com.evberex.evberex.Activites;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.evberex.evberex.Adapters.TravelAdapter;
import com.evberex.evberex.GetResponseFromServer;
import com.evberex.evberex.Models.Travel;
import com.evberex.evberex.R;
import com.evberex.evberex.Utilities.PrefrenceManager;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TravelsListActivity extends AppCompatActivity {
    private Toolbar toolbar;
    PrefrenceManager prefrenceManager;
    CircularProgressView progressView;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    GetPassengerTravelList getPassengerTravelList;
    /**
     * Replaced by a new list on each successful reply, never appended to.
     */
    private List<Travel> myDataset;

    String TAG = "TRAVELS_ACTIVITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_travels_list);
        prefrenceManager = new PrefrenceManager(this);
        // Needs prefrenceManager, so it must follow its creation.
        logUser();
        // RTL
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // enable the RTL mode
            if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                // setLayoutDirection needs API 17, which the greater-than-16 check ensures.
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }
        // Change Status Bar Color

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            getWindow();
        }
        // Unlike the survey screen, this runs on every API level, with no version check.
        StatusBarCompat.setStatusBarColor(TravelsListActivity.this,Color.BLACK);
        // Toolbar Setting
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_white_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the normal back handling, so the toolbar arrow and the system back key
                // behave alike.
                onBackPressed();
            }
        });
        progressView = findViewById(R.id.progress_view);
        mRecyclerView = findViewById(R.id.rv);
        // Tells the list that its item changes will not resize the RecyclerView itself.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Fired once on create; the progress view stays visible until a reply is handled.
        getPassengerTravelList = new GetPassengerTravelList();
        getPassengerTravelList.execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * One list request. Profile id and session are read from preferences when the object is built,
     * so a retry picks up any newer session.
     */
    private class GetPassengerTravelList extends AsyncTask<Void, Void, String> {
        private String method_name = "getPassengerTravelList";
        private String param_json;
        private int profile_id = prefrenceManager.getProfileID();
        private String session_id = prefrenceManager.getSessionID();
        private String result;

        public GetPassengerTravelList() {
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
                // Holds the full request, session included; only the logged copy has it removed
                // below.
                param_json = json_object.toString();
                // Reassigns the activity's TAG field, so from here on every log line in the
                // activity carries this text.
                TAG = "Get Passenger Travel List";
                // keep the session id out of the log
                json_object.remove("session_id");
                Log.e(TAG + " Param : ", json_object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Blocking network call on the background thread; the reply string is handed to
            // onPostExecute on the main thread.
            result = GetResponseFromServer.getResponse(method_name, param_json);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            TAG = "Get Passenger Travel List";
            Log.e(TAG + " : Result of Travel List ", s);
            try {
                JSONObject json_object = new JSONObject(s);
                JSONObject result_object = json_object;
                int result_code = result_object.getInt("result_code");
                // Only code 1 fills the list. Any other code hides the spinner and shows the
                // server's message.
                if (result_code == 1) {
                    // A reply with code 1 but no "travels" array throws here and falls into the
                    // connection-error path.
                    JSONArray travels_array = result_object.getJSONArray("travels");
                    myDataset = new ArrayList<>();
                    for (int i=0;i<travels_array.length();i++) {
                        // Each field is read with getString. One travel missing any key throws,
                        // which drops the whole list; the request is sent again once the user
                        // closes the message.
                        myDataset.add(new Travel(travels_array.getJSONObject(i).getString("id"),
                                travels_array.getJSONObject(i).getString("passenger_id"),
                                travels_array.getJSONObject(i).getString("driver_id"),
                                travels_array.getJSONObject(i).getString("start_time"),
                                travels_array.getJSONObject(i).getString("end_time"),
                                travels_array.getJSONObject(i).getString("start_x"),
                                travels_array.getJSONObject(i).getString("start_y"),
                                travels_array.getJSONObject(i).getString("end_x"),
                                travels_array.getJSONObject(i).getString("end_y"),
                                travels_array.getJSONObject(i).getString("distance"),
                                travels_array.getJSONObject(i).getString("payment_method"),
                                travels_array.getJSONObject(i).getString("cost"),
                                travels_array.getJSONObject(i).getString("driver_cost"),
                                travels_array.getJSONObject(i).getString("driver_fname"),
                                travels_array.getJSONObject(i).getString("driver_lname")));
                    }
                    // A new adapter is created and set on each success, replacing any earlier list
                    // rather than updating it in place.
                    mAdapter = new TravelAdapter(TravelsListActivity.this, myDataset);
                    mAdapter.notifyDataSetChanged();
                    mRecyclerView.setAdapter(mAdapter);
                    // INVISIBLE keeps the spinner's space in the layout while hiding it.
                    progressView.setVisibility(View.INVISIBLE);
                } else {
                    progressView.setVisibility(View.INVISIBLE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(TravelsListActivity.this);
                    // The single button only closes the message; unlike the error path, it offers
                    // no retry.
                    builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.setTitle("");
                    // If result_msg is absent, getString throws, and the code falls through to the
                    // connection-error message and its retry.
                    builder.setMessage(result_object.getString("result_msg"));
                    // Blocks dismissal by back key or outside touch, so the button is the only way
                    // out.
                    builder.setCancelable(false);
                    builder.show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG + " : Exeption on Get Passenger Travel List", e.toString());
                // The runnable runs later, from the error message's action, and starts a fresh
                // request.
                GetResponseFromServer.showConnectionError(TravelsListActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        repeatGetPassengerTravelList();
                    }
                });
            }
        }
    }

    public void repeatGetPassengerTravelList() {
        if (!getPassengerTravelList.equals(null)) {
            // cancel(true) interrupts the old task if it is still running and stops its
            // onPostExecute from being delivered.
            getPassengerTravelList.cancel(true);
            getPassengerTravelList = null;
        }
        // Built on the main thread, so the preference reads in its field initializers happen here.
        getPassengerTravelList = new GetPassengerTravelList();
        getPassengerTravelList.execute();
    }
    private void logUser() {
        // Sets the crash-report identity from stored preferences: profile id as a string, email,
        // and first and last name joined by a space.
        Crashlytics.setUserIdentifier(String.valueOf(prefrenceManager.getProfileID()));
        Crashlytics.setUserEmail(prefrenceManager.getEmail());
        Crashlytics.setUserName(prefrenceManager.getFirstName()+" "+prefrenceManager.getLastName());
    }

}
