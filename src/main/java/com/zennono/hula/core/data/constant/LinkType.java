/*
 * Declares no constants or methods, so it supplies no values.
 */
package com.zennono.hula.core.data.constant;

public class LinkType {

}
