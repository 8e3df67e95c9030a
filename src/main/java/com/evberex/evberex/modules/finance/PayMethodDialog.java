/*
 * An abstract dialog for picking one of two payment methods. A subclass supplies onSelected, which
 * receives 1 or 2 with the tapped button's label before the dialog closes. The dismiss area closes
 * it without calling onSelected.
 */
package com.evberex.evberex.modules.finance;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.evberex.evberex.R;
import com.evberex.evberex.widgets.IranSansButton;

abstract class PayMethodDialog extends Dialog implements View.OnClickListener {

    PayMethodDialog(Activity activity) {

        super(activity, R.style.TransparentDialogTheme);
    }

    private void setupView() {

        findViewById(R.id.pay_method_ll_dismiss).setOnClickListener(this);
        findViewById(R.id.pay_method_btn_1).setOnClickListener(this);
        findViewById(R.id.pay_method_btn_2).setOnClickListener(this);
    }

    /**
     * type is 1 for the first button and 2 for the second. name is that button's visible text,
     * which PaymentActivity shows as the chosen method's label.
     */
    public abstract void onSelected(int type, String name);

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.pay_method_btn_1:
                onSelected(1, ((IranSansButton) v).getText().toString());
                dismiss();
                break;
            case R.id.pay_method_btn_2:
                onSelected(2, ((IranSansButton) v).getText().toString());
                dismiss();
                break;
            case R.id.pay_method_ll_dismiss:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_method);
        // Lets back or an outside touch close the dialog with no selection, as the dismiss area
        // does.
        setCancelable(true);
        setupView();
    }
}
