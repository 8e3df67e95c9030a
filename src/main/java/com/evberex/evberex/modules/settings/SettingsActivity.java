/*
 * Builds the settings screen: it shows the stored profile, loads four on/off preferences from the
 * server, and sends a change to the server when a preference row is tapped. GetSettingsTask,
 * UpdateSettingTask and LogoutTask follow the same pattern: onPreExecute shows a progress dialog
 * and attaches a ConnectionManager with error, exit and retry callbacks, doInBackground makes the
 * WebServices call, and onPostExecute updates the UI. The tasks share the activity's views and
 * ProfileManager. Other rows open profile editing, password change, a language picker that
 * restarts the app, the privacy page, or a logout confirmation.
 */
package com.evberex.evberex.modules.settings;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.evberex.evberex.R;
import com.evberex.evberex.data.server.ConnectionManager;
import com.evberex.evberex.data.server.WebServices;
import com.evberex.evberex.model.SettingsResponse;
import com.evberex.evberex.model.SimpleResponse;
import com.evberex.evberex.modules.account.LoginActivity;
import com.evberex.evberex.modules.splash.SplashActivity;
import com.evberex.evberex.modules.web_view.WebViewActivity;
import com.evberex.evberex.utils.CredentialManager;
import com.evberex.evberex.utils.LocaleHelper;
import com.evberex.evberex.utils.ProfileManager;
import com.evberex.evberex.utils.Utils;
import com.evberex.evberex.widgets.BaseActivity;
import com.evberex.evberex.widgets.CircularProgressDialog;
import com.evberex.evberex.widgets.CustomDialog;
import com.evberex.evberex.widgets.IranSansTextView;

