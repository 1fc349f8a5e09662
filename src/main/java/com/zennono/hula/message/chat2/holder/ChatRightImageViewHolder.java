/*
 * Renders an image message the user sent. bindData updates the sending and failed markers on every
 * call. Only when isChanged sees a new URL does it size the ChatImageView from the IMExtendM
 * dimensions and load the picture. The picture is the error drawable for an empty URL, the
 * LocalCache copy when one exists, or otherwise the remote URL. After the superclass handler runs,
 * clicks are routed by view id to numbered actions.
 */
package com.zennono.hula.message.chat2.holder;

import android.view.View;

import com.zennono.hula.core.db.model.IMExtendM;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.im.IM;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;
import com.zennono.hula.message.widgets.ChatImageView;

public class ChatRightImageViewHolder extends ChatMessageViewHolder {
    private View mSendingView;
    private View mFailedView;
    private ChatImageView mImageView;

    public ChatRightImageViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener);
        mSendingView = itemView.findViewById(R.id.chat_item_message_sending_pb);
        mFailedView = itemView.findViewById(R.id.chat_item_message_fail_iv);
        mImageView = (ChatImageView) itemView.findViewById(R.id.chat_item_right_image_content_iv);
        mFailedView.setOnClickListener(this);
        mImageView.setOnClickListener(this);
        mImageView.setOnLongClickListener(this);
        // The row itself listens for clicks, so taps on its empty space reach onClick and end in
        // action 5.
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindData(int position, IMMessage data) {
        setState(data);
        if (isChanged("url", data.getUrl())) {
            IMExtendM extendM = data.getIMExtend(IMExtendM.class);
            if (extendM != null) {
                // Dimensions are applied before any load call; without a payload the view keeps
                // its earlier size.
                mImageView.setImageView(extendM.getImageWidth(), extendM.getImageHeight());
            }
            String url = data.getUrl();
            if (StringUtils.isEmpty(url)) {
                mImageView.loadRes(R.drawable.default_error_image);
            } else {
                // A non-empty local path is used in place of the network. An empty result falls
                // through to loading the remote URL.
                String local = LocalCache.image(url);
                if (!StringUtils.isEmpty(local)) {
                    mImageView.loadLocal(local);
                } else {
                    mImageView.loadImage(url);
                }
            }
        }
    }

    private void setState(IMMessage data) {
        if (IM.isSendingOrUploading(data.getMoid())) {
            mSendingView.setVisibility(View.VISIBLE);
            mFailedView.setVisibility(View.GONE);
        } else {
            mSendingView.setVisibility(View.GONE);
            if (data.getState() != 6) {
                mFailedView.setVisibility(View.VISIBLE);
            } else {
                mFailedView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The image gives action 6 and the failed marker action 8. Every other view except
        // chat_item_icon_iv, including the row, gives action 5.
        if (v.getId() == R.id.chat_item_right_image_content_iv) {
            onViewAction(6);
        } else if (v.getId() == R.id.chat_item_message_fail_iv) {
            onViewAction(8);
        } else if (v.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.chat_item_right_image_content_iv) {
            onViewAction(7);
        }
        return super.onLongClick(v);
    }
}
