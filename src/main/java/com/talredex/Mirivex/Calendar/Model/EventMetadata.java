package com.talredex.Mirivex.Calendar.Model;

import java.util.Date;

/**
 * The METADATA block of the events feed: how many events, the span of their dates, and whether
 * their times are shown.
 */
public class EventMetadata {

    private int recordCount;
    private Date minDate;
    private Date maxDate;
    private boolean showTime = true;

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public Date getMinDate() {
        return minDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }
}
