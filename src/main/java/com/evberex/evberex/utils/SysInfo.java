/*
 * Reports device and app facts from the platform: OS version, a fixed app version code, a device
 * identifier, the current network class, the display size, and the brand and model. Each method
 * queries the system through the stored Context when it is called, and nothing is cached.
 */
package com.evberex.evberex.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

public class SysInfo {
    private Context context;

    public SysInfo(Context context) {
        this.context = context;
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public int getAppVersionCode() {
        // A fixed number, not read from the installed package, so it changes only when this line
        // changes.
        return 2021;
    }

    public String getIMEI() {
        String deviceId;

        // Reading the hardware id needs READ_PHONE_STATE. Without that permission the method
        // returns the Android ID instead, so callers get a different kind of identifier.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

            // getImei exists from API 26; older versions call getDeviceId instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                deviceId = telephonyManager.getImei();
            } else {
                deviceId = telephonyManager.getDeviceId();
            }
        } else {
            deviceId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return deviceId;
    }

    public String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // Stays null for a connected network that is neither WiFi nor mobile, such as Ethernet.
        String networkType = null;

        // A network that exists but is not connected counts as "Offline", the same as having no
        // network.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = "WiFi";
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Subtypes are grouped into generations: EDGE gives "2G", HSPA gives "3G" and LTE
                // gives "4G". Any other subtype, newer or unknown, falls through to "Mobile data".
                switch (activeNetwork.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        networkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkType = "4G";
                        break;
                    default:
                        networkType = "Mobile data";
                }
            }
        } else {
            networkType = "Offline";
        }

        return networkType;
    }

    public String getScreenSize() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getSize fills the point with the width and height in pixels available to the app, which
        // can exclude system bars, giving for example "1080x1794".
        display.getSize(size);

        return size.x + "x" + size.y;
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }
}
