/*
 * Stand-in for Google Play services maps (the real AAR needs the device's Play services app and
 * the map renderer, which these machines lack). An icon: the drawable resource or the bitmap it is drawn from.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;
    private final android.graphics.Bitmap bitmap;

    BitmapDescriptor(int resourceId, android.graphics.Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    public int getResourceId() {
        return resourceId;
    }
}
