package com.talredex.Mirivex.Calendar.Model;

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
}
