/*
 * Handles a tap on a day cell of one month grid. A tap outside the month's own day positions is
 * ignored, and a day at or after the host's date limit becomes the host's selection.
 */
package com.google.android.material.datepicker;

import ui.CalendarHost;
import ui.DateLimit;
import ui.DayClickHandler;
import ui.MonthDaysAdapter;

import android.view.View;
import android.widget.AdapterView;

public final class MonthDayClickListener implements AdapterView.OnItemClickListener {
    public final MonthsPagerAdapter adapter;
    public final MaterialCalendarGridView gridView;

    public MonthDayClickListener(MonthsPagerAdapter adapter, MaterialCalendarGridView gridView) {
        this.adapter = adapter;
        this.gridView = gridView;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        MonthDaysAdapter monthAdapter = gridView.getAdapter();
        // Ignore clicks outside the month's own day cells.
        if (position < monthAdapter.firstPosition() || position > monthAdapter.lastPosition()) {
            return;
        }
        DayClickHandler handler = this.adapter.dayClickHandler;
        // The cell's date as a millisecond value, compared directly with the limit below.
        long dateMillis = gridView.getAdapter().getItem(position);
        Object owner = handler.owner;
        // A day before the limit is ignored, and one equal to it is still selected; the owner is
        // cast to CalendarHost, so an owner of another type throws ClassCastException.
        if (dateMillis >= ((DateLimit) ((CalendarHost) owner).config.limit).millis) {
            ((CalendarHost) owner).selection = dateMillis;
        }
    }
}
