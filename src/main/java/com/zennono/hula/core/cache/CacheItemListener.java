package com.zennono.hula.core.cache;

/**
 * Gets the item a repository fetched, or null when the fetch failed.
 */
public interface CacheItemListener<V> {
    /**
     * Called at once with the cached item when it is current. After a fetch the item may be null.
     */
    void onItemUpdated(V item);
}
