/*
 * Static helpers that turn a numeric string, or a fallback string, into a Double, and scale a mile
 * value to feet.
 */
package com.valbeRen.util;

public class ConvertUtil {

    public static Double getDouble(String s, String defaultString){
        double x = 0;
        try {
            if (s != null) {
                x = Double.parseDouble(s);
            } else {
                x = Double.parseDouble(defaultString);
            }
        } catch (Exception e) {
            // not a double
            e.printStackTrace();
        }

        // A null s parses defaultString instead; any parse failure prints the trace and leaves the
        // result at 0.0.
        return x;
    }
    public static Double getFeets(Double miles){

        // Example: 2.0 miles gives 10560.0.
        return miles * 5280.0;
    }
}
