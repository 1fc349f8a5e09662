package com.elrotec.plugable.api.game.callback;

/**
 * How the game plug-in answers a call: a result code and the result.
 */
public interface GamePluginCallback<T> {
    /**
     * Each call fixes T, e.g. Boolean for checkPaySuccess and PaymentState for queryPayment.
     */
    void onResult(int resultCode, T result);
}
