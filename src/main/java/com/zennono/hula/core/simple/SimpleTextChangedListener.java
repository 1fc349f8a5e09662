package com.zennono.hula.core.simple;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * No-op TextWatcher so callers override only the callbacks they need.
 */
public class SimpleTextChangedListener implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Editing s here calls these callbacks again, so an override that changes the text needs a
     * guard.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }
}
