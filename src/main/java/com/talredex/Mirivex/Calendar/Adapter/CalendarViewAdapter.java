/*
 * Builds a month grid of day buttons for a RecyclerView. The constructor pins the given date to
 * midnight, asks MonthDisplayHelper (weeks starting Sunday) for a 6×7 grid of day digits, and
 * fills cells once, flagging in-month days that have event counts. onBindViewHolder maps each
 * position to a cell and paints its event, today and selected backgrounds. A single grey highlight
 * moves between button wrappers through currentActiveButton, which both binding and taps update. A
 * tap reports the cell's date to the OnCalendarCellClicked callback, and the grid shows five or
 * six rows depending on whether the sixth row holds a day of the month.
 */
package com.talredex.Mirivex.Calendar.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.MonthDisplayHelper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Calendar.Model.DayEventCount;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class CalendarViewAdapter extends RecyclerView.Adapter<CalendarViewAdapter.RecyclerViewHolder> {

    /**
     * Six rows by seven columns in row-major order; adapter position p reads cells[p / 7][p % 7].
     */
    private CalendarCell[][] cells;
    private Calendar calendar;
    private MonthDisplayHelper helper;
    private int currentMonth;
    private Date today;
    /**
     * The requested date at midnight; on bind, the cell with the same day-of-month takes the grey
     * highlight.
     */
    private Date requiredDate;
    private int screenWidth;
    private int screenHeight;

    private OnCalendarCellClicked listener;
    /**
     * Button whose parent layout currently carries the grey highlight; it stays null until a bind
     * or a tap sets it.
     */
    private Button currentActiveButton;
    private int grayColor;

    private List<DayEventCount> dayEventCounts;
    /**
     * Cell width in pixels, one seventh of the display width.
     */
    private int imageWidth;

    public CalendarViewAdapter(Context context, Date date, List<DayEventCount> counts, OnCalendarCellClicked callback, int month) {
        calendar = Calendar.getInstance();
        cells = new CalendarCell[6][7];
        grayColor = Color.parseColor("#EBEBF0");
        currentMonth = month;
        // Read before the calendar is moved to the requested date, so it holds the current moment.
        today = calendar.getTime();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        requiredDate = calendar.getTime();
        dayEventCounts = counts;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        imageWidth = screenWidth / 7;
        // The grid follows the year and month of the requested date, and this must run before
        // initCells, which reads helper.
        helper = new MonthDisplayHelper(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), Calendar.SUNDAY);
        // initCells needs helper and dayEventCounts already set, and it leaves calendar on the
        // last in-month day it visited.
        initCells();
        listener = callback;
        currentActiveButton = null;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each item is a LinearLayout wrapping one Button, and the highlight colour is applied to
        // that wrapper rather than to the button.
        LinearLayout linearLayout = new LinearLayout(parent.getContext());
        Button button = new Button(parent.getContext());
        button.setId(R.id.button);
        linearLayout.addView(button);
        return new RecyclerViewHolder(linearLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        Button button = holder.button;
        button.setId(R.id.calendar_btn_cell);
        // For example, position 16 reads row 2, column 2.
        CalendarCell cell = cells[position / 7][position % 7];
        button.setText(String.valueOf(cell.day));
        button.setTag(cell);
        Timber.d("position: " + position + " cell: " + cell.toString());
        button.setTextColor(cell.isThisMonth ? Color.BLACK : Color.WHITE);
        // Only in-month cells carry a date, so days from adjacent months get no click listener
        // here.
        if (cell.date != null) {
            button.setOnClickListener(v -> {
                CalendarCell selected = (CalendarCell) v.getTag();
                // The previous wrapper's grey is cleared before the listener is notified and the
                // highlight moves to this button.
                if (currentActiveButton != null) {
                    ((View) currentActiveButton.getParent()).setBackgroundColor(Color.TRANSPARENT);
                }
                listener.onCalendarCellClicked(selected.date);
                currentActiveButton = button;
                ((View) button.getParent()).setBackgroundColor(grayColor);
            });
        }
        ((View) button.getParent()).setBackgroundColor(Color.TRANSPARENT);
        // Holders are recycled, so every bind resets the wrapper and button backgrounds before
        // applying the event and today styles.
        button.setBackgroundResource(R.drawable.cell_bg);
        if (cell.isEventsAvaliable) {
            button.setBackgroundResource(R.drawable.cell_bg1);
            // Matching today compares day, month and year.
            if (cell.date.getDate() == today.getDate() && cell.date.getMonth() == today.getMonth() && cell.date.getYear() == today.getYear()) {
                button.setBackgroundResource(R.drawable.current_day1);
                // Today only claims the highlight when nothing is active yet, so a selection made
                // by a tap is kept.
                if (currentActiveButton == null) {
                    ((View) button.getParent()).setBackgroundColor(grayColor);
                    currentActiveButton = button;
                }
            }
        } else if (cell.date != null && cell.date.getDate() == today.getDate() && cell.date.getMonth() == today.getMonth() && cell.date.getYear() == today.getYear()) {
            button.setBackgroundResource(R.drawable.current_day);
            if (currentActiveButton == null) {
                ((View) button.getParent()).setBackgroundColor(grayColor);
                currentActiveButton = button;
            }
        }
        // This runs last, so the requested day takes the highlight from today; comparing only the
        // day-of-month is enough because dated cells all lie in the requested month.
        if (cell.date != null) {
            if (cell.date.getDate() == requiredDate.getDate()) {
                if (currentActiveButton != null) {
                    ((View) currentActiveButton.getParent()).setBackgroundColor(Color.TRANSPARENT);
                }
                ((View) button.getParent()).setBackgroundColor(grayColor);
                currentActiveButton = button;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Row 5 starts with an in-month day only when the month spills into a sixth week. For
        // example, a 31-day month starting on Saturday puts day 30 at row 5, column 0 and returns
        // 42; otherwise 35 items show five rows.
        if (cells[5][0].isThisMonth) {
            return 42;
        } else {
            return 35;
        }
    }

    /**
     * Fills every cell from helper's digits. In-month cells also get a midnight Date in the
     * requested month and an events flag, while cells from adjacent months keep a null date.
     */
    private void initCells() {
        for (int i = 0; i < cells.length; i++) {

            int[] digitsForRows = helper.getDigitsForRow(i);

            for (int j = 0; j < digitsForRows.length; j++) {
                if (helper.isWithinCurrentMonth(i, j)) {
                    cells[i][j] = new CalendarCell(digitsForRows[j], true);
                    calendar.set(Calendar.DAY_OF_MONTH, cells[i][j].day);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    cells[i][j].date = calendar.getTime();
                    // Flags the day if any count's date has the same day-of-month; only that field
                    // is compared.
                    for (DayEventCount dayEventCount : dayEventCounts) {
                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.setTime(dayEventCount.getDate());
                        if (calendar1.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
                            cells[i][j].isEventsAvaliable = true;
                            break;
                        }
                    }
                } else {
                    cells[i][j] = new CalendarCell(digitsForRows[j]);
                }
            }
        }
    }

    /**
     * day is the digit shown, which for adjacent-month cells belongs to that other month.
     */
    private class CalendarCell {

        public int day;
        private boolean isThisMonth;
        public Date date;
        private boolean isEventsAvaliable;

        private CalendarCell(int day, boolean isThisMonth) {
            this.day = day;
            this.isThisMonth = isThisMonth;
        }

        private CalendarCell(int day) {
            this.day = day;
            this.isThisMonth = false;
        }

        @Override
        public String toString() {
            return "day: " + day + " date: " + date + " isThisMonth: " + isThisMonth + " isEnvetAvailable: " + isEventsAvaliable;

        }
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private final Button button;

        RecyclerViewHolder(View view) {
            super(view);
            button = view.findViewById(R.id.button);
            button.setPadding(0 , 0 ,0, Utils.dipConverter(button.getContext(), 2));
            button.setTypeface(Typeface.DEFAULT_BOLD);
            button.measure(screenWidth, screenHeight);
            button.setTextSize(12);
            // Row height in pixels depends on the density class, checked from densest down: 160,
            // 120, 80, 60, else 40. Width is always one seventh of the screen.
            if (ApplicationController.densityDpi > DisplayMetrics.DENSITY_XXHIGH) {
                button.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, 160));
            } else if (ApplicationController.isXXHighResolution) {
                button.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, 120));
            } else if (ApplicationController.isXHighResolution) {
                button.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, 80));
            } else if (ApplicationController.isHighResolution) {
                button.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, 60));
            } else {
                button.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, 40));
            }
        }
    }

    /**
     * Receives the midnight Date of a tapped in-month cell.
     */
    public interface OnCalendarCellClicked {
        void onCalendarCellClicked(Date selectedDate);
    }
}
