/*
 * Redeems a gift code for the logged-in passenger. onCreate forces a right-to-left layout, sets a
 * toolbar whose arrow acts as back, and wires the send button to start a GiftCahrge task. The task
 * sends the stored profile ID, the session ID and the typed code to the server. A result_code of 1
 * shows the charge details and then returns to MainActivity, while -1, -2 and -3 show the server's
 * message and leave the user on this screen. A reply that cannot be read brings up the
 * connection-error dialog, whose retry runs repeatGiftCharge.
 */
package com.evberex.evberex.Activites;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.dd.CircularProgressButton;
import com.evberex.evberex.GetResponseFromServer;
import com.evberex.evberex.R;
import com.evberex.evberex.Utilities.PrefrenceManager;
import com.evberex.evberex.modules.main.MainActivity;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GetGiftActivity extends AppCompatActivity {
    EditText etv_gift=null;
    CircularProgressButton btn_enterGift;
    private Toolbar toolbar;
    PrefrenceManager prefrenceManager;
    GiftCahrge giftCahrge=null;

    String TAG = "GIFT_ACTIVITY";

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_gift);

        // The layout-direction calls need API 17, and a level above JELLY_BEAN (16) means 17 or
        // later. The direction is switched only when it is currently left-to-right.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_black_24dp));
        // The navigation arrow calls onBackPressed, so it behaves like the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        prefrenceManager=new PrefrenceManager(this);

        etv_gift= findViewById(R.id.editText_Gift);
        btn_enterGift= findViewById(R.id.button_send_gift_code);
        btn_enterGift.setIndeterminateProgressMode(true);
        btn_enterGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field is ignored. Length is checked without trimming, so a field
                // holding only spaces is still sent.
                if(etv_gift.getText().length()>0){
                    // An idle button (0) starts a request and shows the spinner at 50. Any other
                    // progress only resets the button to 0 and does not cancel a running task.
                    if(btn_enterGift.getProgress()==0){
                        btn_enterGift.setProgress(50);
                        giftCahrge=new GiftCahrge(etv_gift.getText().toString());
                        giftCahrge.execute();
                    }
                    else{
                        btn_enterGift.setProgress(0);
                    }
                }
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    /**
     * Retry hook for the connection-error dialog. A fresh task is built because an AsyncTask runs
     * only once, and the new task rereads the profile and session IDs from preferences.
     */
    public void repeatGiftCharge(String gift_code){
        if (!giftCahrge.equals(null)) {
            giftCahrge.cancel(true);
            giftCahrge = null;
        }
        giftCahrge = new GiftCahrge(gift_code);
        giftCahrge.execute();
    }
    private class GiftCahrge extends AsyncTask<Void, Void, String> {
        private String result, param_json;
        private String method_name = "giftCahrge";
        /**
         * Both IDs are read when the task is constructed on the UI thread.
         */
        private int profile_id = prefrenceManager.getProfileID();
        private  String session_id=prefrenceManager.getSessionID();
        private String gift_code;
        public GiftCahrge(String gift_code){
            this.gift_code=gift_code;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                JSONObject json_object = new JSONObject();
                json_object.put("id",profile_id);
                json_object.put("session_id",session_id);
                json_object.put("gift_code",gift_code);
                param_json = json_object.toString();
                // The log line leaves out the session ID.
                Log.e(TAG + " Param : ", "id=" + profile_id + ", gift_code=" + gift_code);
            } catch (Exception e) {
                e.printStackTrace();
            }

            result = GetResponseFromServer.getResponse(method_name, param_json);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG + " : Result of Gift ", result);

            try {
                JSONObject result_object=new JSONObject(result);
                int result_code=result_object.getInt("result_code");
                if(result_code==1){
                    btn_enterGift.setProgress(0);
                    final AlertDialog.Builder builder_send_gift=new AlertDialog.Builder(GetGiftActivity.this);
                    builder_send_gift.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // OK opens MainActivity and finishes this screen, so going back does
                            // not return to the redeemed code.
                            Intent intent = new Intent(GetGiftActivity.this, MainActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder_send_gift.setTitle("");
                    // The three values are joined with no separator. getString returns numeric
                    // fields as text, so charge_value and final_credit can be numbers in the
                    // reply.
                    builder_send_gift.setMessage(result_object.getString("result_msg")+result_object.getString("charge_value")+result_object.getString("final_credit"));
                    builder_send_gift.setCancelable(false);
                    builder_send_gift.show();
                }
                // Codes -1, -2 and -3 are handled the same way: the button is reset and result_msg
                // appears in a dialog the user must close. The empty listener still closes it,
                // because an AlertDialog button dismisses its dialog by default.
                if(result_code==-1){
                    btn_enterGift.setProgress(0);
                    final AlertDialog.Builder builder_send_gift=new AlertDialog.Builder(GetGiftActivity.this);
                    builder_send_gift.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder_send_gift.setTitle("");
                    builder_send_gift.setMessage(result_object.getString("result_msg"));
                    builder_send_gift.setCancelable(false);
                    builder_send_gift.show();
                }
                if(result_code==-2){
                    btn_enterGift.setProgress(0);
                    final AlertDialog.Builder builder_send_gift=new AlertDialog.Builder(GetGiftActivity.this);
                    builder_send_gift.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder_send_gift.setTitle("");
                    builder_send_gift.setMessage(result_object.getString("result_msg"));
                    builder_send_gift.setCancelable(false);
                    builder_send_gift.show();
                }
                if(result_code==-3){
                    btn_enterGift.setProgress(0);
                    final AlertDialog.Builder builder_send_gift=new AlertDialog.Builder(GetGiftActivity.this);
                    builder_send_gift.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder_send_gift.setTitle("");
                    builder_send_gift.setMessage(result_object.getString("result_msg"));
                    builder_send_gift.setCancelable(false);
                    builder_send_gift.show();
                }
            }
            catch (Exception e){
                // This is reached for an unparsable reply or a missing field, including
                // charge_value or final_credit on success. The retry reuses the same gift code.
                e.printStackTrace();
                Log.e(TAG + " : Exeption on get Gift onPostExecute", e.toString());
                GetResponseFromServer.showConnectionError(GetGiftActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        repeatGiftCharge(gift_code);
                    }
                });
            }
        }
    }
}
