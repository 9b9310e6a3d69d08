/*
 * Holds the app's custom permission names as string constants in a nested class, so code can refer
 * to them by field rather than by literal.
 */
package com.valtero.texasholdem;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.valtero.texasholdem.permission.C2D_MESSAGE";
        public static final String KILL_ACTIVITIES="com.valtero.texasholdem.permission.KILL_ACTIVITIES";
        public static final String WRITE_SCHEDULE="com.valtero.android.permission.WRITE_SCHEDULE";
    }
}
