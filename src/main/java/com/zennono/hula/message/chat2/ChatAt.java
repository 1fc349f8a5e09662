package com.zennono.hula.message.chat2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.EditText;

import com.zennono.hula.message.utils.ChatAtSpan;

/**
 * The @ reminder of a group chat's input: typing '@' opens the member list, the chosen member is
 * put in as one "@name " span holding the uid, and sending collects those uids.
 */
public class ChatAt {

    /**
     * True when the one character just typed (at start) is '@'.
     */
    public static boolean check(int start, String text) {
        // Only an insert that is exactly "@" counts, so pasted text that merely contains '@' does
        // not open the list. The start index is not read.
        return "@".equals(text);
    }

    /**
     * The input's text with "@name " in place of the '@' just before the cursor (or at the cursor
     * when there is none), drawn as one span that keeps the uid.
     */
    public static CharSequence at(EditText input, String name, int uid) {
        SpannableStringBuilder builder = new SpannableStringBuilder(input.getText());
        // The cursor is clamped to 0..length, so a selection start of -1 (no cursor) inserts at
        // the front instead of throwing.
        int end = Math.max(0, Math.min(input.getSelectionStart(), builder.length()));
        // A typed '@' just before the cursor is replaced, not doubled: "hi @" with the cursor at 4
        // gives start 3 and the text "hi @Ann ".
        int start = end > 0 && builder.charAt(end - 1) == '@' ? end - 1 : end;
        String at = "@" + name + " ";
        builder.replace(start, end, at);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(input.getTextSize());
        paint.setColor(input.getCurrentTextColor());
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // A zero width or height would make createBitmap throw, so both are kept at least 1.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(at)));
        int height = Math.max(1, metrics.bottom - metrics.top);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The top metric is negative, so -top puts the baseline low enough for ascenders: a top of
        // -30 draws on y 30.
        new Canvas(bitmap).drawText(at, 0, -metrics.top, paint);

        // Exclusive at both ends, so text typed against the reminder stays outside the span and
        // carries no uid.
        builder.setSpan(new ChatAtSpan(input.getContext(), bitmap, uid), start, start + at.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * The uids of the reminders still in the text, in the order they appear.
     */
    public static int[] filter(Editable text) {
        // Empty text gives an empty array.
        ChatAtSpan[] spans = text.getSpans(0, text.length(), ChatAtSpan.class);
        int[] uids = new int[spans.length];
        for (int i = 0; i < spans.length; i++) {
            uids[i] = spans[i].getUid();
        }
        return uids;
    }
}
