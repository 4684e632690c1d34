/*
 * Pages through the months from the bounds' first page, one RecyclerView item per month. An item's
 * position is its month offset from the first page. getItemId and onBindViewHolder both derive the
 * month by adding that offset to a copy of the first page's calendar, so each month always maps to
 * the same id. Binding keeps a grid's day adapter when it already shows that month and otherwise
 * installs a new day adapter and click listener. In fullscreen themes each page gets a fixed
 * height and a visible title.
 */
package com.google.android.material.datepicker;

import ui.CalendarBounds;
import ui.CalendarHelper;
import ui.CalendarMonth;
import ui.DayClickHandler;
import ui.ItemLayoutParams;
import ui.ItemViewHolder;
import ui.ListAdapterBase;
import ui.MonthDaysAdapter;
import ui.ThemeUtils;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.du.dtc.helobike.R;

import java.util.Calendar;

public final class MonthsPagerAdapter extends ListAdapterBase {
    public final CalendarBounds bounds;
    /**
     * Page height in pixels, fixed at construction. For example, a day height of 40 px and maxRows
     * of 6 give 240, or 280 in fullscreen. Only fullscreen pages are given this height.
     */
    public final int itemHeight;
    /**
     * Its owner receives the selection from every page's click listener.
     */
    public final DayClickHandler dayClickHandler;

    public MonthsPagerAdapter(ContextThemeWrapper contextThemeWrapper, CalendarBounds bounds, DayClickHandler handler) {
        CalendarMonth firstPage = bounds.firstPage;
        CalendarMonth currentPage = bounds.currentPage;
        // Bounds must be ordered first, then current, then last; any other order is rejected
        // before any field is set.
        if (firstPage.calendar.compareTo(currentPage.calendar) > 0) {
            throw new IllegalArgumentException("firstPage cannot be after currentPage");
        }
        if (currentPage.calendar.compareTo(bounds.lastPage.calendar) > 0) {
            throw new IllegalArgumentException("currentPage cannot be after lastPage");
        }
        // One day-height per grid row, plus one more in fullscreen mode.
        this.itemHeight = (ThemeUtils.resolveBoolean(contextThemeWrapper, android.R.attr.windowFullscreen) ? contextThemeWrapper.getResources().getDimensionPixelSize(R.dimen.mtrl_calendar_day_height) : 0) + (MonthDaysAdapter.maxRows * contextThemeWrapper.getResources().getDimensionPixelSize(R.dimen.mtrl_calendar_day_height));
        this.bounds = bounds;
        this.dayClickHandler = handler;
        // Follows RecyclerView's rule that stable ids may only change while no observer is
        // registered.
        if (this.observable.hasObservers()) {
            throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
        }
        // With stable ids, RecyclerView can match each page to its month through getItemId when
        // the data changes.
        this.hasStableIds = true;
    }

    @Override
    public final int getItemCount() {
        // The page count is taken from the bounds as given, not recomputed from the first and last
        // pages.
        return this.bounds.pageCount;
    }

    @Override
    public final long getItemId(int position) {
        // Copied first, so adding months never moves the first page's own calendar.
        Calendar calendar = CalendarHelper.copy(this.bounds.firstPage.calendar);
        calendar.add(Calendar.MONTH, position);
        // Example: position 2 gives the millis of the calendar two months after the first page, so
        // each month has its own id.
        return new CalendarMonth(calendar).calendar.getTimeInMillis();
    }

    @Override
    public final void onBindViewHolder(ItemViewHolder viewHolder, int position) {
        MonthViewHolder monthViewHolder = (MonthViewHolder) viewHolder;
        Calendar calendar = CalendarHelper.copy(bounds.firstPage.calendar);
        calendar.add(Calendar.MONTH, position);
        CalendarMonth month = new CalendarMonth(calendar);
        monthViewHolder.monthTitle.setText(month.displayName());
        MaterialCalendarGridView materialCalendarGridView = monthViewHolder.monthGrid.findViewById(R.id.month_grid);
        // When the grid already shows this month, it is only redrawn, and the existing adapter and
        // listener are kept.
        if (materialCalendarGridView.getAdapter() != null && month.equals(materialCalendarGridView.getAdapter().month)) {
            materialCalendarGridView.invalidate();
            return;
        }
        // A recycled page that showed another month gets a new day adapter and a listener bound to
        // this grid.
        materialCalendarGridView.setAdapter(new MonthDaysAdapter(month, bounds));
        materialCalendarGridView.setOnItemClickListener(new MonthDayClickListener(this, materialCalendarGridView));
    }

    @Override
    public final ItemViewHolder onCreateViewHolder(RecyclerView recyclerView) {
        // Inflated without attaching, because RecyclerView adds the item view itself.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.mtrl_calendar_month_labeled, recyclerView, false);
        // Fullscreen pages get the fixed itemHeight and a visible title; other pages keep the
        // layout's own size and hide the title.
        if (ThemeUtils.resolveBoolean(recyclerView.getContext(), android.R.attr.windowFullscreen)) {
            linearLayout.setLayoutParams(new ItemLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.itemHeight));
            return new MonthViewHolder(linearLayout, true);
        }
        return new MonthViewHolder(linearLayout, false);
    }
}
