/*
 * No-op SecondTimerListener so callers of SecondTimer.run override only the callbacks they need.
 */
package com.zennono.hula.core.simple;

public class SimpleTimerListener implements SecondTimer.SecondTimerListener {

    @Override
    public void onTimerStart() {
    }

    @Override
    public void onTimerTick(long second) {
    }

    @Override
    public void onTimerFinish() {
    }

    @Override
    public void onTimerStop() {
    }
}
