/*
 * String keys for passing values between screens; Navigator, for example, uses SHARE_INFO as an
 * Intent extra name. Every key string in this class is distinct, so extras put under different
 * constants in one Intent or Bundle never overwrite each other. The writing side and the reading
 * side must use the same constant.
 */
package com.zennono.hula.core.ui.nav;

public class NavConsts {

    /**
     * INDEX holds "index", the same literal that Navigator puts into its tab-switch events.
     */
    public static final String ID = "id";
    public static final String SESSION_ID = "session";
    public static final String USER_ID = "uid";
    public static final String INDEX = "index";
    public static final String CONTENT = "content";
    public static final String ROOM_OWNER = "room_owner";
    public static final String SUBCLASS = "subclass";
    public static final String FIGHTING = "fighting";
    public static final String SHOW_TITLE = "show_title";
    public static final String SHOW_MENU = "show_menu";
    public static final String SHOW_INDEX = "show_index";

    public static final String MAX_COUNT = "max_count";
    public static final String SELECTED_LIST = "selected_list";
    /**
     * Stored as "artwork", without the select prefix that the constant name carries.
     */
    public static final String SELECT_ARTWORK = "artwork";
    public static final String CLIP_STYLE = "clip_style";
    public static final String MULTI_TYPE = "multi_type";
    public static final String MEDIA_LIST = "media_list";
    public static final String MEDIA_INFO = "media_info";
    public static final String IMAGE_LIST = "image_list";
    public static final String IS_SINGLE = "is_single";
    /**
     * The stored key is "list1", so code that reads this extra by literal must use that string.
     */
    public static final String LIST0 = "list1";
    public static final String DATA = "data";
    public static final String RESULT = "result";
    public static final String KEYWORD = "keyword";
    public static final String SEARCH_TYPE = "search_type";
    public static final String SUFFIX = "suffix";
    public static final String SHOW_DOWNLOAD = "show_download";
    public static final String ACTIVITY = "activity";
    public static final String SUBJECT = "subject";
    public static final String TITLE_TEXT = "title_text";
    public static final String SHOW_OPERATION = "show_operation";
    public static final String OPERATION = "operation";
    public static final String STATE = "state";
    public static final String FAST_MODE = "fast_mode";
    public static final String LOGIN = "login";
    public static final String URL = "url";
    public static final String OLD_LEVEL = "old_level";
    public static final String IMAGE_PATH = "image_path";
    public static final String ROOM_LEVEL = "room_level";
    public static final String USER_LEVEL = "user_level";
    public static final String HIDDEN = "hidden";
    public static final String SHOW_COUNT = "show_count";
    public static final String CHAT_TYPE = "chat_type";
    public static final String CHAT_ID = "chat_id";
    public static final String SHOW_SELECTED = "show_selected";
    public static final String CODE = "code";
    /**
     * The key is "select_btn_text", which is longer than the constant name suggests.
     */
    public static final String BTN_TEXT = "select_btn_text";
    public static final String PARAMS = "params";
    public static final String BACKGROUND = "background";
    public static final String SIGNATURE = "signature";
    public static final String COMMENT_ID = "comment_id";
    public static final String BIRTHDAY = "birthday";
    public static final String SHOW_RECORD = "show_record";
    public static final String SHOW_STATUS = "show_status";
    public static final String DECODE_RESULT = "decode_result";
    public static final String AGE = "age";
    public static final String GENDER = "gender";
    public static final String NICKNAME = "nickname";
    public static final String CAMERA_FILE = "camera_file";
    public static final String CAPTCHA = "captcha";
    public static final String RESET_PASSWORD = "reset_password";
    public static final String CONFIRM = "confirm";
    public static final String BOOLEAN = "bool";
    public static final String SHOW_ANIM = "show_anim";
    /**
     * The key carries an "is_" prefix that the constant name lacks.
     */
    public static final String SHOW_PREVIEW = "is_show_preview";
    public static final String SHOW_ARTWORK = "show_artwork";
    public static final String GAME_ID = "game_id";
    public static final String SHARE_INFO = "share_info";
    public static final String GROUP_NAME = "group_name";
    public static final String GROUP_ID = "group_id";
    /**
     * GROUP_RIGHT is stored as "right", and RECT on the next line is stored as "rect_list".
     */
    public static final String GROUP_RIGHT = "right";
    public static final String RECT = "rect_list";
    /**
     * This is the same string as the literal "type" extra that Navigator puts on its share Intent.
     */
    public static final String TYPE = "type";
}
