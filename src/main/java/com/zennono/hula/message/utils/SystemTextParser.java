/*
 * Builds plain text for system notifications. parse looks up a template for the content's event in
 * SystemNotificationText and replaces the numbered tags with comma-separated user names. For event
 * 3016 it puts the hit count into the first tag. One StringBuilder is reused and returned
 * directly, so callers that keep the text copy it, as ChatTextBuilder does with toString.
 */
package com.zennono.hula.message.utils;

import android.text.TextUtils;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.cache.UserRepository;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.model.IMContent;
import com.zennono.hula.core.db.model.IMParams;
import com.zennono.hula.core.utils.StringUtils;

public class SystemTextParser {
    private StringBuilder mTextBuilder = new StringBuilder();
    private int mEvent;

    public CharSequence parse(IMContent content) {
        // The reused builder is cleared at the start of every parse, so no earlier text is
        // returned.
        mTextBuilder.delete(0, mTextBuilder.length());
        if (content != null) {
            // Extended fields must be parsed before the event, args and params are read.
            if (!content.isParsed())
                content.parseExtend();
            mEvent = content.getEvent();
            if (mEvent != 0) {
                String key = SystemNotificationText.getText(mEvent);
                if (key != null) {
                    mTextBuilder.append(key);
                    formatText(content.getArgs());
                    checkEvent(content.getIMParams());
                }
            }
        }
        return mTextBuilder;
    }

    private void formatText(int[][] args) {
        if (args == null || args.length <= 0)
            return;
        for (int i = 0, length = args.length; i < length; i++) {
            String tag = "{" + i + "}";
            int index = TextUtils.indexOf(mTextBuilder, tag);
            if (index >= 0) {
                int tagLength = tag.length();
                // Each args[i] fills only the first "{i}"; ids 3 and 4 become their two names
                // joined by ", ".
                mTextBuilder.replace(index, index + tagLength, getSpannable(args[i]));
            }
        }
    }

    private String getSpannable(int[] ids) {
        StringBuilder builder = new StringBuilder();
        for (int id : ids) {
            String name = getName(id);
            if (name != null) {
                if (builder.length() > 0)
                    builder.append(", ");
                builder.append(name);
            }
        }
        return builder.toString();
    }

    private void checkEvent(IMParams params) {
        // Runs after formatText, so if that already filled "{0}" with names, the hit count has no
        // tag left to replace.
        if (mEvent == 3016 && params != null) {
            if(!params.isParsed())
                params.parseExtend();
            int index = TextUtils.indexOf(mTextBuilder, "{0}");
            if (index >= 0) {
                int tagLength = ("{0}").length();
                mTextBuilder.replace(index, index + tagLength,String.valueOf(params.getHits()));
            }
        }
    }

    private String getName(int uid) {
        if (uid <= 0) {
            return "";
        }
        // Names come from the friend remark, then the cached nickname; there is no group alias
        // step here.
        String remark = FriendDBManager.getInstance().getRemark(AppData.getUid(), uid);
        if (!StringUtils.isEmpty(remark)) {
            return remark;
        }
        UserRepository repository = Cache.getUserRepository();
        UserObject user = repository.get(uid);
        if (user == null) {
            // A cache miss requests a refresh and returns an empty name for now.
            repository.update(uid);
            return "";
        }
        return user.getNickName();
    }
}
