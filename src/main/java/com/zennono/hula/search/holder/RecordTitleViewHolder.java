/*
 * Shows the header above a chat's matched records. bind reads a SearchRecordResult and, by its
 * chat type, resolves either the chat group from the local group database or the other user from
 * the user cache. It then shows that icon and a title formatted from search_chat_record_title.
 * Chat type 2 takes the group path and chat type 1 the user path. onClick calls onViewAction with
 * no action code.
 */
package com.zennono.hula.search.holder;

import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.ximage.GroupImageView;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.search.R;
import com.zennono.hula.search.result.SearchRecordResult;

public class RecordTitleViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {
    private GroupImageView mIconView;
    private TextView mNameView;

    public RecordTitleViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mIconView = itemView.findViewById(R.id.search_record_title_avatar_iv);
        mNameView = itemView.findViewById(R.id.search_record_title_name_tv);
    }

    @Override
    public void onClick(View v) {
        onViewAction();
    }

    @Override
    public void bind(ViewData viewData, int position) {
        SearchRecordResult recordResult = (SearchRecordResult) viewData.getData();
        if (recordResult.getChatType() == 2) {
            // 群聊
            int uid = AppData.getUid();
            // The group is looked up by the uid from AppData together with the record's chat id.
            // update(false) is called on it before its icon and name are read.
            ChatGroup chatGroup = IMGroupDBManager.getInstance().getSimple(uid, recordResult.getChatId());
            if (chatGroup != null) {
                chatGroup.update(false);
                mIconView.load(chatGroup.getGroupIcon(), true);
                // An empty group name clears the title rather than formatting the template with
                // nothing.
                if (!StringUtils.isEmpty(chatGroup.getGroupName())) {
                    mNameView.setText(StringUtils.format(R.string.search_chat_record_title, chatGroup.getGroupName()));
                } else {
                    mNameView.setText(null);
                }
            }
        } else if (recordResult.getChatType() == 1) {
            // On this path the chat id is parsed as the other user's uid. A non-numeric id makes
            // parseInt throw NumberFormatException.
            int chatUid = Integer.parseInt(recordResult.getChatId());
            UserObject user = Cache.getUserRepository().get(chatUid);
            if (user != null) {
                // The same GroupImageView loads the user avatar with false as its flag, while the
                // group path passes true.
                mIconView.load(user.getAvatarUrl(), false);
                String name = Users.getName(user);
                if (!StringUtils.isEmpty(name)) {
                    mNameView.setText(StringUtils.format(R.string.search_chat_record_title, name));
                }
            }
        }
    }
}
