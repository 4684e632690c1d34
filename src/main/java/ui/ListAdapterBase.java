package ui;

import android.database.DataSetObserver;
import android.database.Observable;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter: a() counts the items, b(i) gives item i's id, c binds a holder to item i, d
 * makes a holder for the list.
 */
public abstract class ListAdapterBase {

    public final AdapterObservable observable = new AdapterObservable();

    /**
     * Whether b(i) gives each item an id that stays with it.
     */
    public boolean hasStableIds;

    public abstract int a();

    public abstract long b(int position);

    public abstract void c(ItemViewHolder holder, int position);

    public abstract ItemViewHolder d(RecyclerView recyclerView);

    /**
     * The observers of the adapter's data.
     */
    public static final class AdapterObservable extends Observable<DataSetObserver> {
        public final boolean hasObservers() {
            return !mObservers.isEmpty();
        }
    }
}
