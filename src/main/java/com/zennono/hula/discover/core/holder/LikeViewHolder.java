/*
 * Renders one row listing who liked a moment. bind casts the row data to LikeListData, and
 * DynamicCompat.getLike builds the styled text into a builder the holder keeps, with this holder
 * registered as the click target for the user spans. The text view uses SpanLinkMovementMethod, so
 * taps on those spans reach onLinkSpanClick. That method turns each tap into a view action
 * carrying either a user id or the moment id from the last bound data.
 */
package com.zennono.hula.discover.core.holder;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.data.LikeListData;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.span.LinkSpan;
import com.zennono.hula.core.ui.widgets.span.SpanLinkMovementMethod;
import com.zennono.hula.core.ui.widgets.span.UserSpan;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.DynamicCompat;

public class LikeViewHolder extends BaseViewHolder<ViewData> implements LinkSpan.LinkSpanClickListener<UserSpan> {

    private TextView mTextView;
    private SpannableStringBuilder mBuilder;
    private LikeListData mData;

    public LikeViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mTextView = itemView.findViewById(R.id.like_list_tv);
        // Without this movement method the spans would still render, but taps on them would not be
        // dispatched to onLinkSpanClick.
        mTextView.setMovementMethod(SpanLinkMovementMethod.getInstance());
        setViewRtl();
        // Created once per holder and passed to getLike on every bind, rather than allocated per
        // row.
        mBuilder = new SpannableStringBuilder();
        int padding = ScreenUtils.dipToPx(getContext(), 1.0F);
        int radius = ScreenUtils.dipToPx(getContext(), 14.0F);
        CompatUtils.setDrawableStart(getContext(), R.drawable.icon_dynamic_like_normal, mTextView ,padding,padding,radius,radius);

    }

    /**
     * Sets the text direction from ApolloUtils.isRtl instead of leaving it to be inherited; both
     * branches set it explicitly.
     */
    private void setViewRtl() {
        if(ApolloUtils.isRtl()){
            mTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }else{
            mTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    @Override
    public void bind(ViewData data, int position) {
        mTextView.setVisibility(View.VISIBLE);
        mData = (LikeListData) data.getData();
        CharSequence sb = DynamicCompat.getLike(getContext() , mBuilder ,  mData , this);
        mTextView.setText(sb);
    }

    @Override
    public void onLinkSpanClick(UserSpan s, View widget) {
        // mData is set only in bind, so the fallback branch depends on bind having run first. Any
        // user id of zero or below takes the fallback.
        if (s.getUserId() > 0) {
            onViewAction(102, s.getUserId());
        } else {
            // span without a user: open the full like list of this moment
            onViewAction(115, mData.getDid());
        }
    }
}
