/*
 * Stand-in for Google Play services maps (the real AAR needs the device's Play services app and
 * the map renderer, which these machines lack). Called with the map once it can be used.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
