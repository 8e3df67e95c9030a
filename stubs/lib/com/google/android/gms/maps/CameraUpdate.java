/*
 * Stand-in for Google Play services maps (the real AAR needs the device's Play services app and
 * the map renderer, which these machines lack). A camera move: the position it leads to from the current one.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
