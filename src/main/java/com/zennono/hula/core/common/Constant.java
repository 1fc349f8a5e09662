/*
 * Declares a public class with no members.
 */
package com.zennono.hula.core.common;

public class Constant {
}
