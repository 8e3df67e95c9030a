/*
 * Stand-in for Google Play services maps (the real AAR needs the device's Play services app and
 * the map renderer, which these machines lack). An icon: the drawable resource it is drawn from.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
