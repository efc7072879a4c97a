/*
 * Keeps the item indices that match a flag and hands them out round-robin. filterIndices rebuilds
 * the list from 0 to count()-1 using IndexFilter. nextIndex returns the entry at a wrapping cursor
 * and advances it. notifyChanged refilters and then gives each listener a successive index.
 */
package app.wallpaper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import common.Logger;
import p5.IndexListener;
import layout.IndexFilter;

public abstract class RotatingItemSelector {
    protected final List<Integer> selected = new ArrayList<>();
    private int cursor = 0;
    protected final List<IndexListener> listeners = new CopyOnWriteArrayList<>();

    protected abstract int count();

    protected void filterIndices(Integer flag) {
        if (flag == null) return;

        selected.clear();

        int total = count();
        for (int i = 0; i < total; i++) {
            if (IndexFilter.matches(flag, i)) {
                selected.add(i);
            }
        }
    }

    protected int nextIndex() {
        int count = selected.size();

        // With nothing selected it returns the raw cursor, not an item index.
        if (count == 0) return cursor;

        // Wraps the cursor into range. E.g. cursor 5 with 3 items becomes 2, returns selected[2]
        // and leaves the cursor at 3, which wraps to 0 on the next call.
        while (cursor < 0) {
            cursor += count;
        }

        while (cursor >= count) {
            cursor -= count;
        }

        if (cursor < 0 || cursor >= count) {
            return cursor;
        }

        int suggestedIndex = cursor++;
        if (suggestedIndex < 0 || suggestedIndex >= count) {
            suggestedIndex = 0;
        }

        return selected.get(suggestedIndex);
    }

    protected void notifyChanged(Integer flag) {
        if (flag == null) return;

        filterIndices(flag);

        // An empty selection drops every listener, so none of them receives later updates.
        if (selected.size() == 0) listeners.clear();

        for (int i = 0; i < listeners.size(); i++) {
            try {
                listeners.get(i).onIndexChanged(nextIndex());
            } catch (IndexOutOfBoundsException ex) {
                Logger.log(ex);
                ex.printStackTrace();
                break;
            }
        }
    }
}
