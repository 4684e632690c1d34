package com.google.android.material.datepicker;

import ui.CalendarBounds;
import ui.CalendarHelper;
import ui.CalendarHost;
import ui.CalendarMonth;
import ui.DayClickHandler;
import ui.ItemLayoutParams;
import ui.ItemViewHolder;
import ui.ListAdapterBase;
import ui.MonthDaysAdapter;
import ui.ThemeUtils;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.du.dtc.helobike.R;

import java.util.Calendar;

public final class c extends ListAdapterBase {
    public final CalendarBounds c;
    public final int e;
    public final DayClickHandler d;

    public c(ContextThemeWrapper contextThemeWrapper, CalendarBounds bounds, DayClickHandler handler) {
        CalendarMonth firstPage = bounds.firstPage;
        CalendarMonth currentPage = bounds.currentPage;
        if (firstPage.calendar.compareTo(currentPage.calendar) > 0) {
            throw new IllegalArgumentException("firstPage cannot be after currentPage");
        }
        if (currentPage.calendar.compareTo(bounds.lastPage.calendar) > 0) {
            throw new IllegalArgumentException("currentPage cannot be after lastPage");
        }
        int layoutMode = CalendarHost.layoutMode;
        // One day-height per grid row, plus one more in fullscreen mode.
        this.e = (ThemeUtils.resolveBoolean(contextThemeWrapper, android.R.attr.windowFullscreen) ? contextThemeWrapper.getResources().getDimensionPixelSize(R.dimen.mtrl_calendar_day_height) : 0) + (MonthDaysAdapter.maxRows * contextThemeWrapper.getResources().getDimensionPixelSize(R.dimen.mtrl_calendar_day_height));
        this.c = bounds;
        this.d = handler;
        if (this.observable.hasObservers()) {
            throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
        }
        this.hasStableIds = true;
    }

    @Override
    public final int a() {
        return this.c.pageCount;
    }

    @Override
    public final long b(int i) {
        Calendar calendar = CalendarHelper.copy(this.c.firstPage.calendar);
        calendar.add(2, i);
        return new CalendarMonth(calendar).calendar.getTimeInMillis();
    }

    @Override
    public final void c(ItemViewHolder viewHolder, int i) {
        b monthViewHolder = (b) viewHolder;
        CalendarBounds bounds = this.c;
        Calendar calendar = CalendarHelper.copy(bounds.firstPage.calendar);
        calendar.add(2, i);
        CalendarMonth month = new CalendarMonth(calendar);
        monthViewHolder.t.setText(month.displayName());
        MaterialCalendarGridView materialCalendarGridView = (MaterialCalendarGridView) monthViewHolder.u.findViewById(R.id.month_grid);
        if (materialCalendarGridView.a() != null && month.equals(materialCalendarGridView.a().month)) {
            materialCalendarGridView.invalidate();
            materialCalendarGridView.a().getClass();
            return;
        }
        materialCalendarGridView.setAdapter(new MonthDaysAdapter(month, bounds));
        materialCalendarGridView.setOnItemClickListener(new a_2(this, materialCalendarGridView));
    }

    @Override
    public final ItemViewHolder d(RecyclerView recyclerView) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.mtrl_calendar_month_labeled, recyclerView, false);
        if (ThemeUtils.resolveBoolean(recyclerView.getContext(), android.R.attr.windowFullscreen)) {
            linearLayout.setLayoutParams(new ItemLayoutParams(-1, this.e));
            return new b(linearLayout, true);
        }
        return new b(linearLayout, false);
    }
}
