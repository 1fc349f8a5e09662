package com.elrotec.plugable.api.game.model;

/**
 * A bundle the user subscribed to.
 */
public class MyBundleInfo {

    public BundleInfo bundleInfo;
    public int status;
    /**
     * The times are longs that are 0 until set; nothing here fixes their unit.
     */
    public long subExpireTime;
    public long subTime;
    public long unSubTime;
}
