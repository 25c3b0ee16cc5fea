/*
 * Orders history items newest first by comparing their times in reverse.
 */
package net.caltano.pig.history;

import java.util.Comparator;

class HistoryComparator implements Comparator<HistoryItem> {
    @Override
    public int compare(HistoryItem o1, HistoryItem o2) {
        return Long.compare(o2.getTime(), o1.getTime());
    }
}
