package com.mirevio.multi.base;

/**
 * Times of day and durations that the device keeps as minutes.
 */
public class TimeUtils {

    public static int toMinutesOfDay(int hours, int minutes) {
        return hours * 60 + minutes;
    }

    public static int getHoursFromMinutes(int minutes) {
        return minutes / 60;
    }

    public static int getMinutesOfHour(int minutes) {
        return minutes % 60;
    }

    /** HH:MM, e.g. 90 gives 01:30. */
    public static String formatMinutes(int minutes) {
        return String.format("%02d:%02d", getHoursFromMinutes(minutes), getMinutesOfHour(minutes));
    }
}
