/*
 * Finds web URLs in a Spannable with Patterns.AUTOLINK_WEB_URL and records each match as a
 * LinkSpec. It then drops matches that overlap an enclosing or longer one, and attaches a UrlSpan
 * carrying the click listener to each match that remains. addLinks runs gather, prune and apply in
 * that order, so applyLink only sees the matches that pruneOverlaps keeps. getUrl separately
 * normalises a URL's scheme prefix.
 */
package com.zennono.hula.core.utils.link;

import android.text.Spannable;
import android.text.Spanned;

import com.zennono.hula.core.ui.widgets.span.LinkSpan;
import com.zennono.hula.core.ui.widgets.span.UrlSpan;
import com.zennono.hula.core.utils.Patterns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 为文本中的网址设置可点击的链接
 */
public class Links {

    public static void addLinks(Spannable spannable, LinkSpan.LinkSpanClickListener linkSpanClickListener) {
        ArrayList<LinkSpec> linkSpecs = new ArrayList<>();

        gatherLinks(linkSpecs, spannable, Patterns.AUTOLINK_WEB_URL);
        pruneOverlaps(linkSpecs);

        if (linkSpecs.size() > 0) {
            for (LinkSpec linkSpec : linkSpecs) {
                applyLink(linkSpec.url, linkSpec.start, linkSpec.end,
                        spannable, linkSpanClickListener);
            }
        }
    }

    private static void gatherLinks(ArrayList<LinkSpec> links,
                                    Spannable s, Pattern pattern) {
        // Each find resumes after the previous match, so matches are added in ascending start
        // order.
        Matcher m = pattern.matcher(s);

        while (m.find()) {
            int start = m.start();
            int end = m.end();

            LinkSpec spec = new LinkSpec();
            String url = m.group(0);
            spec.url = url;
            spec.start = start;
            spec.end = end;

            links.add(spec);
        }
    }

    private static void applyLink(String url, int start, int end, Spannable text,
                                  LinkSpan.LinkSpanClickListener linkSpanClickListener) {
        UrlSpan span = new UrlSpan(3, url, linkSpanClickListener);
        // With exclusive boundaries, text inserted right at start or end is not pulled into the
        // link.
        text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Prunes overlapping Spans based on their length. URL Spans such as "www.google.com" in
     * "Visit http://www.google.com/" will overlap against a Span such as "http://www.google.com/"
     * so pick the longest.
     */
    private static void pruneOverlaps(ArrayList<LinkSpec> links) {
        // Sorts by start, and on equal starts puts the larger end first, so an enclosing match
        // sits directly before what it contains.
        Collections.sort(links, (a, b) -> {
            if (a.start != b.start) return Integer.compare(a.start, b.start);
            return Integer.compare(b.end, a.end);
        });

        int len = links.size();
        int i = 0;

        // A removal shrinks len and skips i++, so the surviving entry is compared with its new
        // neighbour.
        while (i < len - 1) {
            LinkSpec a = links.get(i);
            LinkSpec b = links.get(i + 1);
            int remove = -1;

            if ((a.start <= b.start) && (a.end > b.start)) {
                if (b.end <= a.end) {
                    remove = i + 1;
                } else if ((a.end - a.start) > (b.end - b.start)) {
                    remove = i + 1;
                } else if ((a.end - a.start) < (b.end - b.start)) {
                    // Example: [0,10) and [5,20) have lengths 10 and 15, so the first is removed.
                    // Equal lengths leave both in place.
                    remove = i;
                }

                if (remove != -1) {
                    links.remove(remove);
                    len--;
                    continue;
                }
            }

            i++;
        }
    }

    public static String getUrl(String url) {
        String schemes[] = {"http://", "https://", "rtsp://"};
        boolean hasValidScheme = false;

        for (String scheme : schemes) {
            if (url.regionMatches(true, 0, scheme, 0, scheme.length())) {
                hasValidScheme = true;
                if (!url.regionMatches(false, 0, scheme, 0, scheme.length())) {
                    url = scheme + url.substring(scheme.length());
                }
                break;
            }
        }

        if (!hasValidScheme) {
            url = schemes[0] + url;
        }
        return url;
    }
}
