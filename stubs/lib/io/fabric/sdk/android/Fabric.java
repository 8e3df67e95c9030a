/*
 * Stand-in for Fabric, the host of the Crashlytics crash reporter (not served here). It starts no
 * reporting; it keeps the kits it was given.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static List<Object> kits;

    public static void with(Context context, Object... kits) {
        Fabric.kits = Arrays.asList(kits);
    }
}
