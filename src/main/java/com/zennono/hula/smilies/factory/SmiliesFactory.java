/*
 * Gives static access to the two smilies sets, which are kept in a SparseArray keyed by type. Page
 * and item requests go to the set that matches a page's type. build scans text with the static
 * set's pattern and replaces each match with a StickerSpan that shows the smilie scaled to the
 * text size.
 */
package com.zennono.hula.smilies.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.SparseArray;

import com.zennono.hula.core.utils.BitmapUtils;
import com.zennono.hula.smilies.data.SmiliesItem;
import com.zennono.hula.smilies.data.SmiliesPage;
import com.zennono.hula.smilies.view.StickerSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmiliesFactory {

    private static SparseArray<Smilies> mArr;

    /**
     * Both sets, and the resource and asset loading in their constructors, are created on first
     * use.
     */
    private static SparseArray<Smilies> getArray() {

        if (mArr == null) {
            mArr = new SparseArray<>();
            mArr.put(Smilies.TYPE_STATIC, new StaticSmilies());
            mArr.put(Smilies.TYPE_COMMON, new CommonSmilies());
        }
        return mArr;
    }

    public static List<SmiliesPage> getPageList(boolean onlyDefault) {

        ArrayList<SmiliesPage> list = new ArrayList<>();
        SparseArray<Smilies> array = getArray();

        if (onlyDefault) {
            // Only the static set contributes pages here, so the common set's pages are left out.
            array.get(Smilies.TYPE_STATIC).getPageList(list);
            return list;
        }

        // SparseArray keeps its keys in ascending order. Static pages (key 1) therefore always
        // come before common pages (key 2).
        int size = array.size();
        for (int i = 0; i < size; i++) {
            Smilies smilies = array.valueAt(i);
            smilies.getPageList(list);
        }
        return list;
    }

    public static List<SmiliesItem> getItemList(SmiliesPage pageInfo) {

        // The page's type picks the set, and its index picks the slice. A type with no registered
        // set makes get return null.
        return getArray().get(pageInfo.getPageType()).getItemList(pageInfo.getPageIndex());
    }

    public static String getSmilie(int type, String name) {

        return getArray().get(type).getSmilie(name);
    }

    public static String getIcon() {

        return getArray().get(Smilies.TYPE_COMMON).getIcon();
    }

    public static int getPages() {

        return getArray().get(Smilies.TYPE_STATIC).getPages();
    }

    public static boolean contains(String name) {

        return getArray().get(Smilies.TYPE_STATIC).contains(name);
    }

    public static Spannable build(Context context, int textSize, CharSequence cs) {

        // The text is wrapped in a new SpannableString, so the caller's CharSequence is left
        // unchanged.
        Spannable spannable = new SpannableString(cs);
        return build(context, spannable, textSize, cs);
    }

    /**
     * The matching runs over cs, but the spans are placed on spannable. Both must hold the same
     * text, or the offsets will not line up.
     */
    public static Spannable build(Context context, Spannable spannable, int textSize, CharSequence cs) {

        Smilies smilies = getArray().get(Smilies.TYPE_STATIC);

        Pattern pattern = smilies.getPattern();
        Matcher matcher = pattern.matcher(cs);

        while (matcher.find()) {
            String key = matcher.group();
            // Every match is a name that the static set registered, so the lookup always yields a
            // resource id and not "null".
            String res = smilies.getSmilie(key);
            int resId = Integer.parseInt(res);
            Bitmap bitmap = BitmapUtils.decodeResource(context.getResources(), resId, Bitmap.Config.ARGB_4444);
            // The decoded bitmap is scaled to a textSize by textSize square, so each smilie takes
            // one text-height cell.
            Bitmap smiles = Bitmap.createScaledBitmap(bitmap, textSize, textSize, true);
            StickerSpan span = new StickerSpan(context, smiles);
            // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of a match outside the span.
            spannable.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
