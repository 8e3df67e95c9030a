/*
 * Shows a transparent-themed dialog with Persian and English buttons and a dismiss area, and
 * passes the chosen language code to the subclass through onLanguageSelected. onCreate sets the
 * layout before wiring the clicks, and each language button closes the dialog before the code is
 * reported.
 */
package com.evberex.evberex.modules.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.evberex.evberex.R;

public abstract class SelectLanguageDialog extends Dialog implements android.view.View.OnClickListener {


    public SelectLanguageDialog(Activity context) {
        super(context, R.style.TransparentDialogTheme);
    }


    private void setupView() {
        findViewById(R.id.select_language_ll_dismiss).setOnClickListener(this);
        findViewById(R.id.select_language_btn_persian).setOnClickListener(this);
        findViewById(R.id.select_language_btn_english).setOnClickListener(this);
    }

    /**
     * Dismisses first, so the dialog is already closed when the callback runs, for example when
     * the callback restarts the app under a new locale.
     */
    private void changeLanguage(String lang){
        dismiss();
        onLanguageSelected(lang);
    }


    @Override
    public void onClick(View v) {
        // Persian sends "fa" and English sends "en"; the dismiss area only closes the dialog
        // without calling the callback.
        switch (v.getId()){
            case R.id.select_language_ll_dismiss:
                dismiss();
                break;
            case R.id.select_language_btn_persian:
                changeLanguage("fa");
                dismiss();
                break;
            case R.id.select_language_btn_english:
                changeLanguage("en");
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_language);

        setCancelable(true);
        setupView();
    }

    public abstract void onLanguageSelected(String language);
}
