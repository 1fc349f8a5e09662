/*
 * Checks whether a name is in the games/images asset listing, which is read once on first call and
 * kept in a static list.
 */
package com.zennono.hula.lobby;

import com.zennono.hula.core.App;
import com.zennono.hula.core.utils.AssetsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameConfig {
    private static List<String> mList;

    public static boolean containsImage(String name) {
        // If the listing comes back null, the list stays empty and is never read again.
        if (mList == null) {
            mList = new ArrayList<>();
            loadImages();
        }

        return name != null && mList.contains(name);
    }

    private static void loadImages() {
        String[] array = AssetsUtils.getArray(App.getContext(), "games/images");
        if (array != null) {
            mList.addAll(Arrays.asList(array));
        }
    }
}
