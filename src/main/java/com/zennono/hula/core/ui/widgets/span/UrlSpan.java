/*
 * A LinkSpan carrying a URL string for its click listener; the package-private constructor leaves
 * the type as OTHER.
 */
package com.zennono.hula.core.ui.widgets.span;

public class UrlSpan extends LinkSpan {
    private String mUrl;

    UrlSpan(String url, LinkSpanClickListener listener) {
        super(listener);
        mUrl = url;
    }

    public UrlSpan(int linkType, String url, LinkSpanClickListener listener) {
        super(linkType, listener);
        mUrl = url;
    }


    public String getUrl() {
        return mUrl;
    }
}
