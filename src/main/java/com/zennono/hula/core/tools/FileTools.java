/*
 * Maps file suffixes to numeric type codes and checks local image and video files against size and
 * duration limits from AppConfig. getFileType matches a suffix case-insensitively against fixed
 * lists. validate dispatches on type code 1 or 2 to a checker whose ValidateResult carries either
 * code 1 or a localized reason.
 */
package com.zennono.hula.core.tools;

import android.content.Context;

import com.zennono.hula.core.AppConfig;
import com.zennono.hula.core.R;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.utils.StringUtils;

import java.io.File;

/**
 * file utils
 */

public class FileTools {

    /**
     * Entries include the leading dot, so a caller must pass ".png" rather than "png" to get a
     * match.
     */
    private static final String[] IMAGE_SUFFIX = new String[]{".png", ".jpg", ".jpeg", ".gif", ".bmp"};
    private static final String[] AUDIO_SUFFIX = new String[]{".mp3", ".amr", ".ogg", ".acc"};
    private static final String[] VIDEO_SUFFIX = new String[]{".mp4", ".3gp", ".avi", ".flv", ".wmv", ".mpeg", ".rm", ".rmvb", ".vob"};
    private static final String[] APK_SUFFIX = new String[]{".apk"};

    /**
     * get file type
     * @param suffix string suffix
     * @return int suffix code
     */
    public static int getFileType(String suffix) {
        // It returns 1 for an IMAGE_SUFFIX entry, 2 for VIDEO, 3 for AUDIO, 4 for APK, and 5 for
        // null or anything else; for example ".JPG" matches ".jpg" and gives 1, while ".txt" gives
        // 5.
        int type = 5;
        if (suffix == null) {
            return 5;
        }
        // The lists share no entries, so the order in which they are tried does not change the
        // result.
        if (containsSuffix(IMAGE_SUFFIX, suffix)) {
            type = 1;
        } else if (containsSuffix(AUDIO_SUFFIX, suffix)) {
            type = 3;
        } else if (containsSuffix(VIDEO_SUFFIX, suffix)) {
            type = 2;
        } else if (containsSuffix(APK_SUFFIX, suffix)) {
            type = 4;
        }
        return type;
    }

    /**
     * Exact match ignoring case, scanned in order; an empty array gives false.
     */
    private static boolean containsSuffix(String[] source, String target) {
        boolean result = false;
        for (String s : source) {
            if (s.equalsIgnoreCase(target)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * validate file doc
     * @param context context
     * @param path file path
     * @param type file type
     * @param params extra params
     * @return ValidateResult
     */
    public static ValidateResult validate(Context context, String path, int type, Object... params) {
        // Only types 1 and 2 are checked; any other type gets a not-supported reason and no
        // success code.
        ValidateResult result;
        switch (type) {
            case 1:
                result = validateImage(context, path);
                break;
            case 2:
                // Type 2 needs params[0] to be a Long duration; it is unboxed, so a missing or
                // null value throws instead of producing a result.
                result = validateVideo(context, path, (Long) params[0]);
                break;
            default:
                result = new ValidateResult();
                result.setReason(context.getString(R.string.not_support_file_type));
                break;
        }
        return result;
    }

    private static ValidateResult validateImage(Context context, String filePath) {
        ValidateResult result = new ValidateResult();
        File file = new File(filePath);
        if (!file.exists()) {
            result.setReason(context.getString(R.string.file_not_exist_or_error));
        } else {
            // IMAGE_LIMIT_SIZE is 10 MiB, matching the 10 shown in the message.
            if (file.length() > AppConfig.IMAGE_LIMIT_SIZE) {
                result.setReason(StringUtils.format(R.string.image_too_big, 10L));
            } else {
                // Code 1 is set only when the file exists and is within the limit; failing results
                // carry just a reason.
                result.setCode(1);
            }
        }
        return result;
    }

    private static ValidateResult validateVideo(Context context, String filePath, long duration) {
        ValidateResult result = new ValidateResult();
        File file = new File(filePath);
        if (!file.exists()) {
            result.setReason(context.getString(R.string.file_not_exist_or_error));
        } else {
            // The size is checked before the duration.
            if (file.length() > AppConfig.VIDEO_LIMIT_SIZE) {
                // The 25 shown to the user is passed as a literal, separate from VIDEO_LIMIT_SIZE.
                result.setReason(StringUtils.format(R.string.video_too_big, 25L));
            } else {
                // The caller's duration must be in the same unit as
                // AppConfig.VIDEO_LIMIT_DURATION.
                if (duration > AppConfig.VIDEO_LIMIT_DURATION) {
                    result.setReason(context.getString(R.string.video_too_long));
                } else {
                    result.setCode(1);
                }
            }
        }
        return result;
    }

    /**
     * @param mediaInfo media info
     * @return true if the media can be played
     */
    public static boolean canPlay(MediaInfo mediaInfo) {
        // A null MediaInfo is not playable; otherwise only type code 2 is.
        return mediaInfo != null && mediaInfo.getType() == 2;
    }
}
