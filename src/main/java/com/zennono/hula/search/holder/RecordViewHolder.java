/*
 * Fills one search-result row for a matched message record and reports taps to the adapter
 * listener. bind reads a SearchRecordResult from the ViewData and picks where the icon and title
 * come from by the row's group id. Rows tagged "chat" show the conversation, either a group or a
 * user depending on the chat type, while other rows show the message sender. The content line
 * shows either the highlighted snippet or a count hint, and the time line always shows the
 * record's time.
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
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.ximage.GroupImageView;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.search.R;
import com.zennono.hula.search.result.SearchRecordResult;

public class RecordViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {
    private GroupImageView mIconView;
    private TextView mTitleView;
    private TextView mContentView, mTimeView;

    public RecordViewHolder(View itemView, SimpleViewListener adapterListener) {
        super(itemView, adapterListener);
        mIconView = itemView.findViewById(R.id.search_record_icon_iv);
        mTitleView = itemView.findViewById(R.id.search_record_name_tv);
        mContentView = itemView.findViewById(R.id.search_record_content_tv);
        mTimeView = itemView.findViewById(R.id.search_record_time_tv);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(ViewData item, int position) {
        SearchRecordResult target = (SearchRecordResult) item.getData();
        // Rows built with group id "chat" come from Searcher.searchRecord's cross-chat search, so
        // the header names the conversation rather than the person who sent the message.
        if (item.getGroupId() != null && item.getGroupId().equals("chat")) {
            if (target.getChatType() == 2) {
                ChatGroup chatGroup = IMGroupDBManager.getInstance().getSimple(AppData.getUid(),
                        target.getChatId());
                if (chatGroup != null) {
                    chatGroup.update(true);
                    mIconView.load(chatGroup.getGroupIcon(), true);
                    mTitleView.setText(chatGroup.getGroupName());
                }
            } else if (target.getChatType() == 1) {
                // For chat type 1 the chat id holds a numeric user id; a non-numeric id makes
                // parseInt throw NumberFormatException.
                int uid = Integer.parseInt(target.getChatId());
                UserObject userObject = Cache.getUserRepository().get(uid);
                if (userObject != null) {
                    mIconView.load(userObject.getAvatarUrl(), false);
                    mTitleView.setText(Users.getName(userObject));
                }
            }
        } else {
            UserObject userObject = Cache.getUserRepository().get(target.getFrom());
            if (userObject != null) {
                mIconView.load(userObject.getAvatarUrl(), false);
                mTitleView.setText(Users.getName(userObject));
            }
        }
        // When several messages in one conversation matched, the snippet is replaced by a count
        // hint; for example, a count of 3 formats search_relevant_record with 3.
        if (target.getCount() > 1) {
            String hint = StringUtils.format(R.string.search_relevant_record, target.getCount());
            mContentView.setText(hint);
        } else {
            mContentView.setText(target.getContent());
        }
        mTimeView.setText(DateTime.getDateTime(target.getTime()));
    }

    @Override
    public void onClick(View view) {
        // Action code 4 is what the adapter listener receives for a tap on any record row.
        onViewAction(4);
    }
}
