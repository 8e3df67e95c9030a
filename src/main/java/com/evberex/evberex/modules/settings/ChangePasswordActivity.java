/*
 * Lets the user change their password. The submit handler checks that the current password is
 * filled in, that the new one has at least four characters and that it matches its repeat. It then
 * stores both passwords in fields and starts a background task. The task shows a progress dialog,
 * sends the passwords through the web service, stores the returned session and closes the
 * activity. A ConnectionManager bound to the task reports failures through a dialog that offers a
 * retry.
 */
package com.evberex.evberex.modules.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.evberex.evberex.R;
import com.evberex.evberex.data.server.ConnectionManager;
import com.evberex.evberex.data.server.WebServices;
import com.evberex.evberex.model.ChangePasswordResponse;
import com.evberex.evberex.utils.CredentialManager;
import com.evberex.evberex.widgets.BaseActivity;
import com.evberex.evberex.widgets.CircularProgressDialog;
import com.evberex.evberex.widgets.CustomDialog;
import com.evberex.evberex.widgets.IranSansEditText;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

	private IranSansEditText edtCurrent, edtNew, edtNewRepeat;

	private String currentPassword, newPassword;

	private void setupView() {
		edtCurrent = findViewById(R.id.change_password_edt_current);
		edtNew = findViewById(R.id.change_password_edt_new);
		edtNewRepeat = findViewById(R.id.change_password_edt_new_repeat);

		findViewById(R.id.change_password_txt_back).setOnClickListener(this);
		findViewById(R.id.change_password_btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.change_password_txt_back:
				onBackPressed();
				break;

			case R.id.change_password_btn_submit:
				if (edtCurrent.length() > 0) {
					// length() > 3 means at least four characters: "abcd" passes, while "abc"
					// shows the minimum-length toast.
					if (edtNew.length() > 3) {
						// These are kept on the activity because the task reads them in
						// doInBackground instead of taking them as execute parameters.
						currentPassword = edtCurrent.getText().toString();
						newPassword = edtNew.getText().toString();
						final String repeatedPassword = edtNewRepeat.getText().toString();

						if (repeatedPassword.equals(newPassword)) {
							ChangePasswordTask changePasswordTask = new ChangePasswordTask();
							changePasswordTask.execute();
						} else {
							Toast.makeText(this, getString(R.string.password_repeat_is_wrong), Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, getString(R.string.password_minimum_length_is_4), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, getString(R.string.enter_current_password), Toast.LENGTH_LONG).show();
				}
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		setupView();
	}

	private class ChangePasswordTask extends AsyncTask<Object, Object, ChangePasswordResponse> {

		private WebServices webServices;
		private CircularProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new CircularProgressDialog(ChangePasswordActivity.this);
			progressDialog.show();

			webServices = new WebServices();

			// The ConnectionManager gets the web service and this task. On error it closes the
			// progress dialog and shows the given dialog, but only while the activity is not
			// finishing.
			new ConnectionManager(webServices, ChangePasswordActivity.this, this) {
				@Override
				public void onError(Exception exception, int httpCode, String httpMessage, int resultCode, String resultMessage, final CustomDialog customDialog) {
					if (!isFinishing()) {
						progressDialog.dismiss();
						customDialog.show();
					}
				}

				@Override
				public void onRetrySelected() {
					// Retry starts a new task because an AsyncTask instance can run only once. The
					// new task reuses the password fields stored earlier.
					new ChangePasswordTask().execute();
				}

				@Override
				public void onExitSelected() {

				}
			};
		}

		@Override
		protected ChangePasswordResponse doInBackground(Object... objects) {
			return webServices.changePassword(currentPassword, newPassword);
		}

		@Override
		protected void onPostExecute(ChangePasswordResponse changePasswordResponse) {
			super.onPostExecute(changePasswordResponse);

			// The session in the response replaces the stored one before the success toast and
			// finish.
			CredentialManager.saveSession(getApplicationContext(), changePasswordResponse.getSession());

			progressDialog.dismiss();

			Toast.makeText(ChangePasswordActivity.this, getString(R.string.password_changed), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

}
