package ui;

import android.database.DataSetObserver;
import android.database.Observable;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter: it counts its items, gives each an id, makes a holder for the list and binds a
 * holder to an item.
 */
public abstract class ListAdapterBase {

    public final AdapterObservable observable = new AdapterObservable();

    /**
     * Whether getItemId gives each item an id that stays with it.
     */
    public boolean hasStableIds;

    public abstract int getItemCount();

    public abstract long getItemId(int position);

    public abstract void onBindViewHolder(ItemViewHolder holder, int position);

    public abstract ItemViewHolder onCreateViewHolder(RecyclerView recyclerView);

    /**
     * The observers of the adapter's data.
     */
    public static final class AdapterObservable extends Observable<DataSetObserver> {
        public final boolean hasObservers() {
            return !mObservers.isEmpty();
        }
    }
}
