/*
 * Shows the passenger's stored credit and lets them enter a top-up amount that starts a payment.
 * The charge field reformats itself as the user types, adding digit separators and a currency
 * suffix. The pay button strips these back to digits, requires at least 50000, and runs
 * CreateBankTransaction, which calls the server through GetResponseFromServer off the UI thread.
 * Reply code 1 passes the order id and amount to BankPaymentActivity, and codes -1 to -3 show the
 * server's message and then open LoginActivity. An unreadable reply shows a connection error whose
 * button retries with a fresh task; RechargePassengerCredit follows the same pattern and saves the
 * returned credit to preferences and the label.
 */
package com.evberex.evberex.Activites;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.evberex.evberex.GetResponseFromServer;
import com.evberex.evberex.R;
import com.evberex.evberex.Utilities.PrefrenceManager;

import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressWarnings("ALL")
public class BalanceManagementActivity extends AppCompatActivity {

    String TAG = "BALANCE_ACTIVITY";

    /**
     * Built in onCreate. Both task classes read the session and profile id from it in their field
     * initializers, so no task may be constructed before onCreate has run.
     */
    PrefrenceManager prefrenceManager;
    private Toolbar toolbar;

    CircularProgressButton btn_pay;
    TextView tv_balance;
    EditText etv_charge;

