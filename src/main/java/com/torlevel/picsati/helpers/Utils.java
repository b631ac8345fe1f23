package com.torlevel.picsati.helpers;

public class Utils {

    /**
     * Flags are stored as "1" and "0".
     */
    public static boolean parseBoolean(String value) {
        return value.equals("1");
    }

    /**
     * Gson reads every JSON number as a double, so "1.0" has to parse as 1.
     */
    public static int parseInt(String value) {
        return (int) Double.parseDouble(value.trim());
    }
}
