/*
 * Plain holder that pairs a level id with its title string resource and theme drawable resource.
 */
package com.zennono.hula.live.voiceLive.local;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

public class RoomLevel {

    public int id;

    @StringRes
    public int name;
    @DrawableRes
    public int image;
}
