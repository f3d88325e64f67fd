/*
 * Holds a custom permission name for cloud-to-device push messages.
 */
package com.vellator.kameapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.vellator.kameapp_dev.permission.C2D_MESSAGE";
    }
}
