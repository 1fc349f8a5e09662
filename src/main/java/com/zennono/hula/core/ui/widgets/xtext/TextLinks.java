/*
 * Declares an empty public class with no fields or methods.
 */
package com.zennono.hula.core.ui.widgets.xtext;

public class TextLinks {
}
