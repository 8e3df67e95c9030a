/*
 * Stand-in for Google Play services base (the real AAR needs the device's Play services app,
 * which these machines lack). An API a client can be built with.
 */
package com.google.android.gms.common.api;

public final class Api {
}
