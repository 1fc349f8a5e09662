/*
 * Edits an EditText at its cursor in whole smilies codes. input inserts a span built by
 * SmiliesFactory, and delete removes either one character or a complete recognised code just
 * before the cursor. The length cap comes from the first SmiliesFilter on the field.
 */
package com.zennono.hula.smilies.tools;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.widget.EditText;

import com.zennono.hula.smilies.factory.SmiliesFactory;

public class SmiliesInput {
    public static void input(Context context, EditText editText, int size, String code) {
        if (editText == null || code == null) {
            return;
        }
        // Rejects the code if the current text plus the code would exceed the cap. With no
        // SmiliesFilter the cap is 0, so no non-empty code is inserted.
        int maxLen = editText.getText().length();
        maxLen += code.length();
        int maxLength = getMaxLength(editText);
        if (maxLen > maxLength) {
            return;
        }
        int index = editText.getSelectionStart();
        Spannable str = SmiliesFactory.build(context, size, code);
        Editable et = editText.getEditableText();
        // A selection start of -1, or one at the end of the text, appends instead.
        if (index >= 0 && index < et.length()) {
            // insert smilies code where cursor is
            et.insert(index, str);
        } else {
            // append smilies code to text
            et.append(str);
        }
    }

    public static void delete(EditText editText) {
        if (null == editText) {
            return;
        }

        int index = editText.getSelectionStart();
        if (index <= 0) {
            return;
        }

        String str = editText.getText().toString();
        if (str.length() == 0) {
            return;
        }

        // Only the text before the cursor is examined. For "a[ab]" with the cursor at 5, ']' is
        // found at 4 and '[' at 1; if "[ab]" is a known code, characters 1 to 5 are deleted
        // together.
        String tmp = str.substring(0, index);
        int end = tmp.lastIndexOf("]");
        if (end == -1) {
            editText.getEditableText().delete(index - 1, index);
            return;
        }

        if (end < tmp.length() - 1) {
            editText.getEditableText().delete(index - 1, index);
            return;
        }

        int start = tmp.lastIndexOf("[");
        if (start == -1) {
            editText.getEditableText().delete(index - 1, index);
            return;
        }

        String s = tmp.substring(start, index);
        if (SmiliesFactory.contains(s)) {
            editText.getEditableText().delete(start, index);
        } else {
            editText.getEditableText().delete(index - 1, index);
        }
    }

    /**
     * Returns the limit of the first SmiliesFilter, or 0 when there is none.
     */
    private static int getMaxLength(EditText editText) {
        InputFilter[] filters = editText.getFilters();
        if (filters != null){
            int len = filters.length;
            for (int i = 0;i < len;i++){
                InputFilter inputFilter = filters[i];
                if (inputFilter instanceof SmiliesFilter){
                    return ((SmiliesFilter) inputFilter).getMaxLength();
                }
            }
        }
        return 0;
    }
}
