/*
 * Callback reporting a click on the item at a given position.
 */
package com.zennono.hula.core.simple;

public interface SimpleOnItemClickListener {

    void onItemClick(int position);
}
