/*
 * Binds voice-room data onto Android views through stateless static helpers. Each method takes the
 * target views and one raw value (a level code, role, VIP tier, JSON string or timestamp) and sets
 * image, text, color and visibility together. Most switch-based methods map a few integer codes to
 * drawables or strings and hide the view for any other code, so callers can pass unexpected values
 * without checking them first. The methods share no state and need no call order;
 * setVoiceRoomTitle reads the user cache, setVoiceRoomTag reads the tag language table, and three
 * methods read "type", "count" or "duration" from JSON strings.
 */
package com.zennono.hula.live.voiceLive.tools;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.widgets.ximage.RoundedImageView;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.TimeUtils;
import com.zennono.hula.live.R;

import org.json.JSONObject;

public class VoiceRoomViews {
    /**
     * Room levels 1 to 4 each get their own badge drawable; any other value, including 0 or a
     * negative, hides the image with GONE so it takes no layout space.
     */
    public static void setVoiceRoomLevel(ImageView iv, int levelId) {
        switch (levelId) {
            case 1:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.voice_room_level_1);
                break;
            case 2:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.voice_room_level_2);
                break;
            case 3:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.voice_room_level_3);
                break;
            case 4:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.voice_room_level_4);
                break;
            default:
                iv.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Only the first tag is shown: for tags {7, 3} the key "7" is looked up in the tag language
     * table and 3 is ignored. A null or empty array hides the view.
     */
    public static void setVoiceRoomTag(TextView tv, int[] tags) {
        if (tags == null || tags.length <= 0) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            // The int id is turned into a string because the language lookup is keyed by string.
            String intString = String.valueOf(tags[0]);
            String tagName = LanguageManager.getValue(LanguageManager.CONFIG_TAG, intString);
            tv.setText(tagName);
        }
    }

    /**
     * The code is upper-cased before loading, so "us" and "US" load the same flag; an empty code
     * hides the image instead.
     */
    public static void setVoiceRoomFlag(ImageView iv, String countryCode) {
        if (StringUtils.isEmpty(countryCode)) {
            iv.setVisibility(View.GONE);
        } else {
            ImageLoader.loadFlag(iv.getContext(), countryCode.toUpperCase(), iv);
            iv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the title is empty the room owner's cached nick name is shown. If that uid is not in
     * the cache the text is set to "" rather than left alone, so text from an earlier bind is not
     * kept.
     */
    public static void setVoiceRoomTitle(TextView tv, int uid, String title) {
        if (!StringUtils.isEmpty(title)) {
            tv.setText(title);
        } else {
            UserObject object = Cache.getUserRepository().get(uid);
            if (object != null) {
                tv.setText(object.getNickName());
            } else {
                tv.setText("");
            }
        }
    }

    /**
     * An id of 0 counts as absent and clears the text; any other id is formatted with the
     * voice_room_title_id string resource.
     */
    public static void setVoiceRoomId(TextView tv, int targetId) {
        if (targetId != 0) {
            tv.setText(StringUtils.format(R.string.voice_room_title_id, targetId));
        } else {
            tv.setText("");
        }
    }

    /**
     * The visibility of the container view is toggled, while tv inside it only gets text. On an
     * empty desc, tv keeps its old text but stays hidden with its container.
     */
    public static void setVoiceRoomDesc(View view, TextView tv, String desc) {
        if (!StringUtils.isEmpty(desc)) {
            view.setVisibility(View.VISIBLE);
            tv.setText(desc);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Converts the dp padding to pixels and then removes all four compound drawables, which undoes
     * what setVoiceRoomUserGender(TextView, ...) adds.
     */
    public static void clearVoiceRoomUserGender(TextView tv, int paddingDp) {
        int px = ScreenUtils.dipToPx(tv.getContext(), paddingDp);
        tv.setCompoundDrawablePadding(px);
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * Only sex == 1 gives the male icon; 0, 2 or any other value gives the female icon. The icon
     * goes in the end slot, which is the right side in left-to-right layouts and the left side in
     * right-to-left ones.
     */
    public static void setVoiceRoomUserGender(TextView tv, int sex, int paddingDp) {
        int resId = sex == 1 ? R.drawable.live_gender_male : R.drawable.live_gender_female;
        int px = ScreenUtils.dipToPx(tv.getContext(), paddingDp);
        tv.setCompoundDrawablePadding(px);
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, resId, 0);
    }

    /**
     * Uses the same sex mapping as the TextView version: 1 is male, every other value is female.
     */
    public static void setVoiceRoomUserGender(ImageView iv, int sex) {
        int resId = sex == 1 ? R.drawable.live_gender_male : R.drawable.live_gender_female;
        iv.setImageResource(resId);
    }

    /**
     * The name comes from Users.getName, and the text color follows the VIP tier: tiers 1 to 3 get
     * their tier color and every other tier gets white. The object must not be null, because
     * getVip() is called on it.
     */
    public static void setVoiceRoomUserVipName(TextView tv, UserObject object) {
        String name = Users.getName(object);
        tv.setText(name);
        switch (object.getVip()) {
            case 1:
                tv.setTextColor(ContextCompat.getColor(tv.getContext(), R.color.colorVip1));
                break;
            case 2:
                tv.setTextColor(ContextCompat.getColor(tv.getContext(), R.color.colorVip2));
                break;
            case 3:
                tv.setTextColor(ContextCompat.getColor(tv.getContext(), R.color.colorVip3));
                break;
            default:
                tv.setTextColor(ContextCompat.getColor(tv.getContext(), R.color.white));
                break;
        }
    }

    /**
     * VIP levels 1 to 3 show their medal; any other level hides it with GONE.
     */
    public static void setVoiceRoomUserMedal(ImageView iv, int vipLevel) {
        switch (vipLevel) {
            case 1:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.icon_vip_medal_1);
                break;
            case 2:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.icon_vip_medal_2);
                break;
            case 3:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.icon_vip_medal_3);
                break;
            default:
                iv.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * VIP levels 1 to 3 show a head ornament and a frame, and set the avatar border to the tier
     * color; gifImage is hidden in every branch. Any other level hides the frame with GONE but the
     * head ornament with INVISIBLE, so it keeps its space and the layout around the avatar does
     * not shift. The avatar border is reset to white.
     */
    public static void setVoiceRoomUserBorder(RoundedImageView avatarIv, ImageView headBorder, ImageView border, View gifImage, int vipLevel) {
        switch (vipLevel) {
            case 1:
                gifImage.setVisibility(View.GONE);
                headBorder.setVisibility(View.VISIBLE);
                border.setVisibility(View.VISIBLE);
                headBorder.setImageResource(R.drawable.voice_room_ornament_head_vip1);
                border.setImageResource(R.drawable.voice_room_ornament_border_vip1);
                avatarIv.setBorderColorId(R.color.colorVip1);
                break;
            case 2:
                gifImage.setVisibility(View.GONE);
                headBorder.setVisibility(View.VISIBLE);
                border.setVisibility(View.VISIBLE);
                headBorder.setImageResource(R.drawable.voice_room_ornament_head_vip2);
                border.setImageResource(R.drawable.voice_room_ornament_border_vip2);
                avatarIv.setBorderColorId(R.color.colorVip2);
                break;
            case 3:
                gifImage.setVisibility(View.GONE);
                headBorder.setVisibility(View.VISIBLE);
                border.setVisibility(View.VISIBLE);
                headBorder.setImageResource(R.drawable.voice_room_ornament_head_vip3);
                border.setImageResource(R.drawable.voice_room_ornament_border_vip3);
                avatarIv.setBorderColorId(R.color.colorVip3);
                break;
            default:
                gifImage.setVisibility(View.GONE);
                border.setVisibility(View.GONE);
                headBorder.setVisibility(View.INVISIBLE);
                avatarIv.setBorderColorId(R.color.white);
                break;
        }
    }

    /**
     * Vehicle levels 1 to 3 show their message drawable; any other level hides the image.
     */
    public static void setVoiceRoomUserVehicle(ImageView iv, int levelId) {
        switch (levelId) {
            case 1:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.voice_room_message_vehicle_1);
                break;
            case 2:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.voice_room_message_vehicle_2);
                break;
            case 3:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.voice_room_message_vehicle_3);
                break;
            default:
                iv.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Only positive rankings are shown: ranking 5 sets "5" and shows the container, while 0 or a
     * negative hides the container and leaves tv's text unchanged.
     */
    public static void setVoiceRoomUserRanking2(View view, TextView tv, int ranking) {
        if (ranking > 0) {
            tv.setText(String.valueOf(ranking));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Always sets the text, even for level 0, using the level_number format resource.
     */
    public static void setVoiceRoomUserLevel(TextView tv, int vipLevel) {
        tv.setText(StringUtils.format(R.string.level_number, vipLevel));
    }

    /**
     * Role codes 1, 2 and 4 map to the owner, admin and member icons; 3 and every other code hide
     * the icon.
     */
    public static void setVoiceRoomUserRole(ImageView iv, int role) {
        switch (role) {
            case 1:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.voice_room_role_owner);
                break;
            case 2:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.voice_room_role_admin);
                break;
            case 4:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.voice_room_role_member);
                break;
            default:
                iv.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Uses the same role codes as the single-icon version, and also gives the label a background
     * and a text for each role. Any other code hides both the icon and the label.
     */
    public static void setVoiceRoomUserRole(ImageView icon, TextView text, int role) {
        switch (role) {
            case 1:
                icon.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);

                icon.setImageResource(R.drawable.voice_room_role_owner);
                text.setBackgroundResource(R.drawable.voice_room_role_background1);
                text.setText(R.string.voice_room_role_owner);
                break;
            case 2:
                icon.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);

                icon.setImageResource(R.drawable.voice_room_role_admin);
                text.setBackgroundResource(R.drawable.voice_room_role_background2);
                text.setText(R.string.voice_room_role_admin);
                break;
            case 4:
                icon.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);

                icon.setImageResource(R.drawable.voice_room_role_member);
                text.setBackgroundResource(R.drawable.voice_room_role_background3);
                text.setText(R.string.voice_room_role_member);
                break;
            default:
                icon.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Levels 0, 2, 3 and 4 set the everyone, member, admin and owner texts. Any other value,
     * including 1, leaves the text and visibility as they were.
     */
    public static void setVoiceRoomMicPermission(TextView tv, int level) {
        switch (level) {
            case 0:
                tv.setText(R.string.voice_room_mic_permission_everyone);
                break;
            case 2:
                tv.setText(R.string.voice_room_mic_permission_member);
                break;
            case 3:
                tv.setText(R.string.voice_room_mic_permission_admin);
                break;
            case 4:
                tv.setText(R.string.voice_room_mic_permission_owner);
                break;
            default:
                break;
        }
    }

    /**
     * Reads "type" and "count" with optInt, which yields 0 for a missing key, so a missing type
     * falls to the default branch. For example, {"type":2,"count":50} shows the diamond icon and
     * "50" in the diamond color. The default branch uses INVISIBLE so both views keep their layout
     * space.
     */
    public static void setVoiceRoomThemePrice(ImageView iv, TextView tv, String theme) {
        JSONObject themeJson = JsonUtils.parseJsonObj(theme);
        int costType = themeJson.optInt("type");
        int costPrice = themeJson.optInt("count");
        switch (costType) {
            case 1:
                //金币
                iv.setImageResource(R.drawable.icon_item_gold);
                tv.setText(String.valueOf(costPrice));
                tv.setTextColor(ContextCompat.getColor(iv.getContext(), R.color.colorGold));
                iv.setVisibility(View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
                break;
            case 2:
                //钻石
                iv.setImageResource(R.drawable.icon_item_diamond);
                tv.setText(String.valueOf(costPrice));
                tv.setTextColor(ContextCompat.getColor(iv.getContext(), R.color.colorDiamond));
                iv.setVisibility(View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
                break;
            default:
                iv.setVisibility(View.INVISIBLE);
                tv.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * An empty string is hidden before parsing, and a null result from toJsonObj is also hidden. A
     * missing "duration" reads as 0 and is still formatted and shown.
     */
    public static void setVoiceRoomThemeDuration(TextView tv, String theme) {
        if (StringUtils.isEmpty(theme)) {
            tv.setVisibility(View.INVISIBLE);
            return;
        }
        JSONObject themeJson = JsonUtils.toJsonObj(theme);
        if (themeJson != null) {
            int duration = themeJson.optInt("duration");
            tv.setText(StringUtils.format(R.string.voice_room_theme_duration, duration));
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the same type codes as the theme price, but the currency icon is set as the start
     * compound drawable of the one TextView. The default branch clears the drawables and the text
     * but leaves the text color unchanged.
     */
    public static void setVoiceRoomGiftPrice(TextView tv, String price) {
        JSONObject priceObj = JsonUtils.parseJsonObj(price);
        int type = priceObj.optInt("type");
        int count = priceObj.optInt("count");
        switch (type) {
            case 1:
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_item_gold, 0, 0, 0);
                tv.setText(String.valueOf(count));
                tv.setTextColor(ContextCompat.getColor(tv.getContext(), R.color.colorGold));
                break;
            case 2:
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_item_diamond, 0, 0, 0);
                tv.setText(String.valueOf(count));
                tv.setTextColor(ContextCompat.getColor(tv.getContext(), R.color.colorDiamond));
                break;
            default:
                tv.setCompoundDrawablesRelative(null, null, null, null);
                tv.setText("");
                break;
        }
    }

    /**
     * A timestamp of 0 hides the view. A timestamp on today's date shows the today text without
     * computing days. Otherwise the day count from TimeUtils.getDays is used, and a count of 0 or
     * less still shows the today text. For example, a count of 3 is passed as "3" into the
     * voice_room_active_day format.
     */
    public static void setVoiceRoomUserActiveTime(TextView tv, long lastActiveTime) {
        if (lastActiveTime == 0) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            if (DateTime.isToday(lastActiveTime)) {
                tv.setText(R.string.voice_room_active_today);
            } else {
                long currentTime = System.currentTimeMillis();
                int days = TimeUtils.getDays(lastActiveTime, currentTime);
                if (days <= 0) {
                    tv.setText(R.string.voice_room_active_today);
                } else {
                    tv.setText(StringUtils.format(R.string.voice_room_active_day,
                            String.valueOf(days)));
                }
            }
        }
    }

}
