/*
 * Turns failures reported by the server connection into a CustomDialog, built on the UI thread.
 * The constructor registers this object as the WebServices connection listener and keeps the
 * activity and an optional AsyncTask. On each failure it cancels the task and picks a title, a
 * message and a set of buttons from the exception type, the HTTP status or the server result code.
 * It then hands the dialog to the subclass through onError. The retry and exit buttons dismiss the
 * dialog and call the subclass's onRetrySelected or onExitSelected.
 */
package com.evberex.evberex.data.server;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.evberex.evberex.R;
import com.evberex.evberex.modules.account.LoginActivity;
import com.evberex.evberex.utils.CredentialManager;
import com.evberex.evberex.utils.ProfileManager;
import com.evberex.evberex.widgets.CustomDialog;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public abstract class ConnectionManager implements ServerConnection.OnConnectionListener {

    /**
     * Used for string resources, as the dialog's host, and to run onException's work on the UI
     * thread.
     */
    private Activity activity;
    /**
     * May be null; when set, it is cancelled with interruption on every reported failure.
     */
    private AsyncTask task;

    protected ConnectionManager(WebServices webServices, Activity activity, AsyncTask task) {
        this.activity = activity;
        this.task = task;
        // Registers this object so that failures from that WebServices instance reach onException.
        webServices.setOnConnectionListener(this);
    }

    private String getString(int resId) {
        return activity.getString(resId);
    }

    private CustomDialog makeDialog(String title, String message, boolean isRetryButtonVisible, boolean isExitButtonVisible) {
        CustomDialog customDialog = new CustomDialog(activity, title, message);
        // Not cancelable, so the dialog closes only through the buttons added below.
        customDialog.setCancelable(false);
        if (isRetryButtonVisible) {
            customDialog.setPositiveButton(getString(R.string.retry), new CustomDialog.DialogClickListener() {
                @Override
                public void onClick(CustomDialog dialog) {
                    dialog.dismiss();
                    onRetrySelected();
                }
            });
        }
        if (isExitButtonVisible) {
            customDialog.setNegativeButton(getString(R.string.exit), new CustomDialog.DialogClickListener() {
                @Override
                public void onClick(CustomDialog dialog) {
                    dialog.dismiss();
                    onExitSelected();
                }
            });
        }
        return customDialog;
    }

    public abstract void onExitSelected();

    public abstract void onRetrySelected();

    /**
     * The message is the server's result message for HTTP 200 and a string resource otherwise; the
     * dialog arrives built but not shown.
     */
    public abstract void onError(Exception exception, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog dialog);

    @Override
    public void onException(final Exception e, final int httpCode, final String httpMessage, final int retCode, final String retMsg) {
        // May be called on the thread that ran the request, so building the dialog and calling
        // onError are moved to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message;
                CustomDialog dialog;
                if (task != null) task.cancel(true);
                // Network exceptions are checked before HTTP codes because httpCode is still 0
                // when no response arrived.
                if (e instanceof UnknownHostException) {
                    message = getString(R.string.user_is_offline);
                    dialog = makeDialog("خطای اتصال", message, true, true);
                    dialog.setIcon(R.string.mi_cloud_off_outline);
                } else if (e instanceof SocketTimeoutException) {
                    message = getString(R.string.socket_timeout);
                    dialog = makeDialog("خطای اتصال", message, true, true);
                    dialog.setIcon(R.string.mi_cloud_off_outline);
                } else if (httpCode == 200) {
                    // A result code of -2 clears the stored credentials and profile, opens
                    // LoginActivity in a fresh task and finishes this activity; the dialog is
                    // still built and passed on.
                    if (retCode == -2) {
                        CredentialManager.deleteCredential(activity.getApplicationContext());
                        ProfileManager profileManager = new ProfileManager(activity.getApplicationContext());
                        profileManager.deleteProfileData();
                        activity.startActivity(new Intent(activity, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        activity.finish();
                    }
                    message = retMsg;
                    dialog = makeDialog("خطای " + retCode, message, false, true);
                } else if (httpCode >= 400 && httpCode < 500) {
                    message = getString(R.string.client_problem);
                    dialog = makeDialog("خطای " + httpCode, message, false, true);
                } else if (httpCode >= 500 && httpCode < 600) {
                    message = getString(R.string.server_problem);
                    dialog = makeDialog("خطای " + httpCode, message, true, true);
                } else {
                    message = getString(R.string.unknown_problem);
                    dialog = makeDialog("خطای نامعلوم", "خطایی در ارتباط شما ایجاد شده است. لطفا دوباره سعی کنید", true, true);
                }
                onError(e, httpCode, httpMessage, retCode, message, dialog);
            }
        });
    }
}
