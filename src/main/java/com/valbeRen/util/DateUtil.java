/*
 * Reformats a 24-hour clock string such as "14:05" into 12-hour form with an AM/PM marker.
 */
package com.valbeRen.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String convertToCivilianTime(String actualTime){
        SimpleDateFormat parseFormatter = new SimpleDateFormat("H:mm");
        try {
            Date date = parseFormatter.parse(actualTime);
            // Example: "14:05" is read as 2:05 PM and formatted as "02:05 PM"; the marker text
            // follows the default locale.
            parseFormatter = new SimpleDateFormat("hh:mm a");
            return parseFormatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Unparseable input comes back unchanged.
        return actualTime;
    }
}
