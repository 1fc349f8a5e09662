/*
 * Renders a system tip line, such as a room welcome or a member-join notice, from a small JSON
 * payload in the message content. getTipText maps the payload's "text" code to a string; the join
 * notice also looks up the joining user in the shared user cache. A click on the line reports
 * ACTION_HIDE_CHAT_PANEL.
 */
package com.zennono.hula.live.voiceLive.msg;

import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.cache.UserRepository;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.VoiceLiveMessage;
import com.zennono.hula.live.voiceLive.contract.VoiceMessageContract;

import org.json.JSONObject;

public class VoiceMessageTipViewHolder extends BaseViewHolder<VoiceLiveMessage> implements View.OnClickListener {

    private TextView mTextView;

    public VoiceMessageTipViewHolder(View itemView, SimpleViewListener viewListener) {
        super(itemView, viewListener);
        mTextView = (TextView) itemView;
        mTextView.setOnClickListener(this);
    }

    @Override
    public void bind(VoiceLiveMessage msg, int position) {
        // A null tip is passed to setText, which leaves the row showing no text.
        mTextView.setText(getTipText(msg.getContent()));
    }

    /**
     * Returns null for empty content, invalid JSON or an unknown "text" code. For example,
     * {"text":1} gives the welcome string, while {"text":2,"uid":7} gives the join notice with
     * user 7's name.
     */
    private String getTipText(String content) {
        if (StringUtils.isEmpty(content)) {
            return null;
        }
        JSONObject obj = JsonUtils.toJsonObj(content);
        if (obj == null) {
            return null;
        }
        String text = null;
        switch (obj.optInt("text")) {
            case 1:
                text = getContext().getString(R.string.voice_room_welcome_message);
                break;
            case 2: {
                int uid = obj.optInt("uid");
                UserRepository repository = Cache.getUserRepository();
                UserObject user = repository.get(uid);
                if (user != null) {
                    text = StringUtils.format(R.string.voice_room_welcome_member, Users.getName(user));
                } else {
                    // If the joining user is not cached, the tip stays null and the uid is passed
                    // to repository.update, so this row is blank for now.
                    repository.update(uid);
                }
                break;
            }
        }
        return text;
    }

    @Override
    public void onClick(View v) {
        onViewAction(VoiceMessageContract.ACTION_HIDE_CHAT_PANEL);
    }
}
