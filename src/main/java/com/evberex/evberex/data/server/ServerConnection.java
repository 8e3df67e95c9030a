/*
 * Runs blocking OkHttp calls to the server and unwraps its JSON envelope, whose result_code field
 * decides success. sendRequest sends a GET or a JSON POST with optional KEY, TEMPSESSION and
 * SESSION headers, and uploadFile posts one multipart file with the SESSION header. Both return
 * the response body only when the status is 2xx and result_code is positive. Otherwise they return
 * null and report the exception and HTTP status to the registered OnConnectionListener, adding the
 * server's result code and message for status 200. Calls block the calling thread, so they must
 * run off Android's main thread.
 */
package com.evberex.evberex.data.server;

import com.evberex.evberex.App;
import com.evberex.evberex.utils.APIKeyGenerator;
import com.evberex.evberex.utils.CredentialManager;
import com.evberex.evberex.utils.LocaleHelper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

class ServerConnection {

    interface OnConnectionListener {
        void onException(Exception e, int httpCode, String message, int retCode, String retMsg);
    }

    /**
     * Content type for sendRequest bodies; the body string is sent as given, with no JSON check.
     */
    private final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Package-visible so that callers can pass it as uploadFile's mediaType for PNG files.
     */
    static final MediaType pngMediaType = MediaType.parse("image/png");
    private OnConnectionListener onConnectionListener;

    /**
     * Returns 0 when the field is missing or not a number, or when the text is not JSON, and
     * callers treat 0 as failure; a body whose result_code is 3 gives 3, while an HTML error page
     * gives 0.
     */
    private int getResultCode(String sJson) {
        int rslt = 0;
        try {
            JSONObject jsonObj = new JSONObject(sJson);
            rslt = jsonObj.optInt("result_code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rslt;
    }

    /**
     * The default text is returned only when parsing throws; a valid JSON object without
     * result_msg gives an empty string from optString.
     */
    private String getResultMessage(String sJson) {
        String rslt = "Can't get result_msg";
        try {
            JSONObject jsonObj = new JSONObject(sJson);
            rslt = jsonObj.optString("result_msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rslt;
    }

    private String getSession() {
        return CredentialManager.getSession(App.getInstance().getApplicationContext());
    }

    private String getTempSession() {
        return CredentialManager.getTempSession(App.getInstance().getApplicationContext());
    }

    /**
     * Reads the file at the given local path into a form part named filedata, using the current
     * time in milliseconds as the filename; its timeouts are twice those of sendRequest.
     */
    String uploadFile(String url, String file, MediaType mediaType) {
        String rslt = null;
        int retCode = 0;
        String retMsg = null;
        int httpCode = 0;
        String httpMsg = null;
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("filedata", String.valueOf(System.currentTimeMillis()),
                            RequestBody.create(mediaType, new File(file)))
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .header("SESSION", getSession())
                    .post(requestBody)
                    .build();
            // A blocking call; an I/O failure here leaves httpCode at 0, which the catch uses to
            // report the failure without a server result.
            Response response = client.newCall(request).execute();
            httpCode = response.code();
            httpMsg = response.message();
            if (response.isSuccessful()) {
                // An OkHttp body can be read only once, so it is kept in a string and parsed twice
                // from that string.
                String responseBody = response.body().string();
                retCode = getResultCode(responseBody);
                retMsg = getResultMessage(responseBody);
                // A zero or negative code counts as a server-side failure: the body becomes the
                // exception message, and the parsed code and message go to the listener.
                if (retCode > 0)
                    rslt = responseBody;
                else
                    throw new Exception(responseBody);
            } else
                throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
            if (onConnectionListener != null) {
                // The result code and message are passed on only for status 200; any other status,
                // including another 2xx with a non-positive result, is reported with code 0 and a
                // null message.
                if (httpCode != 200) onConnectionListener.onException(e, httpCode, httpMsg, 0, null);
                else onConnectionListener.onException(e, httpCode, httpMsg, retCode, retMsg);
            }
        }
        return rslt;
    }

    /**
     * addKey, addTemp and addSession add the KEY, TEMPSESSION and SESSION headers respectively. LAN
     * is always sent.
     */
    String sendRequest(String url, String ACTION, boolean addKey, boolean addTemp, boolean addSession, String body) {
        // Follows the same result and reporting rules as uploadFile, with 30-second timeouts.
        String rslt = null;
        int retCode = 0;
        String retMsg = null;
        int httpCode = 0;
        String httpMsg = null;
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            Request.Builder requestBuilder = new Request.Builder();
            // LAN comes from the current language of the app-wide LocaleHelper.
            requestBuilder.header("LAN", LocaleHelper.getInstance(App.getInstance().getApplicationContext()).getCurrentLanguage());
            if (ACTION != null) requestBuilder.header("ACTION", ACTION);
            // A new key is generated for each request that asks for one.
            if (addKey) requestBuilder.header("KEY", APIKeyGenerator.getInstance().generate());
            if (addTemp) requestBuilder.header("TEMPSESSION", getTempSession());
            if (addSession) requestBuilder.header("SESSION", getSession());
            // With no body OkHttp sends a GET; any non-null body, even an empty string, makes the
            // request a POST.
            if (body != null) requestBuilder.post(RequestBody.create(JSON, body));
            Request request = requestBuilder
                    .url(url)
                    .build();
            Response response = client.newCall(request).execute();
            httpCode = response.code();
            httpMsg = response.message();
            if (response.isSuccessful()) {
                String responseBody = response.body().string();
                retCode = getResultCode(responseBody);
                retMsg = getResultMessage(responseBody);
                if (retCode > 0)
                    rslt = responseBody;
                else
                    throw new Exception(responseBody);
            } else
                throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
            if (onConnectionListener != null) {
                if (httpCode != 200) onConnectionListener.onException(e, httpCode, httpMsg, 0, null);
                else onConnectionListener.onException(e, httpCode, httpMsg, retCode, retMsg);
            }
        }
        return rslt;
    }

    void setOnConnectionListener(OnConnectionListener onConnectionListener) {
        // Holds a single listener: a later call replaces the earlier one, and with null failures
        // go unreported while null is still returned.
        this.onConnectionListener = onConnectionListener;
    }
}
