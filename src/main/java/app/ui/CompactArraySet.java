package app.ui;

import java.util.LinkedHashSet;

/**
 * A set that keeps its entries in the order they were added.
 */
public final class CompactArraySet extends LinkedHashSet<Object> {
    public CompactArraySet(int capacity) {
        super(capacity);
    }
}
