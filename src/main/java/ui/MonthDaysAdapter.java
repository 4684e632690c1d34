package ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;

/**
 * The day grid of one month: maxRows weeks of seven cells, the month's days starting in the
 * column of its first weekday; the other cells stay empty.
 */
public final class MonthDaysAdapter extends BaseAdapter {

    public static final int maxRows = 6;

    public static final int DAYS_IN_WEEK = 7;

    public final CalendarMonth month;

    public final CalendarBounds bounds;

    public MonthDaysAdapter(CalendarMonth month, CalendarBounds bounds) {
        this.month = month;
        this.bounds = bounds;
    }

    /**
     * Cell of the month's first day: how far it is from the start of the week.
     */
    public final int firstPosition() {
        Calendar calendar = month.calendar;
        return (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + DAYS_IN_WEEK) % DAYS_IN_WEEK;
    }

    /**
     * Cell of the month's last day.
     */
    public final int lastPosition() {
        return firstPosition() + month.calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;
    }

    @Override
    public final int getCount() {
        return maxRows * DAYS_IN_WEEK;
    }

    /**
     * The day's millis (its midnight), or null for a cell outside the month.
     */
    @Override
    public final Long getItem(int position) {
        if (position < firstPosition() || position > lastPosition()) {
            return null;
        }
        Calendar day = CalendarHelper.copy(month.calendar);
        day.set(Calendar.DAY_OF_MONTH, position - firstPosition() + 1);
        return day.getTimeInMillis();
    }

    /**
     * The week (row) of the cell.
     */
    @Override
    public final long getItemId(int position) {
        return position / DAYS_IN_WEEK;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        cell.setText(getItem(position) == null ? "" : String.valueOf(position - firstPosition() + 1));
        return cell;
    }
}
