/*
 * Supplies spans for names (type 1) or verification text (type 2).
 */
package com.zennono.hula.message.utils;

public interface ChatSpanBuilder {
    Object getSpan(int type,String text,int id);
}
