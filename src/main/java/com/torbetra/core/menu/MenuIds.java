/*
 * Holds the menu ID constants, and getIds returns a copy so callers cannot change the shared
 * array.
 */
package com.torbetra.core.menu;

public enum MenuIds {
    ;

    /** Default menu ID. */
    public static final int DEFAULT_ID = 1;

    private static final int[] ids = {DEFAULT_ID};

    /**
     * Returns a clone of all menu IDs.
     */
    public static int[] getIds() {
        return ids.clone();
    }
}
