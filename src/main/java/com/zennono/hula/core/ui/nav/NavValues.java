/*
 * Integer option values grouped by use: clip shapes, two fragment positions, contact-selection
 * modes, media type filters and voice room modes. Values repeat across groups, so each one is only
 * meaningful next to the key it is read with.
 */
package com.zennono.hula.core.ui.nav;

public class NavValues {

    public static final int CLIP_SQUARE_STYLE = 1;
    public static final int CLIP_CIRCLE_STYLE = 2;
    public static final int FRAGMENT_RECOMMEND = 0;
    public static final int FRAGMENT_NEARBY = 1;

    public static final int CREATE_CHAT_GROUP = 1;
    public static final int ADD_GROUP_MEMBERS = 2;
    public static final int SINGLE_TO_GROUP = 3;
    public static final int SELECT_CONTACTS = 4;

    public static final int MEDIA_TYPE_ALL = 0;
    public static final int MEDIA_TYPE_IMAGES = 1;
    public static final int MEDIA_TYPE_VIDEOS = 2;

    public static final int CREATE_VOICE_ROOM = 0;
    public static final int UPGRADE_VOICE_ROOM = 1;

}
