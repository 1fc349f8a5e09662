/*
 * Supplies fixed, client-side data for voice room levels 1 to 4, with no network or storage
 * access. getRoomLevelList builds the full level table, getRoomLevelTitle resolves one level's
 * title through a Context, and getRoomNextLevel steps a level up with a ceiling of 4. The three
 * methods share no state, and each list call returns a newly built list.
 */
package com.zennono.hula.live.voiceLive.local;

import android.content.Context;

import com.zennono.hula.live.R;

import java.util.ArrayList;
import java.util.List;

public class LocalRepository {

    /**
     * Returns four RoomLevel entries with ids 1 to 4 in ascending order, each paired with its
     * title string resource and theme drawable resource.
     */
    public static List<RoomLevel> getRoomLevelList() {
        List<RoomLevel> list = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            RoomLevel level = new RoomLevel();
            level.id = i;
            // The loop range and the case labels both cover exactly 1 to 4, so every entry gets
            // both resources set.
            switch (i) {
                case 1:
                    level.name = R.string.voice_room_level_title1;
                    level.image = R.drawable.voice_room_level_theme_1;
                    break;
                case 2:
                    level.name = R.string.voice_room_level_title2;
                    level.image = R.drawable.voice_room_level_theme_2;
                    break;
                case 3:
                    level.name = R.string.voice_room_level_title3;
                    level.image = R.drawable.voice_room_level_theme_3;
                    break;
                case 4:
                    level.name = R.string.voice_room_level_title4;
                    level.image = R.drawable.voice_room_level_theme_4;
                    break;
            }
            list.add(level);
        }
        return list;
    }

    /**
     * A level outside 1 to 4, for example 0 or 5, matches no case and returns the empty string.
     */
    public static String getRoomLevelTitle(Context context, int level) {
        String title = "";
        switch (level) {
            case 1:
                title = context.getString(R.string.voice_room_level_title1);
                break;
            case 2:
                title = context.getString(R.string.voice_room_level_title2);
                break;
            case 3:
                title = context.getString(R.string.voice_room_level_title3);
                break;
            case 4:
                title = context.getString(R.string.voice_room_level_title4);
                break;
        }
        return title;
    }

    /**
     * Caps the result at 4: 2 gives 3, 4 gives 4, and 9 gives 4. Values below 1 are still
     * incremented, so 0 gives 1.
     */
    public static int getRoomNextLevel(int level) {
        if (level < 4) {
            return level + 1;
        } else {
            return 4;
        }
    }
}