public class SettingsActivity extends BaseActivity
        implements View.OnClickListener {


    /**
     * Request code used to recognise the result from EditProfileActivity in onActivityResult.
     */
    private final int INTENT_EDIT_PROFILE = 20;

    private IranSansTextView txtName, txtMobile;
    /**
     * The tag set on each switch is sent to the server as the setting key when its row is tapped.
     */
    private SwitchCompat swSMSNotify, swEmailFactor, swSubscribe, swAccessibility;
    private CircularImageView imgAvatar;

    private ProfileManager profileManager;
    /**
     * Built once in onCreate and reused wherever the avatar is loaded, so each load has the same
     * size and placeholder.
     */
    private RequestOptions avatarRequestOptions;


    /**
     * Looks up the views filled in later by the tasks, and routes every tappable row to onClick.
     * It must run after setContentView.
     */
    private void setupView() {
        imgAvatar = findViewById(R.id.settings_img_avatar);
        txtName = findViewById(R.id.settings_txt_name);
        txtMobile = findViewById(R.id.settings_txt_mobile);
        swSMSNotify = findViewById(R.id.settings_sw_sms_notify);
        swEmailFactor = findViewById(R.id.settings_sw_email_factor);
        swSubscribe = findViewById(R.id.settings_sw_subscribe);
        swAccessibility = findViewById(R.id.settings_sw_accessibility);

        findViewById(R.id.settings_txt_back).setOnClickListener(this);
        findViewById(R.id.settings_ll_edit_profile).setOnClickListener(this);
        findViewById(R.id.settings_ll_change_password).setOnClickListener(this);
        findViewById(R.id.settings_ll_language).setOnClickListener(this);
        findViewById(R.id.settings_ll_fav).setOnClickListener(this);
        findViewById(R.id.settings_ll_sms_notify).setOnClickListener(this);
        findViewById(R.id.settings_ll_email_factor).setOnClickListener(this);
        findViewById(R.id.settings_ll_subscribe).setOnClickListener(this);
        findViewById(R.id.settings_ll_accessibility).setOnClickListener(this);
        findViewById(R.id.settings_ll_privacy).setOnClickListener(this);
        findViewById(R.id.settings_ll_logout).setOnClickListener(this);
    }


    /**
     * Asks for confirmation; only the positive button starts the logout request, and the negative
     * button just closes the dialog.
     */
    private void showLogoutDialog(){
        CustomDialog dialog = new CustomDialog(SettingsActivity.this,
                getString(R.string.logout),
                getString(R.string.are_you_sure));
        dialog.setIcon(R.string.mi_logout_variant);
        dialog.setPositiveButton(getString(R.string.yes), new CustomDialog.DialogClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
                new LogoutTask().execute();
            }
        });
        dialog.setNegativeButton(getString(R.string.no), new CustomDialog.DialogClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refreshes the avatar and name only when the edit screen returns RESULT_OK, reading the
        // updated values from ProfileManager instead of from the returned Intent.
        if(requestCode == INTENT_EDIT_PROFILE & resultCode == RESULT_OK) {
            Glide.with(getBaseContext()).load(profileManager.getAvatar())
                    .apply(avatarRequestOptions).into(imgAvatar);
            txtName.setText(profileManager.getFirstName() + " " + profileManager.getLastName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_txt_back:
                onBackPressed();
                break;

            case R.id.settings_ll_edit_profile:
                // Started for a result so that onActivityResult can refresh the header when
                // editing succeeds.
                startActivityForResult(new Intent(this, EditProfileActivity.class), INTENT_EDIT_PROFILE);
                break;

            case R.id.settings_ll_change_password:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;

            case R.id.settings_ll_language:
                new SelectLanguageDialog(this) {
                    @Override
                    public void onLanguageSelected(String language) {
                        // Saves the language before applying it, so the saved choice is in place
                        // when the app starts again at SplashActivity.
                        LocaleHelper localeHelper = LocaleHelper.getInstance(getApplicationContext());
                        localeHelper.saveLanguage(language);
                        localeHelper.setLocale(language);
                        // CLEAR_TASK with NEW_TASK removes every existing activity from the task,
                        // so the screens are created again under the new locale.
                        getContext().startActivity(new Intent(getContext(), SplashActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));

                    }
                }.show();

                break;

            case R.id.settings_ll_fav:
                // Shows only a short fixed-text toast.
                Toast.makeText(getBaseContext(), "favs", Toast.LENGTH_SHORT).show();
                break;

            // Tapping the row does not flip the switch at once; UpdateSettingTask sends the
            // opposite of the current state and toggles the switch when the request returns.
            case R.id.settings_ll_sms_notify:
                new UpdateSettingTask(swSMSNotify).execute();
                break;

            case R.id.settings_ll_email_factor:
                new UpdateSettingTask(swEmailFactor).execute();
                break;

            case R.id.settings_ll_subscribe:
                new UpdateSettingTask(swSubscribe).execute();
                break;

            case R.id.settings_ll_accessibility:
                new UpdateSettingTask(swAccessibility).execute();
                break;

            case R.id.settings_ll_privacy:
                // The profile id is appended as a path segment, so an id of 42 adds "/42" to the
                // base privacy URL.
                startActivity(new Intent(this, WebViewActivity.class)
                        .putExtra("URL",
                                Utils.getPrivacyUrl(this) + "/" + profileManager.getId()));
                break;

            case R.id.settings_ll_logout:
                showLogoutDialog();
                break;

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        profileManager = new ProfileManager(this);
        // Avatars are resized to 256 by 256 pixels, show a placeholder while loading, and appear
        // without a fade animation.
        avatarRequestOptions = new RequestOptions().override(256,256)
                .placeholder(R.drawable.user_placeholder).dontAnimate();
        setupView();
        // Starts the settings request after the views are bound, because the result is written
        // straight into them.
        new GetSettingsTask().execute();
    }


    /**
     * Loads the server-side preferences once, shows a progress dialog during the request, and
     * fills the profile header and the four switches.
     */
    private class GetSettingsTask extends AsyncTask<Object, Integer, SettingsResponse> {

        private WebServices webServices;
        private CircularProgressDialog progressDialog;



        protected SettingsResponse callGetSettings(Object... objects) {
            return webServices.getSettings();
        }

        /**
         * The name, mobile number and avatar come from the locally stored profile; only the switch
         * states come from the response.
         */
        protected void onSettingsResult(SettingsResponse settingsResponse) {
            super.onPostExecute(settingsResponse);
            Glide.with(getBaseContext()).load(profileManager.getAvatar())
                    .apply(avatarRequestOptions).into(imgAvatar);
            txtName.setText(profileManager.getFirstName() + " " + profileManager.getLastName());
            txtMobile.setText(profileManager.getMobile());
            // A value of exactly 1 turns a switch on; any other value, such as 0 or 2, leaves it
            // off.
            swSMSNotify.setChecked(settingsResponse.getArrived_sms() == 1);
            swEmailFactor.setChecked(settingsResponse.getInvoice_mail() == 1);
            swSubscribe.setChecked(settingsResponse.getNews_mail() == 1);
            swAccessibility.setChecked(settingsResponse.getAccessibility() == 1);
            progressDialog.dismiss();


        }

        @Override
        protected SettingsResponse doInBackground(Object[] objects) {
            return callGetSettings(objects);
        }

        @Override
        protected void onPostExecute(SettingsResponse settingsResponse) {
            onSettingsResult(settingsResponse);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(SettingsActivity.this);
            progressDialog.show();
            webServices = new WebServices();

            // Receives this task, so the callbacks below can act on a failed request: onError
            // closes the progress dialog and shows the error dialog it is given, onExitSelected
            // closes the screen, and onRetrySelected runs the request again.
            new ConnectionManager(webServices, SettingsActivity.this, this) {

                @Override
                public void onError(Exception exception, int httpCode,
                                    String httpMessage, int resultCode, String resultMessage,
                                    CustomDialog dialog) {
                    // Skips the dialogs while the activity is finishing, since showing a dialog on
                    // a closing activity can fail.
                    if (!SettingsActivity.this.isFinishing()) {
                        GetSettingsTask.this.progressDialog.dismiss();
                        dialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                    SettingsActivity.this.finish();
                }

                @Override
                public void onRetrySelected() {
                    // Retries with a new task, because an AsyncTask instance can only be executed
                    // once.
                    new GetSettingsTask().execute();
                }


            };
        }

    }

    /**
     * Sends the logout request, then clears local credentials and profile data and returns to the
     * login screen.
     */
    private class LogoutTask extends AsyncTask<Object, Integer, SimpleResponse> {

        private WebServices webServices;
        private CircularProgressDialog progressDialog;



        protected SimpleResponse callLogout(Object... objects) {
            return webServices.logout();
        }

        /**
         * Clears the stored credentials and profile whatever the response holds, then opens
         * LoginActivity in a fresh task so that back navigation cannot return to signed-in
         * screens.
         */
        protected void onLogoutResult(SimpleResponse simpleResponse) {
            super.onPostExecute(simpleResponse);
            CredentialManager.deleteCredential(getBaseContext());
            profileManager.deleteProfileData();
            progressDialog.dismiss();
            startActivity(
                    new Intent(getBaseContext(), LoginActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            // Finishes this activity as well, after the login screen has been started.
            finish();

        }

        @Override
        protected SimpleResponse doInBackground(Object[] objects) {
            return callLogout(objects);
        }

        @Override
        protected void onPostExecute(SimpleResponse simpleResponse) {
            onLogoutResult(simpleResponse);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(SettingsActivity.this);
            progressDialog.show();
            webServices = new WebServices();

            new ConnectionManager(webServices, SettingsActivity.this, this) {

                @Override
                public void onError(Exception exception, int httpCode,
                                    String httpMessage, int resultCode, String resultMessage,
                                    CustomDialog dialog) {
                    if (!SettingsActivity.this.isFinishing()) {
                        LogoutTask.this.progressDialog.dismiss();
                        dialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                    SettingsActivity.this.finish();
                }

                @Override
                public void onRetrySelected() {
                    new LogoutTask().execute();
                }


            };
        }

    }

    /**
     * Sends one preference change for the switch it was given; the key and the new value are read
     * from that switch in onPreExecute.
     */
    private class UpdateSettingTask extends AsyncTask<Object, Integer, SimpleResponse> {

        private WebServices webServices;
        private CircularProgressDialog progressDialog;
        private SwitchCompat switchCompat;
        private String tag;
        private int newValue;


        private UpdateSettingTask(SwitchCompat switchCompat) {
            this.switchCompat = switchCompat;
        }



        protected SimpleResponse callUpdateSetting(Object... objects) {
            return webServices.updateSetting(tag, newValue);
        }

        /**
         * Toggles the switch only after the request returns, so it shows the requested value once
         * the call has finished.
         */
        protected void onUpdateSettingResult(SimpleResponse simpleResponse) {
            super.onPostExecute(simpleResponse);
            progressDialog.dismiss();
            switchCompat.toggle();

        }

        @Override
        protected SimpleResponse doInBackground(Object[] objects) {
            return callUpdateSetting(objects);
        }

        @Override
        protected void onPostExecute(SimpleResponse simpleResponse) {
            onUpdateSettingResult(simpleResponse);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(SettingsActivity.this);
            progressDialog.show();
            // Reads the switch's view tag as text; if no tag was set, String.valueOf turns the
            // null into the text "null".
            tag = String.valueOf(switchCompat.getTag());
            // Sends the opposite of the current state: a checked switch sends 0 and an unchecked
            // one sends 1, and onUpdateSettingResult then toggles the switch to match.
            newValue = switchCompat.isChecked() ? 0 : 1;
            webServices = new WebServices();

            new ConnectionManager(webServices, SettingsActivity.this, this) {

                @Override
                public void onError(Exception exception, int httpCode,
                                    String httpMessage, int resultCode, String resultMessage,
                                    CustomDialog dialog) {
                    if (!SettingsActivity.this.isFinishing()) {
                        UpdateSettingTask.this.progressDialog.dismiss();
                        dialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                    SettingsActivity.this.finish();
                }

                @Override
                public void onRetrySelected() {
                    // The retry reuses the same switch, and since the switch has not been toggled
                    // yet, the new task computes the same key and value.
                    new UpdateSettingTask(UpdateSettingTask.this.switchCompat).execute();
                }


            };
        }

    }


}
