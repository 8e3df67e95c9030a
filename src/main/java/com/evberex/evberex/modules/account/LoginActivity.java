/*
 * Entry screen of the account flow. It offers a language switch and a tap target that replaces
 * this screen with InsertMobileActivity, finishing itself so the two screens swap rather than
 * stack.
 */
package com.evberex.evberex.modules.account;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.evberex.evberex.R;
import com.evberex.evberex.modules.settings.SelectLanguageDialog;
import com.evberex.evberex.utils.LocaleHelper;
import com.evberex.evberex.widgets.BaseActivity;
import com.evberex.evberex.widgets.MaterialIconTextView;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private void setupView() {
        MaterialIconTextView txtSelectLanguage = findViewById(R.id.login_txt_select_language);

        new CountDownTimer(600, 600) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
            }
        }.start();

        txtSelectLanguage.setOnClickListener(this);
        findViewById(R.id.login_ll_insert_number).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_ll_insert_number:
                // Because this activity finishes here, InsertMobileActivity's back press has to
                // start this activity again, and it does so explicitly.
                startActivity(new Intent(LoginActivity.this, InsertMobileActivity.class));
                overridePendingTransition(R.anim.login_in, R.anim.enter_phone_out);
                finish();
                break;
            case R.id.login_txt_select_language:
                new SelectLanguageDialog(this) {
                    @Override
                    public void onLanguageSelected(String language) {
                        // The choice is saved and applied before recreate, which runs onCreate
                        // again so the layout inflates with strings for the new locale.
                        LocaleHelper localeHelper = LocaleHelper.getInstance(getApplicationContext());
                        localeHelper.saveLanguage(language);
                        localeHelper.setLocale(language);
                        recreate();
                    }
                }.show();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorAccent));

        setupView();
    }
}
