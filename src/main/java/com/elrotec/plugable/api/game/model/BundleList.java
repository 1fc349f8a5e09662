package com.elrotec.plugable.api.game.model;

import java.util.List;

/**
 * A page of bundles; bundleList is null when there are none.
 */
public class BundleList<T> {

    /**
     * Public and unchecked; test bundleList for null before reading its size.
     */
    public int totalCount;
    public List<T> bundleList;
}
