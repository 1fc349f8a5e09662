/*
 * Declares an empty utility class that has no members.
 */
package com.zennono.hula.core.utils;

public class PhoneUtils {
}
