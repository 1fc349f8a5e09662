/*
 * Callback contract for grid taps, delivering the tapped item together with the page that holds
 * it, separately for short and long clicks.
 */
package com.zennono.hula.smilies.listener;

import com.zennono.hula.smilies.data.SmiliesItem;
import com.zennono.hula.smilies.data.SmiliesPage;

public interface GridItemListener {

    /**
     * item click callback
     */
    void onItemClick(SmiliesPage page, SmiliesItem item);

    /**
     * item long click callback
     */
    void onItemLongClick(SmiliesPage page, SmiliesItem item);
}
