/*
 * Declares a single callback that receives an integer authentication type.
 */
package com.zennono.hula.app;

public interface EntryListener {
    void onOtherRegister(int authType);
}
