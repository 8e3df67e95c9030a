/*
 * Opens the bank payment page in the browser as soon as the activity is created, passing the
 * amount and order id from BalanceManagementActivity as query parameters. It then waits on a
 * single button that closes it.
 */
package com.evberex.evberex.Activites;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dd.CircularProgressButton;
import com.evberex.evberex.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BankPaymentActivity extends AppCompatActivity {

    CircularProgressButton btn_back_to_payment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_payment);

        btn_back_to_payment = findViewById(R.id.button_back_to_payment);
        String amount = null;
        String order_id = null;
        Bundle extras = getIntent().getExtras();
        // Without extras, both values stay null and appear in the address as the text "null".
        if (extras != null) {
            amount = extras.getString("amount");
            order_id = extras.getString("order_id");
        }

        // ACTION_VIEW hands the address to the app that handles web links, so the payment happens
        // outside this activity, which stays underneath.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sep.shaparak.ir/Payment.aspx?Amount=" + amount + "&MID=YOUR_MERCHANT_ID&ResNum=" + order_id + "&RedirectURL=http://203.0.113.10/webservice/callback.php"));
        startActivity(browserIntent);

        btn_back_to_payment = findViewById(R.id.button_back_to_payment);
        btn_back_to_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly, without calling the superclass.
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
