package com.google.android.material.datepicker;

import ui.CalendarHost;
import ui.DateLimit;
import ui.DayClickHandler;
import ui.MonthDaysAdapter;

import android.view.View;
import android.widget.AdapterView;

public final class a_2 implements AdapterView.OnItemClickListener {
    public final c b;
    public final MaterialCalendarGridView a;

    public a_2(c adapter, MaterialCalendarGridView gridView) {
        this.b = adapter;
        this.a = gridView;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        MaterialCalendarGridView gridView = this.a;
        MonthDaysAdapter monthAdapter = gridView.a();
        // Ignore clicks outside the month's own day cells.
        if (i < monthAdapter.firstPosition() || i > monthAdapter.lastPosition()) {
            return;
        }
        DayClickHandler handler = this.b.d;
        long dateMillis = gridView.a().getItem(i);
        Object owner = handler.owner;
        if (dateMillis >= ((DateLimit) ((CalendarHost) owner).config.limit).millis) {
            ((CalendarHost) owner).getClass();
            ((CalendarHost) owner).selection = dateMillis;
        }
    }
}
