/*
 * Callback reporting a click on an item with the clicked view and its position.
 */
package com.zennono.hula.core.simple;

import android.view.View;

public interface SimpleOnItemClickListener2 {

    void onItemClick(View v, int position);
}
