/*
 * Runs queued LoopObjects strictly one after another, each starting only after the previous
 * reports back.
 */
package com.zennono.hula.core.looper;

/**
 * 消息顺序发送机制接口
 *
 */
public interface Looper {

    void put(LoopObject object);

    void start();

    void stop(String msg);

    void loop(LoopObject object);

    void clear() ;
}
