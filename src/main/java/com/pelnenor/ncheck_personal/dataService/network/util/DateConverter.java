/*
 * Converts between Date or epoch milliseconds and a year-month-dayThour:minute:second text, both
 * in the default time zone.
 */
package com.pelnenor.ncheck_personal.dataService.network.util;

import java.util.Calendar;
import java.util.Date;

public class DateConverter {
    public static Date getDate (String dateTimeISO){
        Calendar calendar = Calendar.getInstance();
        // Parts fill YEAR to MILLISECOND in order and fields without a part keep the current time,
        // so a year-month-day text keeps the current time of day; more than seven parts overrun
        // index, and a part such as fractional seconds makes parseInt throw.
        String [] splitArray = dateTimeISO.split("-|T|:");
        Integer [] index = new Integer [] {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
                Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};
        for (int j = 0; j < splitArray.length; j++) {
            if (index[j]== Calendar.MONTH) {
                // Calendar months start at zero.
                calendar.set(index[j], Integer.parseInt(splitArray[j]) -1);
            } else {
                calendar.set(index[j], Integer.parseInt(splitArray[j]));
            }
        }
        return calendar.getTime();
    }

    public static String getDate (long dateInMills) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateInMills);
        // Seconds are the last field, so milliseconds are dropped; the month gets its 1 added
        // back.
        return String.format("%04d-%02d-%02dT%02d:%02d:%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
    }
}
