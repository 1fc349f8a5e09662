/*
 * Builds the one-line preview of a chat as colored, spannable text. set must be called before each
 * build: it resets the per-message flags, stores the message, chat and sender, and works out
 * whether the current user was mentioned. build then appends four parts in a fixed order: a prefix
 * for a mention, a draft or an unread count, a send-state mark, the sender's name, and a summary
 * of the content. The steps share mIndex, mColor, mDraft and mSmilies, so the order matters. For
 * example, getPrefix sets mDraft, and that makes the later steps skip their parts.
 */
package com.zennono.hula.message.utils;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.constant.ToType;
import com.zennono.hula.core.db.mgt.QuestDBManager;
import com.zennono.hula.core.db.model.Chat;
import com.zennono.hula.core.db.model.IMContent;
import com.zennono.hula.core.db.model.IMExtend;
import com.zennono.hula.core.db.model.IMExtendA;
import com.zennono.hula.core.db.model.IMExtendC;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.Quest;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.im.Draft;
import com.zennono.hula.im.IM;
import com.zennono.hula.message.R;
import com.zennono.hula.smilies.factory.SmiliesFactory;

public class ChatTextBuilder {
    private Context mContext;
    /**
     * Base text size, 12sp converted to pixels; smilies are drawn at 1.2 times this size.
     */
    private int mSize;
    private Chat mChat;
    private IMMessage mMessage;
    private SpannableStringBuilder mSpannable;
    private UserObject mUser;
    private @ColorInt
    int mColor;
    /**
     * End of the colored range, which always starts at 0; when it is 0, build adds no color span.
     */
    private int mIndex;
    private boolean mFree;
    private boolean mDraft;
    private boolean mSmilies;
    /**
     * True when the chat's latest unread message mentions the current user; worked out by findCall
     * during set.
     */
    private boolean mCalled;

    private ChatTextParser mTextParser = new ChatTextParser();
    private SystemTextParser mSystemParser = new SystemTextParser();

    public ChatTextBuilder(Context context) {
        mContext = context;
        mSize = ScreenUtils.sp2px(mContext, 12);
    }

    /**
     * mColor is not cleared here. It is read only when mIndex is above 0, and every branch that
     * raises mIndex also sets mColor.
     */
    private void reset() {
        mIndex = 0;
        mDraft = false;
        mSmilies = false;
    }

    public ChatTextBuilder set(
            SpannableStringBuilder builder,
            boolean free,
            IMMessage message,
            Chat chat,
            UserObject user) {
        reset();
        mSpannable = builder;
        mFree = free;
        mMessage = message;
        mChat = chat;
        mUser = user;
        findCall();
        return this;
    }

