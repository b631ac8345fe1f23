package com.torlevel.picsati.helpers;

public class Utils {

    /**
     * Flags are stored as "1" and "0"; "true" is read as true as well.
     */
    public static boolean parseBoolean(String value) {
        if (value == null) {
            return false;
        }
        return value.trim().equals("1") || value.trim().equalsIgnoreCase("true");
    }

    /**
     * Gson reads every JSON number as a double, so "1.0" has to parse as 1.
     */
    public static int parseInt(String value) {
        return (int) Double.parseDouble(value.trim());
    }
}
