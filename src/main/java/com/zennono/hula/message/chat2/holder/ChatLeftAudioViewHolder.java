/*
 * Binds a received voice message row: a dot marks unread messages, the bubble width and time label
 * follow the recorded length, a three-frame animation runs on the icon while the repository
 * reports this position as playing, and the icon is hidden while the message id is downloading.
 * bindData runs all four steps on every bind. The width and the label change only when isChanged
 * reports a new message id for the "moId" key. Clicks and long clicks are turned into numbered
 * actions through onViewAction.
 */
package com.zennono.hula.message.chat2.holder;

import android.annotation.SuppressLint;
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

public class ChatLeftAudioViewHolder extends ChatMessageViewHolder {

    private View mContentView;
    private ImageView mIconView;
    private TextView mTimeView;
    private View mRedPoint;
    /**
     * Cycles the three left_audio_playing frames on mIconView; it is built once per holder and
     * reused across binds.
     */
    private ChatAudioAnimation mAudioAnim;

    public ChatLeftAudioViewHolder(View convertView, IChatDataRepository repository,
                                   SimpleViewListener listener) {
        super(convertView, repository, listener);
        mContentView = convertView.findViewById(R.id.chat_item_left_audio_view);
        mIconView = (ImageView) convertView.findViewById(R.id.chat_item_left_audio_icon_iv);
        mTimeView = (TextView) convertView.findViewById(R.id.chat_item_left_audio_time_tv);
        mRedPoint = convertView.findViewById(R.id.chat_item_left_audio_red_point_view);

        mContentView.setOnClickListener(this);
        mContentView.setOnLongClickListener(this);
        // The whole row listens as well, so a tap outside the bubble still reaches onClick and
        // yields action 5.
        convertView.setOnClickListener(this);

        Drawable[] audios = new Drawable[3];
        audios[0] = ContextCompat.getDrawable(getContext(), R.drawable.left_audio_playing_1);
        audios[1] = ContextCompat.getDrawable(getContext(), R.drawable.left_audio_playing_2);
        audios[2] = ContextCompat.getDrawable(getContext(), R.drawable.left_audio_playing_3);

        mAudioAnim = new ChatAudioAnimation(audios).bind(mIconView).duration(300);
    }

    @Override
    public void bindData(int position, IMMessage msg) {
        mRedPoint.setVisibility(msg.isRead() ? View.GONE : View.VISIBLE);
        setAudioTime(msg);
        setPlaying(position);
        setState(msg);
    }

    private void setState(IMMessage msg) {
        if (IM.isDownloading(msg.getMoid())) {
            mIconView.setVisibility(View.GONE);
        } else {
            mIconView.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("SetTextI18n")
    private void setAudioTime(IMMessage msg) {
        if (isChanged("moId", msg.getMoid())) {
            IMExtendM ex = msg.getIMExtend(IMExtendM.class);
            if (ex == null) {
                // Without an extension, the width and label keep whatever a previous bind set.
                return;
            }

            final float DEFAULT_AUDIO_LENGTH_IN_DP = 66F;
            final float T_DP = 60F;
            final float H_DP = 180F;
            // Width grows linearly with audio time. b, which is 66dp, is the width at time 0, and
            // k spreads the room left after 180dp and 66dp over 60 units, so a time of 60 gives
            // the screen width minus 180dp. On a 1080px screen at density 3, k = (1080 - 540 -
            // 198) / 60 = 5.7, and a time of 10 gives 5.7 * 10 + 198 = 255px. Times above 60 are
            // not clamped.
            float k = (ScreenUtils.getScreenWidth(getContext())
                    - ScreenUtils.dipToPx(getContext(), H_DP)
                    - ScreenUtils.dipToPx(getContext(), DEFAULT_AUDIO_LENGTH_IN_DP)) / T_DP;

            float b = ScreenUtils.dipToPx(getContext(), DEFAULT_AUDIO_LENGTH_IN_DP);
            ViewGroup.LayoutParams params = mContentView.getLayoutParams();
            params.width = (int) (k * ex.getAudioTime() + b);
            mContentView.setLayoutParams(params);

            mTimeView.setText(StringUtils.format(R.string.audio_time_mark, ex.getAudioTime()));
        }
    }

    private void setPlaying(int position) {
        if (mRepository.isAudioPlaying(position)) {
            // isPlaying is checked first, so rebinding the playing row does not restart the
            // animation.
            if (!mAudioAnim.isPlaying()) {
                mAudioAnim.start();
            }
        } else {
            // A row that is not playing is stopped on every bind, which also halts a recycled
            // holder that was animating another position.
            mAudioAnim.stop(2);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.chat_item_left_audio_view) {
            // Taps on the bubble give action 6; taps anywhere else except the avatar icon give 5.
            onViewAction(6);
        } else if (view.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.chat_item_left_audio_view) {
            onViewAction(7);
        }

        return super.onLongClick(view);
    }

}
