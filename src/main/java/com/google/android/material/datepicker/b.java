package com.google.android.material.datepicker;

import ui.ItemViewHolder;
import app.ui.ViewRegistry;
import ui.ViewTagProperty;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.du.dtc.helobike.R;

import java.util.WeakHashMap;

public final class b extends ItemViewHolder {
    public final MaterialCalendarGridView u;
    public final TextView t;

    public b(LinearLayout linearLayout, boolean showTitle) {
        super(linearLayout);
        TextView textView = (TextView) linearLayout.findViewById(R.id.month_title);
        this.t = textView;
        WeakHashMap weakHashMap = ViewRegistry.viewMap;
        // Mark the month title as an accessibility heading.
        new ViewTagProperty(R.id.tag_accessibility_heading, 3).set(textView, Boolean.TRUE);
        this.u = (MaterialCalendarGridView) linearLayout.findViewById(R.id.month_grid);
        if (showTitle) {
            return;
        }
        textView.setVisibility(8);
    }
}
