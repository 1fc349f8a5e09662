package com.zennono.hula.core.cache;

/**
 * Told whether a repository's list fetch succeeded.
 */
public interface CacheListListener {
    /**
     * Also called with true at once, with no fetch, when every key is current.
     */
    void onListUpdated(boolean success);
}
