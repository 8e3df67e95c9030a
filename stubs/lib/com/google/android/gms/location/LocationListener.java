/*
 * Stand-in for Google Play services location (the real AAR needs the device's Play services app,
 * which these machines lack). Told of each new location.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
