/*
 * Asks why a rating was low. Five buttons each hand their label to the abstract onReasonClicked
 * and then close the dialog. The dismiss area and the back key close it without giving a reason.
 */
package com.evberex.evberex.modules.trip;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.evberex.evberex.R;
import com.evberex.evberex.widgets.IranSansButton;

abstract class LowRatingDialog extends Dialog implements View.OnClickListener {

    public abstract void onReasonClicked(String reason);

    LowRatingDialog(Activity activity) {
        super(activity, R.style.TransparentDialogTheme);
    }

    private void setupView() {
        findViewById(R.id.low_rating_ll_dismiss).setOnClickListener(this);
        findViewById(R.id.low_rating_btn_1).setOnClickListener(this);
        findViewById(R.id.low_rating_btn_2).setOnClickListener(this);
        findViewById(R.id.low_rating_btn_3).setOnClickListener(this);
        findViewById(R.id.low_rating_btn_4).setOnClickListener(this);
        findViewById(R.id.low_rating_btn_5).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.low_rating_ll_dismiss:
                dismiss();
                break;
            case R.id.low_rating_btn_1:
            case R.id.low_rating_btn_2:
            case R.id.low_rating_btn_3:
            case R.id.low_rating_btn_4:
            case R.id.low_rating_btn_5:
                // RatingActivity uses this label as the rating description and starts the post
                // from this callback.
                onReasonClicked(((IranSansButton) view).getText().toString());
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes first, then the listeners, since setupView looks views up by id.
        setContentView(R.layout.dialog_low_rating);
        setCancelable(true);
        setupView();
    }

}
