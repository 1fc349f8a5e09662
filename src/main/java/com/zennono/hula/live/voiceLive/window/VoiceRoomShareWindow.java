/*
 * Presents three share targets and turns a tap into an integer type for OnShareListener. The
 * window then closes itself.
 */
package com.zennono.hula.live.voiceLive.window;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.zennono.hula.live.R;

/**
 * 语音房-分享
 */

public class VoiceRoomShareWindow extends VoiceRoomWindow implements View.OnClickListener {

    private OnShareListener mListener;

    public VoiceRoomShareWindow(@NonNull Context context) {
        super(context, R.layout.window_voice_room_share_layout);

        findView(R.id.share_way_hula_view).setOnClickListener(this);
        findView(R.id.share_way_plaza_iv).setOnClickListener(this);
        findView(R.id.share_way_moments_iv).setOnClickListener(this);
    }

    public void setListener(OnShareListener listener) {
        mListener = listener;
    }

    /**
     * The codes do not follow the order of the checks: the hula view sends 1, moments sends 2 and
     * plaza sends 3. The window closes after a matched tap even when no listener is set.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_way_hula_view) {
            if (mListener != null) mListener.onShareWaySelected(1);
            dismiss();
        } else if (id == R.id.share_way_plaza_iv) {
            if (mListener != null) mListener.onShareWaySelected(3);
            dismiss();
        } else if (id == R.id.share_way_moments_iv) {
            if (mListener != null) mListener.onShareWaySelected(2);
            dismiss();
        }
    }

    public interface OnShareListener {

        void onShareWaySelected(int type);
    }
}