    /**
     * Holds the most recent payment task. The pay button checks its status, and
     * repeatCreateBankTransaction replaces it.
     */
    CreateBankTransaction createBankTransaction;
    /**
     * Replaced with a fresh task by repeatRechargePassengerCredit on each retry.
     */
    RechargePassengerCredit rechargePassengerCredit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_management);

        // getLayoutDirection and setLayoutDirection need API 17, hence the check for versions
        // above JELLY_BEAN (16). A left-to-right decor view is flipped so the screen reads right
        // to left.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN)
            if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }

        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
        }
        StatusBarCompat.setStatusBarColor(this, Color.BLACK);
        prefrenceManager = new PrefrenceManager(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The arrow points right to match the right-to-left layout, and tapping it acts as back.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_white_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_balance = findViewById(R.id.textView_Balance);
        // Credit is kept as a plain digit string, so "1500000" shows as 1،500،000 between the
        // label and the suffix.
        tv_balance.setText(" اعتبار شما : " + currencyFormat(prefrenceManager.getCredit()) + " ریال ");

        etv_charge = findViewById(R.id.editText_charge);
        etv_charge.addTextChangedListener(new TextWatcher() {

            // Last formatted value written by this watcher: digits with separators, without the
            // suffix.
            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals(current)) {
                    // The watcher is detached while it rewrites the text. Otherwise setText would
                    // fire onTextChanged again and recurse without end.
                    etv_charge.removeTextChangedListener(this);

                    // Strips the suffix and any separator or dot back to bare digits. For example,
                    // typing 0 after "5 ریال " gives "50 ریال ", which cleans to "50"; a later
                    // "50000" comes back as 50،000.
                    String cleanString = s.toString().replace(" ریال ", "").replaceAll("[$,،.]", "");
                    String formatted = currencyFormat(cleanString);
                    current = formatted;

                    etv_charge.setText(formatted + " ریال ");
                    // The cursor goes right after the last digit and before the suffix, so further
                    // typing lands among the digits.
                    etv_charge.setSelection(formatted.length());
                    etv_charge.addTextChangedListener(this);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btn_pay = findViewById(R.id.button_pay);
        btn_pay.setIndeterminateProgressMode(true);
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The watcher leaves its " ریال " suffix in an emptied field, so only digits count.
                String digits = etv_charge.getText().toString().replace(" ریال ", "").replaceAll("[$,،.]", "").trim();
                // An empty field ends the click here without any message.
                if (digits.length() > 0) {
                    int charge;
                    try {
                        // A value past Integer.MAX_VALUE, or text that is not plain digits, throws
                        // here and is shown as a field error instead of a dialog.
                        charge = Integer.valueOf(digits);
                    } catch (NumberFormatException e) {
                        etv_charge.setError("مبلغ نامعتبر است");
                        return;
                    }
                    // Amounts below 50000, such as 49،999, stop here with a dialog and send
                    // nothing.
                    if (charge < 50000) {
                        final AlertDialog.Builder builder_cancle_confirm = new AlertDialog.Builder(BalanceManagementActivity.this);
                        builder_cancle_confirm.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder_cancle_confirm.setTitle("");
                        builder_cancle_confirm.setMessage("حداقل مبلغ برای افزایش اعتبار ۵۰،۰۰۰ ریال میباشد.");
                        builder_cancle_confirm.setCancelable(false);
                        builder_cancle_confirm.show();
                    } else
                        // progress 0 means the button is idle
                        if (btn_pay.getProgress() == 0) {
                            // Progress 50 in indeterminate mode makes the button spin while the
                            // request runs. A second tap while the task is still running matches
                            // neither branch and does nothing.
                            btn_pay.setProgress(50);
                            // A new task is made on each send because an AsyncTask can execute
                            // only once. Its field initializers read the amount from the field
                            // now, on the UI thread.
                            createBankTransaction = new CreateBankTransaction();
                            createBankTransaction.execute();
                        } else if (createBankTransaction.getStatus() == AsyncTask.Status.FINISHED) {
                            // Reached when a finished task left the button spinning, for example
                            // after a reply code outside 1 to -3. This tap only makes the button
                            // idle, and the next tap sends again.
                            btn_pay.setProgress(0);
                        }
                }
            }
        });
    }

    /**
     * Inserts the Arabic comma every three characters counting from the right. For "1234567", idx
     * runs 4 then 1, giving "1،234،567". Strings of three characters or fewer, including the empty
     * string, come back unchanged, and no digit check is made.
     */
    public String currencyFormat(String number) {
        StringBuilder result = new StringBuilder(number);
        for (int idx = result.length() - 3; idx > 0; idx -= 3)
            result.insert(idx, "،");
        return result.toString();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the context so that views inflated for this activity get its
        // configured font.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored credit each time the screen returns, for example back from the
        // payment page, so a value saved meanwhile is shown.
        tv_balance.setText(" اعتبار شما : " + currencyFormat(prefrenceManager.getCredit()) + " ریال ");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Drives the button's progress from 1 to 100 over 1.5 seconds with ease-in-out timing, passing
     * each animated value to setProgress.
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
     * Asks the server to open a payment order for the entered amount and routes the reply. Its
     * fields are fixed at construction on the UI thread, so editing the field afterwards does not
     * change a request already sent.
     */
    private class CreateBankTransaction extends AsyncTask<Void, Void, String> {

        private String result;
        private String method_name = "createBankTransaction";
        private String param_json;
        private int order_id = 1;
        private String bank = "سامان";
        private String session_id = prefrenceManager.getSessionID();
        private int profile_id = prefrenceManager.getProfileID();
        /**
         * Removes separators, the currency word and surrounding spaces. For example, "60،000 ریال
         * " becomes "60000 ریال ", then "60000  ", then "60000".
         */
        private String amount = etv_charge.getText().toString().replaceAll("[$,،.]", "").replaceAll("ریال", "").trim();

        public CreateBankTransaction() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The request is one JSON string holding the profile id, session id, amount and a
                // fixed bank name.
                JSONObject json_object = new JSONObject();
                json_object.put("id", profile_id);
                json_object.put("session_id", session_id);
                json_object.put("amount", amount);
                json_object.put("bank", bank);
                param_json = json_object.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs on the background thread. A failed call comes back as the text "false".
            result = GetResponseFromServer.getResponse(method_name, param_json);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG + " : Result of CreateBankTransaction ", result);
            try {
                // The text "false" from a failed call, or any reply without an int result_code,
                // throws here and ends in the catch below.
                JSONObject result_object = new JSONObject(result);
                int result_code = result_object.getInt("result_code");
                if (result_code == 1) {
                    btn_pay.setProgress(0);
                    // The field is cleared before leaving so the screen is empty on return. The
                    // amount sent on comes from the task's own copy, not from the field.
                    etv_charge.setText("");

                    Intent intent = new Intent(BalanceManagementActivity.this, BankPaymentActivity.class);
                    // The order id is read from the reply as an int and passed on as a string, the
                    // type BankPaymentActivity reads.
                    intent.putExtra("order_id", String.valueOf(result_object.getInt("order_id")));
                    intent.putExtra("amount", amount);
                    startActivity(intent);

                } else if (result_code == -1) {
                    // Codes -1, -2 and -3 are handled alike: the dialog shows the server's
                    // result_msg, and confirming opens LoginActivity and closes this screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(BalanceManagementActivity.this);
                    builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = new Intent(BalanceManagementActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.setTitle("");
                    builder.setMessage(result_object.getString("result_msg"));
                    builder.setCancelable(false);
                    builder.show();

                } else if (result_code == -2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BalanceManagementActivity.this);
                    builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = new Intent(BalanceManagementActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.setTitle("");
                    builder.setMessage(result_object.getString("result_msg"));
                    builder.setCancelable(false);
                    builder.show();
                } else if (result_code == -3) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BalanceManagementActivity.this);
                    builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = new Intent(BalanceManagementActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.setTitle("");
                    builder.setMessage(result_object.getString("result_msg"));
                    builder.setCancelable(false);
                    builder.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG + " : Exeption on rechargePassengerCredit onPostExecute", e.toString());
                // The dialog's button runs repeatCreateBankTransaction, which sends again using
                // the field's current text. The field still holds the amount, since only the
                // success branch clears it, and the button keeps spinning in the meantime.
                GetResponseFromServer.showConnectionError(BalanceManagementActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        repeatCreateBankTransaction();
                    }
                });
            }
        }
    }

    /**
     * Sends a credit amount to the server and, on success, saves the returned balance and shows
     * it. Like the payment task, it copies the session, profile and field text when it is
     * constructed.
     */
    private class RechargePassengerCredit extends AsyncTask<Void, Void, String> {

        private String result;
        private String method_name = "rechargePassengerCredit";
        private String param_json;
        private String session_id = prefrenceManager.getSessionID();
        private int profile_id = prefrenceManager.getProfileID();
        private String credit = etv_charge.getText().toString().replaceAll("[$,،.]", "").trim();

        public RechargePassengerCredit() {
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
                json_object.put("credit", credit);
                param_json = json_object.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = GetResponseFromServer.getResponse(method_name, param_json);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG + " : Result of rechargePassengerCredit ", result);
            try {
                JSONObject result_object = new JSONObject(result);
                int result_code = result_object.getInt("result_code");
                if (result_code == 1) {
                    // The server's credit becomes the stored balance that onCreate and onResume
                    // display.
                    String new_balance = result_object.getString("credit");
                    prefrenceManager.setCredit(new_balance);
                    tv_balance.setText(" اعتبار شما : " + currencyFormat(new_balance) + " ریال ");

                    btn_pay.setProgress(0);

                    final AlertDialog.Builder builder_cancle_confirm = new AlertDialog.Builder(BalanceManagementActivity.this);
                    builder_cancle_confirm.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder_cancle_confirm.setTitle("");
                    builder_cancle_confirm.setMessage(result_object.getString("result_msg"));
                    builder_cancle_confirm.setCancelable(false);
                    builder_cancle_confirm.show();

                } else if (result_code == -1) {
                    // Code -1 shows a fixed message and keeps the user on this screen. Code -2
                    // shows the server's message and then sends the user to LoginActivity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(BalanceManagementActivity.this);
                    builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.setTitle("");
                    builder.setMessage("امکان شارژ وجود ندارد.");
                    builder.setCancelable(false);
                    builder.show();

                } else if (result_code == -2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BalanceManagementActivity.this);
                    builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = new Intent(BalanceManagementActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.setTitle("");
                    builder.setMessage(result_object.getString("result_msg"));
                    builder.setCancelable(false);
                    builder.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG + " : Exeption on rechargePassengerCredit onPostExecute", e.toString());
                // Retries through repeatRechargePassengerCredit once the user confirms the dialog.
                GetResponseFromServer.showConnectionError(BalanceManagementActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        repeatRechargePassengerCredit();
                    }
                });
            }
        }
    }

    /**
     * Cancels the previous task before starting a fresh one, because an AsyncTask instance cannot
     * run twice. The new task reads the charge field again.
     */
    public void repeatRechargePassengerCredit() {
        if (!rechargePassengerCredit.equals(null)) {
            rechargePassengerCredit.cancel(true);
            rechargePassengerCredit = null;
        }
        rechargePassengerCredit = new RechargePassengerCredit();
        rechargePassengerCredit.execute();
    }

    /**
     * Same pattern for the payment task. cancel(true) also interrupts the old task's thread if it
     * is still running.
     */
    public void repeatCreateBankTransaction() {
        if (!createBankTransaction.equals(null)) {
            createBankTransaction.cancel(true);
            createBankTransaction = null;
        }
        createBankTransaction = new CreateBankTransaction();
        createBankTransaction.execute();
    }
}
