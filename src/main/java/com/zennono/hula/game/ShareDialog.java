package com.zennono.hula.game;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Where a game shares to. Type 1 (to chat) offers Hula's chats and a Facebook link, type 2 (to
 * moments) Hula's moments and a Facebook photo. The chosen way goes to the listener as the code
 * GameService's share takes (1 chat, 2 moments, 4 Facebook photo, 5 Facebook link) and closes the
 * dialog; closing it any other way cancels it.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    private TextView mHulaView;
    private TextView mFacebookView;
    private int mType;
    private OnShareListener mListener;

    public ShareDialog(Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_game_share_layout);
        mHulaView = findViewById(R.id.game_share_hula_tv);
        mFacebookView = findViewById(R.id.game_share_facebook_tv);
        mHulaView.setOnClickListener(this);
        mFacebookView.setOnClickListener(this);
        // Closing by an outside touch cancels the dialog without calling the listener.
        setCanceledOnTouchOutside(true);
    }

    public void setType(int type) {
        mType = type;
        // Only type 1 means chat. Any other value, including 0 when setType was never called, is
        // treated as moments.
        mHulaView.setText(type == 1 ? R.string.game_share_to_chat : R.string.game_share_to_moments);
    }

    public void setListener(OnShareListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        int platform;
        if (v.getId() == R.id.game_share_hula_tv) {
            platform = mType == 1 ? 1 : 2;
        } else {
            // Chat shares to Facebook as a link (5), and moments as a photo (4).
            platform = mType == 1 ? 5 : 4;
        }
        if (mListener != null) {
            mListener.onShare(platform);
        }
        // The dialog closes after a choice even when no listener is set.
        dismiss();
    }

    public interface OnShareListener {
        void onShare(int platform);
    }
}
