package com.zennono.hula.core.common;

/**
 * 游戏配置变化接口
 * */
public interface ConfigListener {
    /**
     * 配置更新成功
     * */
    void onConfigFinish();

    /**
     * 配置更新失败
     * */
    void onConfigError();
}
