/*
 * Holds one month page's title and day grid. The title is marked as an accessibility heading and
 * removed from the layout when the caller asks for no title.
 */
package com.google.android.material.datepicker;

import ui.ItemViewHolder;
import ui.ViewTagProperty;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.du.dtc.helobike.R;

public final class MonthViewHolder extends ItemViewHolder {
    public final MaterialCalendarGridView monthGrid;
    public final TextView monthTitle;

    public MonthViewHolder(LinearLayout linearLayout, boolean showTitle) {
        super(linearLayout);
        TextView textView = linearLayout.findViewById(R.id.month_title);
        this.monthTitle = textView;
        // Mark the month title as an accessibility heading.
        new ViewTagProperty(R.id.tag_accessibility_heading, 3).set(textView, Boolean.TRUE);
        this.monthGrid = linearLayout.findViewById(R.id.month_grid);
        // Pages that show a title keep the inflated visibility.
        if (showTitle) {
            return;
        }
        // GONE removes the title from layout, not only from sight, so it takes no space.
        textView.setVisibility(View.GONE);
    }
}
