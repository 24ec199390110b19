/*
 * Holds an ordered list of items, each paired with the extra arguments given when it was appended,
 * for subclasses to read back by position.
 */
package com.galnotra.sdk.base.downloader;

import java.util.ArrayList;
import java.util.List;

public abstract class Batch<T> {
    protected final List<ItemWrapper> mItemList = new ArrayList<ItemWrapper>();

    protected void appendItem(T item, Object... args) {
        // Null items are dropped, so indexes count only the non-null appends.
        if (item != null) {
            ItemWrapper wrapper = new ItemWrapper();
            wrapper.t = item;
            wrapper.args = args;
            mItemList.add(wrapper);
        }
    }

    public final int getItemCount() {
        return mItemList.size();
    }

    public final T getItemAt(int index) {
        ItemWrapper wrapper = getWrapperAt(index);
        return wrapper != null ? wrapper.t : null;
    }

    protected Object[] getArgsAt(int index) {
        ItemWrapper wrapper = getWrapperAt(index);
        return wrapper == null ? null : wrapper.args;
    }

    protected ItemWrapper getWrapperAt(int index) {
        // Out-of-range indexes yield null instead of throwing, and getItemAt and getArgsAt pass
        // that null on.
        return (index >= 0 && index < getItemCount()) ? mItemList.get(index) : null;
    }

    protected class ItemWrapper {
        T t;
        Object[] args;
    }
}
