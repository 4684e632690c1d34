package app.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

public final class StableIdArrayAdapter extends ArrayAdapter {
    public StableIdArrayAdapter(Context context, int i, int i2, Object[] objArr) {
        super(context, i, i2, objArr);
    }

    @Override
    public final long getItemId(int i) {
        // The position is used as the id, so an id stays the same only while its item keeps its
        // position.
        return i;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }
}
