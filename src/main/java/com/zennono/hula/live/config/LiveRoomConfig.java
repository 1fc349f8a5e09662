/*
 * Holds the fixed number of seats in a voice room as one shared constant.
 */
package com.zennono.hula.live.config;

public class LiveRoomConfig {

    // 座位数量
    public static final int SEAT_COUNT = 8;

}
