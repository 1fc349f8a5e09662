/*
 * Declares an empty public class in the tools package.
 */
package com.zennono.hula.core.tools;

public class KeyValueArray {
}
