package app.schedule.ui;

import android.content.Context;
import android.provider.Settings;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;

public class DateTimeFormats {

    /**
     * @param day Calendar.DAY_OF_WEEK
     * @return index used in schedule table
     */
    public static int dayOfWeekToIndex(int day) {
    	// Sunday-first index 0..6; any other value gives -1.
    	switch(day) {
	    	case Calendar.SUNDAY:
	    		return 0;
	    	case Calendar.MONDAY:
	    		return 1;
	    	case Calendar.TUESDAY:
	    		return 2;
	    	case Calendar.WEDNESDAY:
	    		return 3;
	    	case Calendar.THURSDAY:
	    		return 4;
	    	case Calendar.FRIDAY:
	    		return 5;
	    	case Calendar.SATURDAY:
	    		return 6;
    	}
    	return -1;
    }

    /**
     * @param cal
     * @return the date as day, short month name and year
     */
    public static String formatDate(Context c, Calendar cal) {
        return String.format(Locale.getDefault(),"%te %tb %tY",cal, cal, cal);
	}

    public static String formatDateTime(Context c, Calendar date){
    	return formatDate(c, date) + "  " + formatTime(c, date);
    }

    public static String formatTime(Context c, Calendar date) {
        return formatHourMinute(c, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE));
    }

	public static String formatMonthShort(Calendar date) {
        String month = (String) DateFormat.format("MMM", date);
        // Only the first character is upper-cased; a one-character result is returned as is.
        if(month.length()>1)
	        month = month.substring(0, 1).toUpperCase(Locale.getDefault()) + month.substring(1);
		return month;
	}

    /**
     * Takes 24-hour time and day, and finds the time in millis of the next such date and time
     * @param hourMin 24-hour time
     * @param day The day code EG: 0 for Sunday
     * @return Time in millis
     */
    public static long getTimeMillisForDay(int hourMin, int day){
        // E.g. 930 gives hour 9, minute 30.
        int[] hourMinArray = DateTimeFormats.splitHourMinuteCode(hourMin);

        Calendar time = Calendar.getInstance();
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.HOUR_OF_DAY, hourMinArray[0]);
        time.set(Calendar.MINUTE, hourMinArray[1]);
        // day must be 0..6. Today at a time already passed gives the same day next week.
        while(DateTimeFormats.dayOfWeekToIndex(time.get(Calendar.DAY_OF_WEEK)) != day)
        {
            time.add(Calendar.DAY_OF_WEEK,1);
        }
        if (time.getTimeInMillis() <= System.currentTimeMillis())
            time.add(Calendar.DAY_OF_WEEK, 7);
        time.set(Calendar.SECOND, 0);


        return time.getTimeInMillis();
    }


    public static int toHourMinuteCode(int hour, int minute) {
    	// E.g. 9:30 gives 930 and 14:05 gives 1405; splitHourMinuteCode turns 1405 back into {14,
    	// 5}.
    	return hour * 100 + minute;
    }

    public static int[] splitHourMinuteCode(int hourMinuteCode) {
    	return new int[] {
    		hourMinuteCode / 100, // hour
    		hourMinuteCode % 100 // minute
    	};
    }

    public static String formatHourMinuteCode(Context c, int hourMinuteCode) {
    	return formatHourMinute(c, hourMinuteCode / 100, hourMinuteCode % 100);
    }

    /**
     * Check based on System Date & Time setting, on no value return default true
     */
    public static boolean is24HourFormat(Context c) {
        try {
            // The setting holds 12 or 24; when it is unset, the exception is swallowed and the
            // default true is returned.
            if (Settings.System.getInt(c.getContentResolver(), android.provider.Settings.System.TIME_12_24) == 12) {
                return false;
            }
        } catch (Settings.SettingNotFoundException e1) {
        }
        return true;
    }

    /**
     * Returns a custom Time formatted according to the OS:
     * 
     * - 24-hour format: "H:MM"
     * - 12-hour format before noon: "H:MM" followed by two spaces
     * - 12-hour format after noon: "H:MM p"
     * 
     * @param c Context
     * @param hour hour
     * @param minute minute
     * @return String
     */
    public static String formatHourMinute(Context c, int hour, int minute) {
        if (is24HourFormat(c)) {
            return (minute < 10) ? (hour + ":0" + minute) : (hour + ":" + minute);
        }

        Calendar time = Calendar.getInstance(Locale.getDefault());
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        String result;
        // Calendar.HOUR reports noon and midnight as 0, so 12 is written directly; e.g. 0:15
        // gives "12:15  ", 12:30 gives "12:30 p" and 14:05 gives "2:05 p".
        if (hour % 12 != 0)
        {
            result = time.get(Calendar.HOUR) + ":";
        }
        else
        {
            result = "12:";
        }

        if (minute < 10) {
            result += "0";
        }

        result += minute;
        // The two spaces give AM strings the same length as " p", e.g. 9:30 gives "9:30  ".
        result += (time.get(Calendar.AM_PM) == Calendar.AM) ? "  " : " p" ;
	
        return result;
    }
    
}
