/*
 * Callback reporting a long click on the item at a given position.
 */
package com.zennono.hula.core.simple;

public interface SimpleOnItemLongClickListener {

    void onItemLongClick(int position);
}
