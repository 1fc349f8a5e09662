/*
 * Shows an outgoing voice message. The bubble width scales with the recorded length, and a
 * three-frame icon animation follows the repository's playing state for this position. Sending,
 * failed or sent state is shown through a progress view, a failure icon and the audio icon. Each
 * bind applies the length, then the playback state, then the send state. Bubble taps become action
 * 6, failure-icon taps become action 8, and long presses on the bubble become action 7.
 */
package com.zennono.hula.message.chat2.holder;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.db.model.IMExtendM;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.im.IM;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.ChatAudioAnimation;
import com.zennono.hula.message.chat2.IChatDataRepository;

public class ChatRightAudioViewHolder extends ChatMessageViewHolder {
    private View mContentView;
    private ImageView mIconView;
    private TextView mTimeView;
    /**
     * Cycles the three right_audio_playing drawables on mIconView while this row's audio is
     * playing.
     */
    private ChatAudioAnimation mAudioAnim;

    private View mSendingView;
    private View mFailedView;

    public ChatRightAudioViewHolder(View itemView,
                                    IChatDataRepository repository,
                                    SimpleViewListener listener) {
        super(itemView, repository, listener);
        mContentView = itemView.findViewById(R.id.chat_item_right_audio_view);
        mIconView = (ImageView) itemView.findViewById(R.id.chat_item_right_audio_icon_iv);
        mTimeView = (TextView) itemView.findViewById(R.id.chat_item_right_audio_time_tv);

        mSendingView = itemView.findViewById(R.id.chat_item_message_sending_pb);
        mFailedView = itemView.findViewById(R.id.chat_item_message_fail_iv);
        // Tapping the failure icon sends action 8.
        mFailedView.setOnClickListener(this);

        mContentView.setOnClickListener(this);
        mContentView.setOnLongClickListener(this);

        itemView.setOnClickListener(this);

        Drawable[] drawables = new Drawable[]{
                ContextCompat.getDrawable(getContext(), R.drawable.right_audio_playing_1),
                ContextCompat.getDrawable(getContext(), R.drawable.right_audio_playing_2),
                ContextCompat.getDrawable(getContext(), R.drawable.right_audio_playing_3)
        };
        mAudioAnim = new ChatAudioAnimation(drawables).bind(mIconView).duration(300);
    }

    @Override
    public void bindData(int position, IMMessage message) {
        setAudioTime(message);
        // Playback and send state are refreshed on every bind, because they change without the
        // message id changing.
        setPlaying(position);
        setState(message);
    }

    /**
     * 1.设置语音播放长度
     * 2.设置语音播放文本
     */
    private void setAudioTime(IMMessage message) {
        // Width and length text depend only on the message, so they are skipped when the same moId
        // is bound again.
        if (!isChanged("moId", message.getMoid())) return;

        IMExtendM extendM = message.getIMExtend(IMExtendM.class);
        if (extendM != null) {
            float min = ScreenUtils.dipToPx(getContext(), 66f);
            float max = ScreenUtils.dipToPx(getContext(), 200f) - min;
            // Each unit of audio time adds 1/60 of the 134dp range above the 66dp minimum. For
            // example, 30 gives 66 + 30 × 134/60 = 133dp, and 60 gives 200dp.
            float size = max / 60;
            ViewGroup.LayoutParams params = mContentView.getLayoutParams();
            params.width = (int) (min + extendM.getAudioTime() * size);
            mContentView.setLayoutParams(params);

            String text = StringUtils.format(R.string.audio_time_mark, extendM.getAudioTime());
            mTimeView.setText(text);
        }
    }

    private void setPlaying(int position) {
        if (mRepository.isAudioPlaying(position)) {
            // The animation is started only if it is not already running, so repeated binds do not
            // restart it.
            if (!mAudioAnim.isPlaying()) {
                mAudioAnim.start();
            }

        } else {
            mAudioAnim.stop(2);
        }
    }

    /**
     * 设置状态(发送中, 成功, 失败)
     */
    private void setState(IMMessage message) {
        // Checks run in priority order. An in-flight send or upload shows only the progress view
        // and hides the audio icon. Any state other than 6 shows the failure icon. State 6 shows
        // neither.
        if (IM.isSendingOrUploading(message.getMoid())) {
            mSendingView.setVisibility(View.VISIBLE);
            mFailedView.setVisibility(View.GONE);
            mIconView.setVisibility(View.GONE);

        } else if (message.getState() != 6) {
            mSendingView.setVisibility(View.GONE);
            mFailedView.setVisibility(View.VISIBLE);
            mIconView.setVisibility(View.VISIBLE);

        } else {
            mSendingView.setVisibility(View.GONE);
            mFailedView.setVisibility(View.GONE);
            mIconView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base class handles the avatar first; then the bubble, the failure icon and the
        // remaining views are told apart in that order.
        if (v.getId() == R.id.chat_item_right_audio_view) {
            onViewAction(6);

        } else if (v.getId() == R.id.chat_item_message_fail_iv) {
            onViewAction(8);

        } else if (v.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.chat_item_right_audio_view) {
            onViewAction(7);
        }
        // Action 7 fires only for the bubble, and the base still consumes the event by returning
        // true.
        return super.onLongClick(v);
    }
}
