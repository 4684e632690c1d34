package com.google.android.material.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import ui.MonthDaysAdapter;

/**
 * The day grid of a month page.
 */
public final class MaterialCalendarGridView extends GridView {
    public MaterialCalendarGridView(Context context) {
        super(context);
    }

    public MaterialCalendarGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * The grid's month adapter, null before one is set.
     */
    @Override
    public final MonthDaysAdapter getAdapter() {
        return (MonthDaysAdapter) super.getAdapter();
    }
}
