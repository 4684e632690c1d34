/*
 * Array adapter that uses each item's list position as its id and reports those ids as stable.
 */
package app.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

public final class StableIdArrayAdapter extends ArrayAdapter {
    public StableIdArrayAdapter(Context context, int resource, int textViewResourceId, Object[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public final long getItemId(int position) {
        // Position 3 gives id 3; the id follows the index, not the item.
        return position;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }
}
