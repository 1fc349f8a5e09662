/*
 * Callback for a view action carrying an action code, item position, source view and any extra
 * values.
 */
package com.zennono.hula.core.simple;

import android.view.View;

public interface SimpleViewListener {

    void onAction(int action, int position, View view, Object... objects);
}
