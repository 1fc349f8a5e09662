package com.zennono.hula.core.cache;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * A cache of server items by key. The subclass stores and fetches; this class decides when to
 * fetch: check fetches an item that is missing, or that was last checked more than EXPIRE ago
 * (or never in this run), and otherwise answers from the cache. lock marks a fetch in flight.
 */
public abstract class BaseRepository<K, V> {

    /**
     * 10 * 60 * 1000 = 600000 ms, that is ten minutes, measured on elapsedRealtime.
     */
    static final long EXPIRE = 10 * 60 * 1000L;

    private final Set<K> mLocks = new HashSet<>();
    /**
     * Held in memory only, so after a restart every stored key is stale until it is checked once.
     */
    private final Map<K, Long> mCheckTimes = new HashMap<>();

    public abstract boolean exists(K key);

    public abstract V get(K key);

    public abstract void put(V item);

    public abstract void update(CacheItemListener<V> listener, K key);

    public abstract void update(CacheListListener listener, Collection<K> keys);

    public void update(K key) {
        // The cast picks the item overload; a bare null would match both update methods.
        update((CacheItemListener<V>) null, key);
    }

    public void save(List<V> items) {
        for (V item : items) {
            put(item);
        }
    }

    public void check(K key) {
        check(null, key);
    }

    /**
     * Gives the cached item at once when it is current, else fetches it.
     */
    public void check(CacheItemListener<V> listener, K key) {
        if (isCurrent(key)) {
            if (listener != null) {
                listener.onItemUpdated(get(key));
            }
        } else {
            // Stamped before the fetch, so a stored item whose fetch fails still counts as current
            // until EXPIRE passes.
            mCheckTimes.put(key, SystemClock.elapsedRealtime());
            update(listener, key);
        }
    }

    /**
     * Fetches the keys that are not current in one request; the listener hears true at once when
     * all are current.
     */
    public void checkList(CacheListListener listener, Collection<K> keys) {
        List<K> stale = new ArrayList<>();
        // The LinkedHashSet drops duplicate keys and keeps the caller's order.
        for (K key : new LinkedHashSet<>(keys)) {
            if (!isCurrent(key)) {
                stale.add(key);
            }
        }
        if (stale.isEmpty()) {
            if (listener != null) {
                listener.onListUpdated(true);
            }
            return;
        }
        // One timestamp for the whole batch, so these keys expire together.
        long now = SystemClock.elapsedRealtime();
        for (K key : stale) {
            mCheckTimes.put(key, now);
        }
        update(listener, stale);
    }

    @SafeVarargs
    public final void checkList(CacheListListener listener, K... keys) {
        checkList(listener, Arrays.asList(keys));
    }

    public <T> void checkList(CacheListListener listener, List<T> items, Function<T, K> key) {
        List<K> keys = new ArrayList<>();
        for (T item : items) {
            keys.add(key.apply(item));
        }
        checkList(listener, keys);
    }

    public <T> void checkList(List<T> items, Function<T, K> key) {
        checkList(null, items, key);
    }

    protected void lock(K key) {
        mLocks.add(key);
    }

    protected void unLock(K key) {
        mLocks.remove(key);
    }

    protected boolean isLocked(K key) {
        return mLocks.contains(key);
    }

    private boolean isCurrent(K key) {
        Long time = mCheckTimes.get(key);
        // A key must be stored as well as checked in time. elapsedRealtime keeps counting through
        // sleep and ignores wall-clock changes.
        return exists(key) && time != null && SystemClock.elapsedRealtime() - time < EXPIRE;
    }
}
