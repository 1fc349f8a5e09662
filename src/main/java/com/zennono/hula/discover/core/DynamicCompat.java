/*
 * Builds the display text for dynamics: the forwarded-source title, the list of people who liked a
 * post, and comment lines. User names become clickable UserSpans that report to the given
 * listener. Unicode direction marks (U+200E left-to-right, U+200F right-to-left) are placed around
 * names and separators so mixed-direction text keeps its order. Names come from getName, which
 * returns an empty string and asks the user repository to check the id when no nickname is known
 * yet.
 */
package com.zennono.hula.discover.core;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.data.LikeData;
import com.zennono.hula.core.data.LikeListData;
import com.zennono.hula.core.db.model.DyExtend;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.widgets.span.LinkSpan;
import com.zennono.hula.core.ui.widgets.span.UserSpan;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.smilies.factory.SmiliesFactory;

import java.util.List;

public class DynamicCompat {

    /**
     * Produces "@", RLM, the source owner's name, " : ", LRM as plain text with no span. The name
     * part is empty if the owner's nickname is not loaded yet.
     */
    public static CharSequence getSourceTitle(DyExtend extend) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("@");
        sb.append('\u200f');
        sb.append(getName(extend.getSourceOwner()));
        sb.append(" : ");
        sb.append('\u200e');
        return sb;
    }

    /**
     * Clears and reuses the caller's builder and returns that same object, so an earlier result
     * built with it is overwritten. Example with likes by A then B: "A" RLM " , " LRM "B" RLM.
     * Separators go only between names.
     */
    public static CharSequence getLike(Context context,
                                       SpannableStringBuilder sb, LikeListData data,
                                       LinkSpan.LinkSpanClickListener listener) {
        List<LikeData> list = data.getList();
        String name;
        sb.delete(0, sb.length());
        for (LikeData item : list) {
            name = getName(item.getUid());
            if (name == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(" , ");
                sb.append('\u200e');
            }
            sb.append(getSpan(name, item.getUid(), listener));
            sb.append('\u200f');
        }
        // The "....." tail and the show_more span, built with uid -1, are added only when at least
        // one name was written and the data is not flagged as the last page.
        if (sb.length() > 0 && !data.isLastFlag()) {
            sb.append('\u200e');
            sb.append(".....");
            sb.append('\u200f');
            sb.append(getSpan(context.getString(R.string.show_more), -1, listener));
        }
        return sb;
    }

    /**
     * Reuses and clears the caller's builder like getLike does. The line is the owner span, then "
     * reply <target span>" only when the target id is positive, then " : " and the content
     * rendered by SmiliesFactory at the given size.
     */
    public static CharSequence getComment(Context context, SpannableStringBuilder sb,
                                          CommentData data, int size,
                                          LinkSpan.LinkSpanClickListener listener) {
        sb.delete(0, sb.length());
        sb.append(getSpan(getName(data.getOwner()), data.getOwner(), listener));
        sb.append('\u200e');
        if (data.getTarget() > 0) {
            sb.append(" ");
            sb.append(context.getString(R.string.reply));
            sb.append(" ");
            sb.append('\u200f');
            sb.append(getSpan(getName(data.getTarget()), data.getTarget(), listener));
        }
        sb.append('\u200f');
        sb.append(" : ");
        sb.append('\u200e');
        sb.append(SmiliesFactory.build(context, size, data.getContent()));
        return sb;
    }

    /**
     * Variant for a new comment without an owner prefix. With a positive target the text starts
     * "reply <target>: ". Otherwise it is only the content run through SmiliesFactory.
     */
    public static CharSequence getComment(Context context, int target, String content,
                                          int size, LinkSpan.LinkSpanClickListener listener) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (target > 0) {
            sb.append('\u200e');
            sb.append(" ");
            sb.append(context.getString(R.string.reply));
            sb.append(" ");
            sb.append('\u200f');
            sb.append(getSpan(getName(target), target, listener));
            sb.append('\u200f');
            sb.append(": ");
            sb.append('\u200e');
        }
        sb.append(SmiliesFactory.build(context, size, content));
        return sb;
    }

    /**
     * A null name yields an empty, unspanned string. Otherwise the whole name is covered by one
     * UserSpan carrying the uid.
     */
    private static CharSequence getSpan(String name, int uid,
                                        LinkSpan.LinkSpanClickListener listener) {
        CharSequence out;
        if (name != null) {
            final SpannableString temp = new SpannableString(name);
            temp.setSpan(new UserSpan(1, uid, listener), 0, temp.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            out = temp;
        } else {
            out = "";
        }
        return out;
    }

    /**
     * When the nickname is empty, the repository check is triggered and "" is returned, so callers
     * show a blank name until the user data arrives. Otherwise the final form comes from
     * Users.getName with the nickname.
     */
    public static String getName(int userId) {
        String name = Users.getNickName(userId);
        if (StringUtils.isEmpty(name)) {
            Cache.getUserRepository().check(userId);
            return "";
        }
        return Users.getName(userId, name);
    }
}
