/*
 * Shows a post's full text with clickable user links. The text comes from saved state or the
 * intent extra "content", is wrapped in a SpannableString, and Links.addLinks adds spans that
 * report back to this activity; tapping a user span opens that user's home page.
 */
package com.zennono.hula.discover.moments;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.span.LinkSpan;
import com.zennono.hula.core.ui.widgets.span.SpanLinkMovementMethod;
import com.zennono.hula.core.ui.widgets.span.UserSpan;
import com.zennono.hula.core.utils.link.Links;
import com.zennono.hula.discover.R;

public class MomentContentActivity extends BaseActivity
        implements LinkSpan.LinkSpanClickListener<UserSpan> {

    private String mContent;

    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_content_layout);
        initActionBar(true, R.string.show_full_text);
        getBundle(savedInstanceState);

        mTextView = (TextView) findView(R.id.dynamic_moment_content_tv);
        // Without this movement method the spans would not receive taps.
        mTextView.setMovementMethod(SpanLinkMovementMethod.getInstance());
        SpannableString spannableString = new SpannableString(mContent);
        Links.addLinks(spannableString, this);
        mTextView.setText(spannableString);
    }

    /**
     * Saved state wins over the intent, so a recreated screen shows the same text.
     */
    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mContent = savedInstanceState.getString("content");
        } else {
            mContent = getIntent().getStringExtra("content");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("content", mContent);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLinkSpanClick(UserSpan span, View widget) {
        // Opens the home page of the user id carried by the tapped span.
        Navigation.startHomePageActivity(this, RequestCode.HOME_PAGE, span.getUserId());
    }
}
