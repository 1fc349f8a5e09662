package com.elrotec.plugable.api.game.model;

import java.util.List;

/**
 * The user's bundles; bundleList is null when there are none.
 */
public class MyBundleList<T> {

    /**
     * Unlike BundleList there is no totalCount; bundleList may be null.
     */
    public List<T> bundleList;
}
