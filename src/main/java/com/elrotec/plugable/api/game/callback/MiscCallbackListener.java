package com.elrotec.plugable.api.game.callback;

/**
 * Only a holder for the plug-in's listener interfaces.
 */
public class MiscCallbackListener {

    /**
     * Taken by UniPay and UniPayAsyn in place of a GamePluginCallback.
     */
    public interface OnPayProcessListener {
        /**
         * The payment process ended with this result code.
         */
        void finishPayProcess(int resultCode);
    }
}
