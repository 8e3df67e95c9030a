/*
 * Shows the fare of a finished trip next to the user's credit, and lets the user pay it in cash or
 * from the wallet. onResume starts GetTravelCost, which sends the stored profile id and session id
 * to the server's getTravelCost method. The result fills the two text views and enables the wallet
 * option only when the credit covers the cost. A tap on the pay button builds a PayTravelCost from
 * the checked radio button and sends it to the pay method; on success the survey screen opens with
 * the driver id and the profile image url from the launching intent. Both tasks write the shared
 * TAG field and answer some result codes with dialogs that move to login or the main screen.
 */
package com.evberex.evberex.Activites;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.evberex.evberex.GetResponseFromServer;
import com.evberex.evberex.R;
import com.evberex.evberex.Utilities.PrefrenceManager;
import com.evberex.evberex.modules.main.MainActivity;

import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PaymentActivity extends AppCompatActivity {

    private Toolbar toolbar;
    TextView tv_cost;
    TextView tv_credit;
    PrefrenceManager prefrenceManager;
    /**
     * Handles to the running tasks. onResume and repeatGetTravelCost replace getTravelCost, and
     * the pay button replaces payTravelCost, which the button listener later reads to tell whether
     * the payment has finished.
     */
    GetTravelCost getTravelCost;
    PayTravelCost payTravelCost;
    private RadioGroup rg_paymant_method;
    private RadioButton rb_cash_radio_button;
    private RadioButton rb_wallet_radio_button;
    private CircularProgressButton btn_pay;
    /**
     * Overwritten with its own label by whichever task runs, so later log lines carry the last
     * label set.
     */
    String TAG = "PAYMENT_ACTIVITY";
    boolean isWalletDisabled = false;
    /**
     * Passed on unchanged to SurveyActivity after a successful payment. It stays empty when the
     * intent has no extras, and becomes null if extras exist without the profile_img_url key.
     */
    String profileImageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_payment);
        // Force Right-to-Left
        // Until API 17 check
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            getWindow();
        }
        // for API 21 change status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarCompat.setStatusBarColor(this, Color.parseColor("#000000"));
        }
        prefrenceManager = new PrefrenceManager(this);
        // Set toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tv_cost = findViewById(R.id.textView_Travel_Cost);
        // Both amounts start blank so that no layout text shows before GetTravelCost fills them.
        tv_cost.setText("");
        tv_credit = findViewById(R.id.textView_Balance);
        tv_credit.setText("");
        rg_paymant_method = findViewById(R.id.payments_radio_group);
        rb_cash_radio_button = findViewById(R.id.cash_payment);
        rb_wallet_radio_button = findViewById(R.id.wallet_payment);
        btn_pay = findViewById(R.id.button_pay);
        btn_pay.setIndeterminateProgressMode(true);
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Progress 0 is the idle state. Setting 50 with indeterminate mode on shows the
                // spinner while the payment runs. A tap while it runs does nothing.
                if (btn_pay.getProgress() == 0) {
                    btn_pay.setProgress(50);
                    payTravelCost = new PayTravelCost();
                    payTravelCost.execute();
                } else if (payTravelCost.getStatus() == AsyncTask.Status.FINISHED) {
                    btn_pay.setProgress(0);
                }
            }
        });
        // Money management fab part
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Coming back from the balance screen runs onResume again, which fetches cost and
                // credit afresh.
                Intent intent = new Intent(PaymentActivity.this, BalanceManagementActivity.class);
                startActivity(intent);
            }
        });
        // Get string parameter that has profile image url
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            profileImageUrl = extras.getString("profile_img_url");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new task is needed each time, since an AsyncTask instance can execute only once. Each
        // return to the screen therefore refreshes both amounts and the wallet option.
        getTravelCost = new GetTravelCost();
        getTravelCost.execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the fonts it injects apply to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Fetches the trip cost and the user's credit in the background, then updates the text views
     * and the payment choice on the UI thread.
     */
    private class GetTravelCost extends AsyncTask<Void, Void, String> {

        private String result;
        private String param_json;
        private String method_name = "getTravelCost";
        /**
         * These initializers run when the task is constructed on the UI thread, so the preference
         * values are fixed before doInBackground starts.
         */
        private int profile_id = prefrenceManager.getProfileID();
        private String session_id = prefrenceManager.getSessionID();
        String cost;
        String credit;

        public GetTravelCost() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                JSONObject json_object = new JSONObject();

                json_object.put("id", profile_id);
                json_object.put("session_id", session_id);

                param_json = json_object.toString();
                TAG = "Get Travel Cost";
                // The session id is left out of the log
                Log.e(TAG + " Param : ", "id: " + profile_id);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Calls the named server method with the JSON parameters on the worker thread; the
            // returned string is parsed only in onPostExecute.
            result = GetResponseFromServer.getResponse(method_name, param_json);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            TAG = "Get Travel Cost";
            Log.e(TAG + " : Result of get travel cost ", result);
            try {
                JSONObject result_object = new JSONObject(result);
                // Code 1 fills the screen and -1 changes nothing. Code -2 sends the user to login,
                // and -3 and -4 send the user to the main screen; any other code also leaves the
                // screen unchanged.
                int result_code = result_object.getInt("result_code");

                if (result_code == 1) {
                    // getInt throws when either amount is missing or not numeric, which ends in
                    // the catch block and its retry prompt.
                    cost = String.valueOf(result_object.getInt("travel_cost"));
                    credit = String.valueOf(result_object.getInt("credit"));
                    // Each label is a fixed string around the grouped amount, so a credit of
                    // 1234567 shows as 1،234،567 between its prefix and suffix.
                    tv_cost.setText(" هزینه سفر شما : "
                            + currencyFormat(cost) + " ریال ");
                    tv_credit.setText(" اعتبار شما : "
                            + currencyFormat(credit) + " ریال ");
                    // Both strings come from getInt, so parsing them back cannot fail here.
                    // Example: cost 50000 and credit 30000 uncheck and disable the wallet and
                    // check cash. Cost 30000 with credit 30000 keeps the wallet enabled and
                    // checked, because only a strictly greater cost blocks it.
                    if (Integer.valueOf(cost) > Integer.valueOf(credit)) {
                        rb_wallet_radio_button.setChecked(false);
                        rb_wallet_radio_button.setEnabled(false);
                        rb_wallet_radio_button.setClickable(false);
                        rb_cash_radio_button.setChecked(true);
                    } else {
                        // The wallet is re-enabled as well as checked, because an earlier fetch in
                        // this activity may have disabled it.
                        rb_wallet_radio_button.setChecked(true);
                        rb_wallet_radio_button.setEnabled(true);
                        rb_wallet_radio_button.setClickable(true);
                    }
                } else if (result_code == -1) {
                } else if (result_code == -2) {
                    // The dialog cannot be cancelled and shows the server's message. Its only
                    // button opens LoginActivity and finishes this screen, so closing the dialog
                    // always leaves the screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this);
                    builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = new Intent(PaymentActivity.this, LoginActivity.class);
                            startActivity(intent);
                            PaymentActivity.this.finish();
                        }
                    });
                    builder.setTitle("");
                    builder.setMessage(result_object.getString("result_msg"));
                    builder.setCancelable(false);
                    builder.show();
                } else if (result_code == -3) {
                    // Same dialog as for -2, but the button leads to MainActivity; -4 below
                    // behaves the same way.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this);
                    builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = new Intent(PaymentActivity.this, MainActivity.class);
                            startActivity(intent);
                            PaymentActivity.this.finish();
                        }
                    });
                    builder.setTitle("");
                    builder.setMessage(result_object.getString("result_msg"));
                    builder.setCancelable(false);
                    builder.show();
                } else if (result_code == -4) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this);
                    builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = new Intent(PaymentActivity.this, MainActivity.class);
                            startActivity(intent);
                            PaymentActivity.this.finish();
                        }
                    });
                    builder.setTitle("");
                    builder.setMessage(result_object.getString("result_msg"));
                    builder.setCancelable(false);
                    builder.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG + " : Exeption on get travel cost onPostExecute", e.toString());
                // A parse failure, a missing key or a non-numeric value lands here. The request
                // is sent again once the user closes the message.
                GetResponseFromServer.showConnectionError(PaymentActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        repeatGetTravelCost();
                    }
                });
            }
        }
    }

    /**
     * cancel(true) asks for the old worker thread to be interrupted and stops its onPostExecute
     * from running, so only the fresh task started next updates the screen.
     */
    public void repeatGetTravelCost() {
        if (!getTravelCost.equals(null)) {
            getTravelCost.cancel(true);
            getTravelCost = null;
        }
        getTravelCost = new GetTravelCost();
        getTravelCost.execute();
    }

    /**
     * Sends the payment with the method chosen when the task was built, then goes to the survey,
     * shows a message or goes to login depending on result_code.
     */
    private class PayTravelCost extends AsyncTask<Void, Void, String> {

        private String result;
        private String param_json;
        private String method_name = "pay";
        private int profile_id = prefrenceManager.getProfileID();
        private String session_id = prefrenceManager.getSessionID();
        private int pay_method;

        public PayTravelCost() {
            // The choice is read in the constructor on the UI thread: cash maps to 2 and wallet to
            // 1. With neither checked, pay_method keeps the int default 0.
            if (rg_paymant_method.getCheckedRadioButtonId() == R.id.cash_payment) {
                pay_method = 2;
            } else if (rg_paymant_method.getCheckedRadioButtonId() == R.id.wallet_payment) {
                pay_method = 1;
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                JSONObject json_object = new JSONObject();

                json_object.put("id", profile_id);
                json_object.put("session_id", session_id);
                json_object.put("pay_method", pay_method);

                param_json = json_object.toString();
                TAG = "Pay Travel Cost";
                // The session id is left out of the log
                Log.e(TAG + " Param : ", "id: " + profile_id + ", pay_method: " + pay_method);
            } catch (Exception e) {
                e.printStackTrace();
            }

            result = GetResponseFromServer.getResponse(method_name, param_json);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            TAG = "Pay Travel Cost";
            Log.e(TAG + " : Result of Pay travel cost ", result);
            try {
                JSONObject result_object = new JSONObject(result);
                int result_code = result_object.getInt("result_code");

                // On success this screen finishes, so the button is never reset. The survey gets
                // driver_id as the server sent it, plus the image url from the launching intent.
                if (result_code == 1) {
                    String driver_id = result_object.getString("driver_id");
                    Intent intent = new Intent(PaymentActivity.this, SurveyActivity.class);
                    intent.putExtra("driver_id", driver_id);
                    intent.putExtra("profile_img_url",profileImageUrl);
                    startActivity(intent);
                    PaymentActivity.this.finish();
                } else if (result_code == -1) {
                    // Reset before the dialog so that the next tap starts a new payment instead of
                    // reaching the reset branch of the click handler.
                    btn_pay.setProgress(0);
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this);
                    builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.setTitle("");
                    builder.setMessage(result_object.getString("result_msg"));
                    builder.setCancelable(false);
                    builder.show();
                } else if (result_code == -2) {
                    // As with -2 in the cost fetch, the dialog leads to login and finishes this
                    // screen; the button is left in its progress state.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this);
                    builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = new Intent(PaymentActivity.this, LoginActivity.class);
                            startActivity(intent);
                            PaymentActivity.this.finish();
                        }
                    });
                    builder.setTitle("");
                    builder.setMessage(result_object.getString("result_msg"));
                    builder.setCancelable(false);
                    builder.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG + " : Exeption on get travel cost onPostExecute", e.toString());
                // The server may have taken the payment already, so it is not sent again on its
                // own: the button goes back to idle and the user decides.
                btn_pay.setProgress(0);
                AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this);
                builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.setTitle("");
                builder.setMessage("خطا در برقراری ارتباط با سرور");
                builder.setCancelable(false);
                builder.show();
            }
        }
    }

    /**
     * Same cancel-then-restart pattern as repeatGetTravelCost. The new task reads the radio group
     * again, so it sends the current choice.
     */
    public void repeatPayTravelCost() {
        if (!payTravelCost.equals(null)) {
            payTravelCost.cancel(true);
            payTravelCost = null;
        }
        payTravelCost = new PayTravelCost();
        payTravelCost.execute();
    }

    /**
     * Drives the button's progress from 1 to 100 over 1500 ms on an accelerate-decelerate curve,
     * setting each animated value on the button as it arrives.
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
     * Groups digits in threes from the right. Example: "1234567" has length 7, so idx starts at 4,
     * giving "1234،567". It then moves to 1, giving "1،234،567", and -2 ends the loop. Inserting
     * from the right keeps the lower indices valid. Strings of three characters or fewer, empty
     * ones included, come back unchanged.
     */
    public String currencyFormat(String number) {
        int n = 3;
        StringBuilder str = new StringBuilder(number);
        int idx = str.length() - n;
        while (idx > 0) {
            str.insert(idx, "،");
            idx -= n;
        }

        return str.toString();
    }
}
