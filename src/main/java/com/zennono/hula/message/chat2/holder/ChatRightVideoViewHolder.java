/*
 * Binds an outgoing video message into a chat list row. The send state is refreshed on every bind,
 * while the thumbnail size, duration label and image are reloaded only when isChanged returns true
 * for the url key. The thumbnail comes from a resource when the URL is empty, from a local file
 * when LocalCache returns a path, and from the URL otherwise. Clicks on the thumbnail, the failure
 * icon and the rest of the row, and long presses on the thumbnail, are mapped to numbered actions
 * via onViewAction.
 */
package com.zennono.hula.message.chat2.holder;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.db.model.IMExtendM;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.TimeUtils;
import com.zennono.hula.im.IM;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;
import com.zennono.hula.message.widgets.ChatImageView;

public class ChatRightVideoViewHolder extends ChatMessageViewHolder {

    private View mSendingView;

    private View mFailedView;

    private ChatImageView mImageView;

    private TextView mDurationView;

    public ChatRightVideoViewHolder(@NonNull View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener);
        mSendingView = itemView.findViewById(R.id.chat_item_message_sending_pb);
        mFailedView = itemView.findViewById(R.id.chat_item_message_fail_iv);
        mImageView = itemView.findViewById(R.id.chat_item_right_video_content_iv);
        mDurationView = itemView.findViewById(R.id.chat_item_right_video_duration_tv);
        mFailedView.setOnClickListener(this);
        mImageView.setOnClickListener(this);
        mImageView.setOnLongClickListener(this);
        // The whole row is clickable too, so taps outside the thumbnail and failure icon fall
        // through to action 5 in onClick.
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindData(int position, IMMessage msg) {
        // Runs before the url check, so the progress and failure views follow state changes even
        // when the url is unchanged.
        setState(msg);
        if (isChanged("url", msg.getUrl())) {
            IMExtendM extend = msg.getIMExtend(IMExtendM.class);
            // Without extension data, the image view size and duration text keep whatever the
            // recycled row showed last.
            if (extend != null) {
                mImageView.setImageView(extend.getImageWidth(), extend.getImageHeight());
                mDurationView.setText(TimeUtils.format(extend.getDuration()));
            }
            String url = msg.getUrl();
            if (StringUtils.isEmpty(url)) {
                mImageView.loadRes(R.drawable.default_error_image);
            } else {
                // A non-empty local path wins over the remote URL, so a cached file is loaded
                // directly.
                String local = LocalCache.image(url);
                if (!StringUtils.isEmpty(local)) {
                    mImageView.loadLocal(local);
                } else {
                    mImageView.loadImage(url);
                }
            }
        }
    }

    private void setState(IMMessage msg) {
        if (IM.isSendingOrUploading(msg.getMoid())) {
            mSendingView.setVisibility(View.VISIBLE);
            mFailedView.setVisibility(View.GONE);
        } else {
            mSendingView.setVisibility(View.GONE);
            // The failure icon is hidden only when the state equals 6; every other state shows it.
            if (msg.getState() != 6) {
                mFailedView.setVisibility(View.VISIBLE);
            } else {
                mFailedView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // After the base handler runs, the thumbnail yields action 6, the failure icon action 8,
        // and any other view except the avatar action 5.
        super.onClick(v);
        if (v.getId() == R.id.chat_item_right_video_content_iv) {
            onViewAction(6);
        } else if (v.getId() == R.id.chat_item_message_fail_iv) {
            onViewAction(8);
        } else if (v.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Long presses yield action 7 only on the thumbnail; the base handler's result is
        // returned.
        if (v.getId() == R.id.chat_item_right_video_content_iv) {
            onViewAction(7);
        }
        return super.onLongClick(v);
    }
}
