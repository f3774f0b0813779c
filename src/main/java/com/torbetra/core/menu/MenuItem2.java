/*
 * Enumerates the app menu items, each tied to an integer code that fromCode maps back to its
 * constant.
 */
package com.torbetra.core.menu;

/** App Menu Item Enumeration. */
public enum MenuItem2 {
    /** Choghadiya and Muhurta menu item. */
    kChoghadiyaMuhurta(0),
    /** App about menu item. */
    kAppAbout(1);

    /** Associated number code for identifying the instances. */
    public int code;

    /**
     * Constructor for initializing the enum constants.
     *
     * @param arg_code Associated number code for identifying the instances
     */
    MenuItem2(final int arg_code) {
        // The code is set once here, and each constant's value matches the case that fromCode uses
        // for it.
        code = arg_code;
    }

    /**
     * Static method to return the enum instance corresponding to the argument enum code.
     *
     * @param  arg_enum_code Enum code specifying the enum to be returned
     * @return The Menu ID enum instance associated with the argument code
     */
    public static MenuItem2 fromCode(final int arg_enum_code) {
        MenuItem2 result = null;

        // Codes are mapped by hard-coded cases, so a new constant also needs its own case here.
        // For example, fromCode(1) returns kAppAbout, and fromCode(2) or any other unlisted code
        // returns null.
        switch(arg_enum_code) {
            case 0: // kChoghadiyaMuhurta:
                result = MenuItem2.kChoghadiyaMuhurta;
                break;
            case 1: // kAppAbout:
                result = MenuItem2.kAppAbout;
                break;
            default:
                result = null;
                break;
        }

        return result;
    }
}
