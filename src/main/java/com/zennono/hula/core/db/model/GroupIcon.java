/*
 * Declares GroupIcon as a class with no members.
 */
package com.zennono.hula.core.db.model;

public class GroupIcon {
}
