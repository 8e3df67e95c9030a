/*
 * Stand-in for Google Play services base (the real AAR needs the device's Play services app,
 * which these machines lack). The result of connecting.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }
}
