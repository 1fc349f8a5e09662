/*
 * One matched URL string and the start and end offsets it covers.
 */
package com.zennono.hula.core.utils.link;

public class LinkSpec {
    public String url;
    public int start;
    public int end;
}
