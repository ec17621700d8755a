package com.mirivan.android.c2dm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * This is the permission name string for C2D_MESSAGE.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.mirivan.android.c2dm.permission.C2D_MESSAGE";
    }
}
