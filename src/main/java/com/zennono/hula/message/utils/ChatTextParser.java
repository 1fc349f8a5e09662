/*
 * Turns a chat tip message into display text. It looks up a template for the message's event in
 * ChatTipText, then replaces the placeholders with user names and parameters. parseText handles
 * events that have their own layout; only when it declines do formatText fill the numbered tags
 * and checkEvent fill the named tags. Names may carry spans from a ChatSpanBuilder set beforehand.
 * The returned object is the parser's own builder, so the next parse changes its text.
 */
package com.zennono.hula.message.utils;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.model.IMContent;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.IMParams;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;

public class ChatTextParser {
    private ChatSpanBuilder mSpanBuilder;
    private SpannableStringBuilder mTextBuilder = new SpannableStringBuilder();
    /**
     * Event of the message being parsed; read by parseText, checkEvent and the name filter.
     */
    private int mEvent;

    /**
     * Chat of the current message, used to look up member aliases.
     */
    private String mChatId;

    public void setSpanBuilder(ChatSpanBuilder builder) {
        mSpanBuilder = builder;
    }

    public CharSequence parse(IMMessage message) {
        // The reused builder is cleared at the start of every parse, so no earlier text is
        // returned.
        mTextBuilder.delete(0, mTextBuilder.length());
        if (message != null) {
            mChatId = message.getChatId();
            IMContent context = message.getIMContent();
            if (context != null) {
                // Extended fields must be parsed before the event, args and params can be read.
                if (!context.isParsed())
                    context.parseExtend();
                mEvent = context.getEvent();
                if (mEvent != 0) {
                    String key = ChatTipText.getText(mEvent);
                    // Events with no template produce empty text.
                    if (key != null) {
                        mTextBuilder.append(key);
                        if (!parseText(context.getArgs())) {
                            formatText(context.getArgs());
                            checkEvent(context.getIMParams());
                        }
                    }
                }
            }
        }
        return mTextBuilder;
    }

    private boolean parseText(int[][] args) {
        switch (mEvent) {
            case 20411:// only the second argument list fills the text
                // Example: args {{3},{7,8}} puts the names of users 7 and 8 into "{0}", and
                // args[0] is ignored.
                if (args != null && args.length > 1) {
                    int index = TextUtils.indexOf(mTextBuilder, "{0}");
                    if (index >= 0) {
                        mTextBuilder.replace(index, index + ("{0}").length(), getSpannable(args[1]));
                    }
                }
                break;
            default:
                return false;
        }
        return true;
    }

    private void checkEvent(IMParams params) {
        switch (mEvent) {
            case 2019:
            case 2020:
                if (params != null) {
                    int index = TextUtils.indexOf(mTextBuilder, "{groupName}");
                    if (index >= 0) {
                        mTextBuilder.replace(index, index + ("{groupName}").length(), params.getName());
                    }
                }
                break;
            case 2022:
                if (params != null) {
                    int index = TextUtils.indexOf(mTextBuilder, "{validate}");
                    if (index >= 0) {
                        int textLength = ("{validate}").length();
                        // The tag becomes the verification string, spanned with type 2 and the
                        // params uid when the span builder returns a span.
                        String validateText = App.getAppResources().getString(R.string.send_friend_verification);
                        SpannableString validateSpan = new SpannableString(validateText);
                        if (mSpanBuilder != null) {
                            Object span = mSpanBuilder.getSpan(2, validateText, params.getUid());
                            if (span != null)
                                validateSpan.setSpan(span, 0, validateSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        mTextBuilder.replace(index, index + textLength, validateSpan);
                    }
                }
                break;
        }
    }

    private void formatText(int[][] args) {
        if (args == null)
            return;
        for (int i = 0, length = args.length; i < length; i++) {
            String tag = "{" + i + "}";
            // Only the first occurrence of each tag is replaced: args[i] fills "{i}", so
            // {{5},{6,7}} puts one name in "{0}" and two names in "{1}".
            int index = TextUtils.indexOf(mTextBuilder, tag);
            if (index >= 0) {
                int tagLength = tag.length();
                mTextBuilder.replace(index, index + tagLength, getSpannable(args[i]));
            }
        }
    }

    private CharSequence getSpannable(int[] ids) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int id : ids) {
            // The current user is left out of the list, except for events 2051 and 2052.
            if (id == AppData.getUid() && isFilter(mEvent))
                continue;
            String name = getName(id);
            if (name != null) {
                if (builder.length() > 0)
                    builder.append(", ");
                int index = builder.length();
                builder.append(name);
                if (mSpanBuilder != null) {
                    // Each name gets its own span covering only that name, so the ", " separators
                    // stay unspanned.
                    Object span = mSpanBuilder.getSpan(1, name, id);
                    if (span != null)
                        builder.setSpan(span, index, index + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return builder;
    }

    private String getName(int uid) {
        if (uid <= 0) {
            return "";
        }
        // Lookup order is the current user's remark for this friend, then the member alias in this
        // chat, then the cached nickname.
        String remark = FriendDBManager.getInstance().getRemark(AppData.getUid(), uid);
        if (!StringUtils.isEmpty(remark)) {
            return remark;
        }
        String alias = IMMemberDBManager.getInstance().getAlias(AppData.getUid(), mChatId, uid);
        if (!StringUtils.isEmpty(alias)) {
            return alias;
        }
        UserObject user = Cache.getUserRepository().get(uid);
        if (user == null) {
            // A cache miss asks the repository to refresh the user and returns an empty name for
            // now.
            Cache.getUserRepository().update(uid);
            return "";
        }
        return user.getNickName();
    }

    private boolean isFilter(int event) {
        switch (event) {
            case 2051:
            case 2052:
                return false;
            default:
                return true;
        }
    }
}
