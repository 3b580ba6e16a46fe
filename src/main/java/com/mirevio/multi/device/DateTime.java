/*
 * Immutable holder for a device clock reading; it is built from seven fields and turned back into
 * the seven-byte form by toBytes.
 */
package com.mirevio.multi.device;

/**
 * The device clock. Month and day of week are kept as the device counts them.
 */
public class DateTime {

    private final int year;
    private final int month;
    private final int day;
    private final int hour;
    private final int minute;
    private final int second;
    private final int dayOfWeek;

    public DateTime(int year, int month, int day, int hour, int minute, int second, int dayOfWeek) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.dayOfWeek = dayOfWeek;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    /**
     * Seven bytes: year as an offset from 2000, then month, day, hour, minute, second and day of
     * week unchanged.
     */
    public byte[] toBytes() {
        // Each field is cast to a byte, so only its low eight bits are sent. For example, year
        // 2024 gives 24, and a year outside 2000 to 2255 wraps around.
        return new byte[]{(byte) (year - 2000), (byte) month, (byte) day, (byte) hour, (byte) minute,
                (byte) second, (byte) dayOfWeek};
    }
}
