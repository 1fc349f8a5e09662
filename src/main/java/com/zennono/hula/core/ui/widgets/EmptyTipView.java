package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown in place of an empty list: a tip text and an optional action button. checkEmpty shows
 * the list's own tip (and the button, if one is set); checkResult shows a "nothing found" tip
 * for a search, without the button.
 */
public class EmptyTipView extends LinearLayout {

    private TextView mTextView;
    private Button mActionBtn;
    private String mEmptyText;
    private boolean mHasAction;

    public EmptyTipView(Context context) {
        super(context);
        init(context);
    }

    public EmptyTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmptyTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView);
        mActionBtn = new Button(context);
        // The button stays hidden until setActionBtn.
        mActionBtn.setVisibility(GONE);
        addView(mActionBtn);
        // The view stays hidden until setEmpty, checkEmpty or checkResult shows it.
        setVisibility(GONE);
    }

    public void setEmptyText(int resId) {
        mEmptyText = getContext().getString(resId);
        mTextView.setText(mEmptyText);
    }

    public void setActionBtn(int resId) {
        mHasAction = true;
        mActionBtn.setText(resId);
        mActionBtn.setVisibility(VISIBLE);
    }

    public void setActionListener(View.OnClickListener listener) {
        mActionBtn.setOnClickListener(listener);
    }

    public void setEmpty(boolean empty) {
        setVisibility(empty ? VISIBLE : GONE);
    }

    public void checkEmpty(int count) {
        // Restores the list tip that checkResult may have replaced. Without setEmptyText it is
        // null and shows no text.
        mTextView.setText(mEmptyText);
        // Brings back the button that checkResult hid.
        mActionBtn.setVisibility(mHasAction ? VISIBLE : GONE);
        // Only zero counts as empty; any other count, even a negative one, hides the view.
        setEmpty(count == 0);
    }

    /**
     * formatResId takes the search key as its argument, e.g. "No result for %1$s".
     */
    public void checkResult(int count, int formatResId, String key) {
        // The key fills the format's argument; a null key is printed as "null".
        mTextView.setText(getContext().getString(formatResId, key));
        mActionBtn.setVisibility(GONE);
        setEmpty(count == 0);
    }
}
