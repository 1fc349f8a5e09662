/*
 * Length-limiting input filter for text that holds smilies codes. It trims incoming text so the
 * field stays within the maximum, and it moves the cut so that it neither splits a surrogate pair
 * nor lands inside a bracketed code that SmiliesFactory recognises. SmiliesInput reads the same
 * maximum back through getMaxLength.
 */
package com.zennono.hula.smilies.tools;

import android.text.InputFilter;
import android.text.Spanned;

import com.zennono.hula.smilies.factory.SmiliesFactory;

public class SmiliesFilter implements InputFilter {

    private int mMaxLength = 0;

    public SmiliesFilter(int maxLength) {
        super();
        this.mMaxLength = maxLength;
    }

    public int getMaxLength(){
        return mMaxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Room left once the replaced range is removed: max 10, dest length 8 and replacing 2
        // characters gives 10 - 6 = 4.
        int keep = mMaxLength - (dest.length() - (dend - dstart));
        if (keep <= 0) {
            return "";
        }else if (keep < end - start){
            int realEnd = start + keep;
            int last = realEnd - 1;
            char ch = source.charAt(last);
            // Keeps a surrogate pair whole by dropping its high half.
            if (Character.isHighSurrogate(ch)){
                realEnd--;
            }

            // do not cut a smilies code in half: cut before its '[' instead
            String str = source.toString();
            int indexS = str.lastIndexOf('[', last);
            int indexE = str.indexOf(']', last);
            if (indexS >= 0 && indexE > 0 && SmiliesFactory.contains(str.substring(indexS, indexE + 1))){
                realEnd = indexS;
            }

            if (realEnd == start ){
                return "";
            }else {
                return source.subSequence(start, realEnd);
            }

        }
        // Returning null accepts the source unchanged.
        return null;
    }
}
