package com.evberex.evberex;

/**
 * Wrapper class for constants in the AndroidManifest.xml. This class is used to keep those string
 * constants referenced in a single place.
 */
public final class Manifest {
    /**
     * Permissions
     */
    public static final class permission {
        /**
         * Permission to register and receive messages.
         */
        public static final String C2D_MESSAGE = "com.evberex.evberex.permission.C2D_MESSAGE";
    }
}
