/*
 * Shows a rules dialog with an OK button and a link button. The link opens WebViewActivity with a
 * URL extra, and both buttons close the dialog. Building the dialog view also writes 0 through
 * ProfileManager.saveKhatti, so the stored value is reset when the dialog is first shown,
 * whichever button is pressed later.
 */
package com.evberex.evberex.modules.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evberex.evberex.R;
import com.evberex.evberex.modules.web_view.WebViewActivity;
import com.evberex.evberex.utils.ProfileManager;
import com.evberex.evberex.widgets.IranSansTextView;

@SuppressLint("ValidFragment")
public class KhattiRulesDialogFragment extends Dialog implements View.OnClickListener
{


    private Activity activity;
    ProfileManager profileManager;
    private IranSansTextView txtMessage;


    KhattiRulesDialogFragment(Activity activity) {
        super(activity, R.style.TransparentDialogTheme);
        this.activity = activity;

    }

    private void setupView() {
        // Both buttons share this dialog as their listener; onClick tells them apart by view id.
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.link).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.link:
                // The activity, not the dialog, starts WebViewActivity, so the new screen does not
                // depend on the dialog, which is dismissed right after.
                activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("URL", "app.example/line_policy"));
                dismiss();

                break;
            case R.id.ok:
                dismiss();

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.khatti_rules_dialog_fragment);
        // Created here rather than in the constructor, so the write below happens only when the
        // dialog is actually shown.
        profileManager=new ProfileManager(activity);
        profileManager.saveKhatti(0);
        setupView();
    }

}
