/*
 * Integer codes for the device's connection state, running from no network (0) up to 4G (6).
 */
package com.zennono.hula.core.utils.constant;

public class NetworkType {

    public static final int NO_NET = 0;// 无网络
    public static final int NET_BROKEN = 1;// 有网络,但连接不到任何网络
    public static final int ETHERNET = 2;// 以太网连接
    public static final int WIFI = 3;// wifi
    public static final int NET_2G = 4;// 2g网络
    public static final int NET_3G = 5;// 3g网络
    public static final int NET_4G = 6;// 4g网络
    /**
     * The only negative code, set apart from the 0 to 6 range.
     */
    public static final int UN_KNOW_NEY = -1;// 未知网络
}
