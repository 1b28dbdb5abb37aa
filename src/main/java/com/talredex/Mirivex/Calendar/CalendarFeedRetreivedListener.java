package com.talredex.Mirivex.Calendar;

import com.talredex.Mirivex.Calendar.Model.CalendarEvent;
import com.talredex.Mirivex.Calendar.Model.Category;
import com.talredex.Mirivex.Calendar.Model.EventMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Hears the events of one day.
 */
public interface CalendarFeedRetreivedListener {

    /**
     * @param categories the feed's categories, null when it lists none
     */
    void onDataRetreived(EventMetadata metadata, List<CalendarEvent> events, ArrayList<Category> categories);

    void onError(String message);

    void onFeedEmpty();
}
