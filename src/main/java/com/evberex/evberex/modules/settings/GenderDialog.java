/*
 * Shows a transparent-themed dialog with male and female buttons and a dismiss area, and passes
 * the choice to the subclass through onGenderSelected. onCreate sets the layout before wiring the
 * click targets, and onClick reports the chosen label and id and then closes the dialog.
 */
package com.evberex.evberex.modules.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.evberex.evberex.R;

abstract class GenderDialog extends Dialog implements android.view.View.OnClickListener {


    GenderDialog(Activity context) {
        super(context, R.style.TransparentDialogTheme);
    }



    /**
     * Must run after setContentView in onCreate, because these views are looked up in that layout.
     */
    private void setupView() {
        findViewById(R.id.gender_ll_dismiss).setOnClickListener(this);
        findViewById(R.id.gender_btn_male).setOnClickListener(this);
        findViewById(R.id.gender_btn_female).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Male reports id 1 and female id 2, each with its localized label; the callback runs
        // before dismiss, while the dialog is still showing.
        switch (v.getId()){
            case R.id.gender_btn_male:
                onGenderSelected(getContext().getString(R.string.man), 1);
                dismiss();
                break;
            case R.id.gender_btn_female:
                onGenderSelected(getContext().getString(R.string.woman), 2);
                dismiss();
                break;
            case R.id.gender_ll_dismiss:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gender);
        setCancelable(true);
        setupView();
    }

    public abstract void onGenderSelected(String genderName, int genderId);
}
