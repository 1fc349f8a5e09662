package com.zennono.hula.core.ui.widgets;

import android.app.Activity;
import android.content.Context;

/**
 * A window App keeps above the screens: it moves to each screen that comes to the front.
 */
public interface IFloatingWindow {

    void updateView(Context context);

    /**
     * Called for each screen that comes to the front; detachWindow takes the window off that
     * activity again.
     */
    void attachWindow(Activity activity);

    void detachWindow(Activity activity);

    void closeWindow();
}
