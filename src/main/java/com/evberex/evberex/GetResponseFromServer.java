/*
 * Calls the server's SOAP web service by method name with one JSON string parameter, returns the
 * reply as a string, and shows the shared connection-error dialog. Callers run getResponse off the
 * UI thread and parse its result as JSON; when parsing fails they call showConnectionError with a
 * retry. The fields are static and getResponse rewrites them on each call, so every caller shares
 * them.
 */
package com.evberex.evberex;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetResponseFromServer {

    /**
     * Shared by every call. It holds the last reply or "false".
     */
    private static String resultString;
    private static String TAG = "ResponseFromServer";

    private static String SOAP_ACTION = "http://app.example/srv.php/getProfileInfo";
    private static String METHOD_NAME = "getProfileInfo";
    private static String NAMESPACE = "http://schemas.xmlsoap.org/wsdl/";
    private static String URL = "http://203.0.113.10/webservice/srv.php?wsdl";


    /**
     * Builds a SOAP 1.1 request for method_name with one property, "values", that holds
     * param_json, and returns the reply cast to a String. The action is the base address with the
     * method name appended directly, with no separator.
     */
    public static String getResponse(String method_name, String param_json) {
        SOAP_ACTION = "http://www.service.example/webservice/srv.php" + method_name;
        METHOD_NAME = method_name;
        // The system property evberex.soap points the address elsewhere, e.g. at a local stand-in.
        URL = System.getProperty("evberex.soap", "http://www.service.example/webservice/srv.php?wsdl");
        try {

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("values", param_json);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // With dotNet set to false, ksoap2 writes the request parameters in its non-.NET
            // style.
            soapEnvelope.dotNet = false;
            soapEnvelope.encodingStyle = "utf-8";
            soapEnvelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            resultString = (String) soapEnvelope.getResponse();
        } catch (Exception ex) {
            Log.e(TAG, "Error from server: " + ex.getMessage());
            resultString = "false";
        }
        return resultString;
    }

    /**
     * Tells the user that the server's reply could not be read. The request runs again only when
     * the user closes the message.
     */
    public static void showConnectionError(Context context, final Runnable retry) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // The retry runs on the UI thread from the click handler, and the activity's retry
                // methods start a new AsyncTask from there.
                retry.run();
            }
        });
        builder.setTitle("");
        builder.setMessage("خطا در برقراری ارتباط با سرور");
        builder.setCancelable(false);
        builder.show();
    }
}
