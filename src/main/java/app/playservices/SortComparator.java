/*
 * Comparator that switches on kind to order one of several object types. Kinds 0 and 1 order Scope
 * by b ascending. Kind 2 orders PrefetchTask by view presence, immediacy, priority and distance,
 * and kind 3 orders HistoryDeviceInfo by last connection date, newest first. Any other kind orders
 * LorvevelEQSettings by category id ascending. Objects of the wrong type for the kind throw
 * ClassCastException.
 */
package app.playservices;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevel.sdk.api.message.LorvevelEQSettings;
import com.google.android.gms.common.api.Scope;

import app.audio.HistoryDeviceInfo;
import app.compat.PrefetchTask;

import java.util.Comparator;

/**
 * Kind selects what is compared: 0 and 1 compare Scope by b, 2 PrefetchTask, 3 HistoryDeviceInfo,
 * and any other kind LorvevelEQSettings.
 */
public final class SortComparator implements Comparator {
    /**
     * Shared instance for kind 0, set in the static block.
     */
    public static final SortComparator INSTANCE;
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return ((Scope) obj).b.compareTo(((Scope) obj2).b);
            case 1:
                Scope scope = (Scope) obj;
                Scope scope2 = (Scope) obj2;
                return scope.b.compareTo(scope2.b);
            case 2:
                PrefetchTask first = (PrefetchTask) obj;
                PrefetchTask second = (PrefetchTask) obj2;
                RecyclerView firstView = first.recyclerView;
                // Tasks without a view go last, immediate ones first.
                if ((firstView == null) != (second.recyclerView == null)) {
                    return firstView == null ? 1 : -1;
                }
                boolean firstImmediate = first.immediate;
                if (firstImmediate != second.immediate) {
                    return !firstImmediate ? 1 : -1;
                }
                // Higher priority sorts first: with priorities 5 and 2, the result 2 - 5 = -3
                // places the first task ahead. Equal priorities fall back to the smaller distance
                // first.
                int diff = second.priority - first.priority;
                if (diff == 0) {
                    diff = first.distance - second.distance;
                }
                return diff;
            case 3:
                Long secondDate = ((HistoryDeviceInfo) obj2).getLastConnectionDate();
                Long firstDate = ((HistoryDeviceInfo) obj).getLastConnectionDate();
                // The == test compares Long references, so it short-cuts only for the same object
                // or two nulls; otherwise compareTo decides. The second date is compared to the
                // first, giving newest first.
                if (secondDate == firstDate) {
                    return 0;
                }
                return secondDate.compareTo(firstDate);
            default:
                Integer categoryId = ((LorvevelEQSettings) obj).getCategoryId();
                Integer categoryId2 = ((LorvevelEQSettings) obj2).getCategoryId();
                // As in kind 3, == only short-cuts identical Integer references; compareTo
                // otherwise gives ascending category id.
                if (categoryId == categoryId2) {
                    return 0;
                }
                return categoryId.compareTo(categoryId2);
        }
    }

    static {
        int defaultKind = 0;
        INSTANCE = new SortComparator(defaultKind);
    }
}
