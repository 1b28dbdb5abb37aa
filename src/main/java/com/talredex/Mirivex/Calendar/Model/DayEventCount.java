package com.talredex.Mirivex.Calendar.Model;

import java.util.Calendar;
import java.util.Date;

/**
 * The number of events on one day of the month feed; the date is local midnight of that day.
 */
public class DayEventCount {

    private final Date date;
    private final int count;

    public DayEventCount(Date date, int count) {
        this.date = date;
        this.count = count;
    }

    public Date getDate() {
        return date;
    }

    public int getCount() {
        return count;
    }

    /**
     * Whether this count is for the calendar day of the given date, whatever its time of day.
     */
    public boolean isOn(Date day) {
        Calendar own = Calendar.getInstance();
        own.setTime(date);
        Calendar other = Calendar.getInstance();
        other.setTime(day);
        return own.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && own.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }
}
