/*
 * Loads a game image. It first tries a bundled asset named from a flag, the requested size and the
 * UI language. If GameConfig does not list that asset, it falls back to a remote game cover.
 */
package com.zennono.hula.lobby.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.widgets.ximage.HImageView;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.lobby.GameConfig;

public class GameImageView extends HImageView {
    public GameImageView(Context context) {
        super(context);
    }

    public GameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void load(String flag, int width, int height, String url) {
        // For example, flag "ludo" at 320 by 180 in Arabic gives "ludo_320_180_ar.png". In any
        // other language it gives "ludo_320_180_en.png". The name is looked up under
        // "games/images/".
        String assetUrl = flag + "_" + width + "_" + height + "_" + getLanguage() + ".png";
        if (GameConfig.containsImage(assetUrl)) {
            ImageLoader.loadAssets(getContext(), "games/images/" + assetUrl, this);
        } else {
            // The fallback ignores width and height and always requests the "_720x720" cover
            // suffix.
            ImageLoader.loadGameCover(getContext(), url, "_720x720", this);
        }
    }

    private String getLanguage() {
        String language = Language.getLanguage();
        // Every language other than "ar" maps to "en", so asset names come in only two language
        // variants.
        if (!StringUtils.equals(language, "ar")) {
            language = "en";
        }
        return language;
    }
}