    private void findCall(){
        mCalled = false;
        IMExtend iExtend;
        // A mention counts only if the chat has unread messages, this message is the chat's latest
        // (same moid), and its at-list contains the current uid.
        if(mChat != null && mMessage != null
                && mChat.getUnreadCount() > 0
                && mChat.getMoId() != null
                && mMessage.getMoid() != null
                && mChat.getMoId().equals(mMessage.getMoid())
                && (iExtend = mMessage.getIMExtend()) != null) {
            int[] atList = iExtend.getAtList();
            if (atList != null) {
                for (int id : atList) {
                    if (id == AppData.getUid()) {
                        mCalled = true;
                        break;
                    }
                }
            }
        }
    }
    /**
     * Returns null when no builder was set. The chat must be non-null, because getPrefix reads its
     * id whenever there is no mention.
     */
    public CharSequence build() {
        if (mSpannable != null) {
            mSpannable.append(getPrefix());
            mSpannable.append(getState());
            mSpannable.append(getFrom());
            mSpannable.append(getContent());
            if (mIndex > 0)
                mSpannable.setSpan(new ForegroundColorSpan(mColor),0,mIndex,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Smilie conversion runs after the color span is set. Example: if 12sp is 36px, the
            // smilies are drawn at 43px.
            if (mSmilies)
                SmiliesFactory.build(mContext, mSpannable, (int) (mSize*1.2f),mSpannable);
        }
        return mSpannable;
    }

    private String getPrefix() {
        if (mCalled) {
            String text = mContext.getString(R.string.at_me_prefix);
            mColor = ContextCompat.getColor(mContext,R.color.colorMessageDarkRed);
            mIndex = text.length();
            return text;
        }
        // A saved draft replaces the whole preview: the later steps return empty text and
        // getContent shows the draft with smilies.
        if (Draft.getInstance().contains(mChat.getChatId())) {
            mDraft = true;
            String text = mContext.getString(R.string.draft_prefix);
            mColor = ContextCompat.getColor(mContext,R.color.colorMessageDarkRed);
            mIndex = text.length();
            mSmilies = true;
            return text;
        }
        // Unread-count prefix for chat type 2 in free mode; mIndex 0 leaves it uncolored.
        if (mChat.getChatType() == 2 && mFree && mChat.getUnreadCount() > 0) {
            mIndex = 0;
            return StringUtils.format(R.string.several_prefix,mChat.getUnreadCount());
        }
        return "";
    }

    private String getState() {
        if (mDraft) {
            return "";
        }
        // A state mark appears only on the current user's own messages.
        if (mMessage != null && mMessage.getFrom() == AppData.getUid()) {
            if (IM.isSendingOrUploading(mMessage.getMoid())) {
                // A message still sending gets an arrow and clears any colored range.
                mIndex = 0;
                return "← ";
            }
            // Any state other than 6 or 10 is shown with a red mark; mIndex 2 is the length of
            // that mark.
            if (mMessage.getState() != 6
                    && mMessage.getState() != 10) {
                mIndex = 2;
                mColor = ContextCompat.getColor(mContext,R.color.colorMessageErrorRed);
                return "！ ";
            }
        }
        return "";
    }

    private String getFrom() {
        if (mDraft) {
            return "";
        }
        // Sender names appear only for ToType.GROUP messages and never for the current user.
        if (mMessage != null && mMessage.getToType() == ToType.GROUP
                && mUser != null && mUser.getUid() != AppData.getUid()) {
            return Users.getName(mUser) + "：";
        }
        return "";
    }

    private CharSequence getContent() {
        if (mDraft) {
            return Draft.getInstance().get(mChat.getChatId());
        }
        String result = "";
        if (mMessage != null) {
            IMExtendC cExtend;
            // Content types not listed here give an empty summary.
            switch (mMessage.getContentType()) {
                case 9:
                case 14:
                    mSmilies = false;
                    // Tip messages are rendered by the parser as plain text, with smilies off.
                    result = mTextParser.parse(mMessage).toString();
                    break;
                case 1:
                    if (mMessage.getToType() == ToType.NOTIFICATION) {
                        result = getNotification();
                    } else {
                        mSmilies = true;
                        result = mMessage.getContent();
                    }
                    break;
                case 2:
                    result = mContext.getString(R.string.audio_prefix);
                    if (mMessage.getFrom() == AppData.getUid()) {
                        break;
                    }
                    // Colors everything built so far plus the audio label. Example: 5 existing
                    // characters and a 4-character label give mIndex 9. Only audio from others is
                    // colored, with the color depending on whether it was read.
                    mIndex = mSpannable.length() + result.length();
                    if (mMessage.isRead()) {
                        mColor = ContextCompat.getColor(mContext, R.color.colorMessageContent);
                    }else {
                        mColor = ContextCompat.getColor(mContext, R.color.colorNewAudioMessage);
                    }
                    break;
                case 3:
                    result = mContext.getString(R.string.video_prefix);
                    break;
                case 6:
                case 29:
                case 10:
                    result = mContext.getString(R.string.link_prefix);
                    break;
                case 5:
                    result = mContext.getString(R.string.image_prefix);
                    break;
                case 15:
                    result = mContext.getString(R.string.smilie_prefix);
                    break;
                case 11:
                    result = mContext.getString(R.string.name_card_prefix);
                    break;
                case 26:
                    mSmilies = true;
                    result = mMessage.getContent();
                    break;
                case 17:
                    result = mContext.getString(R.string.gift_prefix);
                    break;
                case 25:
                    cExtend = mMessage.getIMExtend(IMExtendC.class);
                    if(cExtend == null)
                        break;
                    // Call type 2 is an audio call and type 1 is a video call; any other call type
                    // leaves the summary empty.
                    if ( cExtend.getType()== 2){
                        result = mContext.getString(R.string.audio_call_prefix);
                    }else if (cExtend.getType()== 1){
                        result = mContext.getString(R.string.video_call_prefix);
                    }
                    break;
            }

        }
        return result;
    }

    /**
     * When int0 of the extend is 1, the preview shows the quest's localized description looked up
     * by int1. Otherwise the system parser formats the content. A missing extend, quest or
     * description yields "".
     */
    private String getNotification() {
        String result = "";
        IMExtendA iExtend = mMessage.getIMExtend(IMExtendA.class);
        if(iExtend != null) {
            if (iExtend.getInt0() != 1) {
                mSmilies = false;
                IMContent context = mMessage.getIMContent();
                result = mSystemParser.parse(context).toString();
            }else{
                Quest quest = QuestDBManager.getInstance().getItem(iExtend.getInt1());
                if(quest != null){
                    result = LanguageManager.optValue(LanguageManager.CONFIG_TASK,quest.getDesc(),"code");
                }
            }
        }

        return result == null ? "" : result;
    }
}
