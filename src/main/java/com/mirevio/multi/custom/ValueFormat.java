/*
 * Formats a double with a fixed number of decimals, using the default locale's format.
 */
package com.mirevio.multi.custom;

public class ValueFormat {

    /** The value with the given number of decimals, e.g. format(1, 23.45) gives 23.5. */
    public static String format(int decimals, double value) {
        return String.format("%." + decimals + "f", value);
    }
}
