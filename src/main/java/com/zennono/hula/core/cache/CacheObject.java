package com.zennono.hula.core.cache;

/**
 * Marks the models the cache repositories keep.
 */
public interface CacheObject {
}
