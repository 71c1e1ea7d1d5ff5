/*
 * Holds the app's custom permission name as a string constant.
 */
package com.tortedex.beqbe;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.tortedex.beqbe.permission.C2D_MESSAGE";

    }
}
