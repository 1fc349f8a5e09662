/*
 * Shows an animated smiley by turning its name into a GIF path and handing that path to
 * ImageLoader.
 */
package com.zennono.hula.message.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.zennono.hula.core.tools.ImageLoader;

public class ChatSmilieView extends AppCompatImageView {

    public ChatSmilieView(Context context) {
        super(context);
    }

    public ChatSmilieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatSmilieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadGif(String smilie) {
        // The name becomes a relative path under smilies/, so "smile" loads "smilies/smile.gif";
        // how that path is resolved is up to ImageLoader.loadGif.
        String path = "smilies/" + smilie + ".gif";
        ImageLoader.loadGif(getContext(), path, this);
    }
}
