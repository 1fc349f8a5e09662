/*
 * Displays a fixed "unsupported type" text for a chat message whose type has no dedicated layout.
 * The whole row is a single TextView, and bind ignores the message's content. A click on the row
 * reports ACTION_HIDE_CHAT_PANEL through the base class's onViewAction, the same code the other
 * message holders send for a plain row click.
 */
package com.zennono.hula.live.voiceLive.msg;

import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.VoiceLiveMessage;
import com.zennono.hula.live.voiceLive.contract.VoiceMessageContract;

public class VoiceMessageEmptyViewHolder extends BaseViewHolder<VoiceLiveMessage> implements View.OnClickListener {

    private TextView mTextView;

    public VoiceMessageEmptyViewHolder(View itemView, SimpleViewListener viewListener) {
        super(itemView, viewListener);
        // The item view must itself be a TextView; any other view makes this cast throw
        // ClassCastException.
        mTextView = (TextView) itemView;
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(VoiceLiveMessage msg, int position) {
        mTextView.setText(R.string.not_support_type_message);
    }

    @Override
    public void onClick(View v) {
        onViewAction(VoiceMessageContract.ACTION_HIDE_CHAT_PANEL);
    }
}
