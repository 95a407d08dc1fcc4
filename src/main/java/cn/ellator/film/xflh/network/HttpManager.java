/*
 * Process-wide registry of in-flight xUtils requests grouped by a caller-chosen key. Callers
 * register each Cancelable with add, then cancel one key's group, several keys, or all groups. A
 * non-empty group that has been cancelled is removed from the map.
 */
package cn.ellator.film.xflh.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

public class HttpManager {

    private static HttpManager mInstance;

    /**
     * Each key maps to the requests registered under it. The list is created on the first add for
     * that key.
     */
    private HashMap<Object, List<Callback.Cancelable>> cancelableMap = new HashMap<>();

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static HttpManager getInstance() {
        if (mInstance == null) {
            synchronized (HttpManager.class) {
                if (mInstance == null) {
                    mInstance = new HttpManager();
                }
            }
        }
        return mInstance;
    }

    private HttpManager() {
    }

    public void add(Object key, Callback.Cancelable cancelable) {
        // A request added with a null key is never stored, so it can't be cancelled through this
        // class.
        if (key == null) {
            return;
        }
        List<Callback.Cancelable> cancelables = cancelableMap.get(key);
        if (cancelables == null) {
            List<Callback.Cancelable> value = new ArrayList<>();
            value.add(cancelable);
            cancelableMap.put(key, value);
        } else {
            // The same Cancelable added twice appears twice. Cancelling skips entries that already
            // report isCancelled.
            cancelables.add(cancelable);
        }
    }

    public void cancel(Object key) {
        if (key == null || cancelableMap.isEmpty() || cancelableMap.get(key) == null) {
            return;
        }
        // A key whose list is empty stays in the map. Only non-empty groups are cancelled and
        // removed.
        if (!cancelableMap.get(key).isEmpty()) {
            for (Callback.Cancelable cancelable : cancelableMap.get(key)) {
                if (!cancelable.isCancelled()) {
                    cancelable.cancel();
                }
            }
            cancelableMap.remove(key);
        }
    }

    /**
     * A call with one argument binds to cancel(Object); this overload handles arrays and several
     * keys by delegating per key.
     */
    public void cancel(Object... keys) {
        if (keys == null) {
            return;
        }
        for (Object key : keys) {
            cancel(key);
        }
    }

    public void cancelAll() {
        if (cancelableMap != null && !cancelableMap.isEmpty()) {
            Iterator<Map.Entry<Object, List<Callback.Cancelable>>> iterator = cancelableMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Object key = iterator.next().getKey();
                if (key == null || cancelableMap.get(key) == null) {
                    continue;
                }
                if (!cancelableMap.get(key).isEmpty()) {
                    for (Callback.Cancelable cancelable : cancelableMap.get(key)) {
                        if (!cancelable.isCancelled()) {
                            cancelable.cancel();
                        }
                    }
                }
                // Removing through the iterator drops each entry while iterating without a
                // ConcurrentModificationException.
                iterator.remove();
            }
        }
    }
}
