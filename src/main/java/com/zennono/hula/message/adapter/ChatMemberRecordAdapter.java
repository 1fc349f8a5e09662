/*
 * Lists one member's messages in a group chat as rows that all share one avatar and display name.
 * initData loads the first page from the message database, and nextPage loads further pages using
 * the last loaded message's time as the cursor. updateUser resolves the shared avatar and name
 * from the user cache and the name tables. It reads the group and user ids that initData stores,
 * so it must be called after initData. Each row summarises its message by content type, and
 * tapping a row opens the chat room at that message.
 */
package com.zennono.hula.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMExtendM;
import com.zennono.hula.core.db.model.IMExtendN;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.game.GameText;
import com.zennono.hula.message.R;

import java.util.ArrayList;
import java.util.List;

public class ChatMemberRecordAdapter extends RecyclerView.Adapter<ChatMemberRecordAdapter.ChatMemberRecordViewHolder> {

    /**
     * Page size passed to both database queries; paging stops when a nextPage query returns an
     * empty list, not when a page comes back short.
     */
    private static final int COUNT = 20;

    private Context mContext;

    /**
     * Messages in the order the database returns them; nextPage reads the last element's time as
     * the cursor for the next query.
     */
    private List<IMMessage> mDataList;

    private String mGroupId;
    private int mUserId;

    private String mAvatar;

    private String mName;

    /**
     * Cleared only when a nextPage query comes back empty; once false, nextPage returns false
     * without querying again.
     */
    private boolean mHaveMore = true;

    public ChatMemberRecordAdapter(Context context){
        this.mContext = context;
        this.mDataList = new ArrayList<>();
        this.mHaveMore = true;
    }

    /**
     * Stores the ids that updateUser, nextPage and row clicks depend on, then loads the first
     * page. A null or empty result leaves the list as it was, and results are added to any rows
     * already held rather than replacing them.
     */
    public void initData(String groupId, int userId){
        this.mGroupId = groupId;
        this.mUserId = userId;
        List<IMMessage> dataList = IMMessageDBManager.getInstance().getList(AppData.getUid(), groupId, userId, COUNT);
        if(dataList != null && !dataList.isEmpty()){
            this.mDataList.addAll(dataList);
        }
    }

    /**
     * The name is the friend remark if set, otherwise the member's alias in this group, otherwise
     * the cached nickname. If the user is not in the cache, avatar and name keep their earlier
     * values, which are null before the first successful call. Rows already bound show the new
     * values only after they are rebound.
     */
    public void updateUser(){
        UserObject user = Cache.getUserRepository().get(mUserId);
        if(null != user){
            mAvatar = user.getAvatarUrl();
            mName = FriendDBManager.getInstance().getRemark(AppData.getUid(), mUserId);
            if(StringUtils.isEmpty(mName)){
                mName = IMMemberDBManager.getInstance().getAlias(AppData.getUid(), mGroupId, mUserId);
                if(StringUtils.isEmpty(mName)){
                    mName = user.getNickName();
                }
            }
        }
    }

    /**
     * Returns true only when rows were appended; the adapter does not notify the RecyclerView
     * itself, so the caller must. With an empty list there is no cursor, so it returns false and
     * leaves mHaveMore unchanged.
     */
    public boolean nextPage(){
        if(mHaveMore && getItemCount() > 0){
            IMMessage message = getItem(getItemCount() - 1);
            List<IMMessage> dataList = IMMessageDBManager.getInstance().getLastList(AppData.getUid(), mGroupId, mUserId, COUNT, message.getTime());
            if(!dataList.isEmpty()){
                this.mDataList.addAll(dataList);
                return true;
            }else{
                mHaveMore = false;
            }
        }
        return false;
    }

    @Override
    public ChatMemberRecordViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_member_record_layout, viewGroup, false);
        return new ChatMemberRecordAdapter.ChatMemberRecordViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(ChatMemberRecordViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    private IMMessage getItem(int position){
        return mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class ChatMemberRecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ImageView record_icon_iv;
        private TextView record_name_tv;
        private TextView record_content_tv;
        private TextView record_time_tv;

        /**
         * Kept from bind so the click handler knows which message to open.
         */
        private IMMessage imMessage;

        ChatMemberRecordViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.record_icon_iv = itemView.findViewById(R.id.chat_member_record_icon_iv);
            this.record_name_tv = itemView.findViewById(R.id.chat_member_record_name_tv);
            this.record_content_tv = itemView.findViewById(R.id.chat_member_record_content_tv);
            this.record_time_tv = itemView.findViewById(R.id.chat_member_record_time_tv);
        }

        /**
         * Avatar and name come from the adapter's shared fields, not from the message, so every
         * row shows the same sender.
         */
        public void bind(IMMessage imMessage){
            this.imMessage = imMessage;
            ImageLoader.loadNormal(mContext, mAvatar, this.record_icon_iv);
            this.record_name_tv.setText(mName);
            this.record_content_tv.setText(getContent(imMessage.getContent()));
            this.record_time_tv.setText(DateTime.getDateTime(imMessage.getTime()));
        }

        /**
         * Content types 5, 2, 15 and 11 replace the text with a prefix string. Type 2 also appends
         * the formatted audio time, and type 11 the card name, when their extension parses. Type 6
         * puts a prefix before the GameText-parsed content. Any other type shows the raw content
         * unchanged.
         */
        private String getContent(String content){
            switch (this.imMessage.getContentType()){
                case 5:
                    content = mContext.getString(R.string.image_prefix);
                    break;
                case 2: {
                    content = mContext.getString(R.string.audio_prefix);
                    IMExtendM extendM = this.imMessage.getIMExtend(IMExtendM.class);
                    if (null != extendM) {
                        content = content + StringUtils.format(R.string.audio_time_mark, extendM.getAudioTime());
                    }
                    break;
                }
                case 6:
                    content = mContext.getString(R.string.link_prefix) + GameText.parse(this.imMessage.getContent());
                    break;
                case 15:
                    content = mContext.getString(R.string.smilie_prefix);
                    break;
                case 11:
                    content = mContext.getString(R.string.name_card_prefix);
                    IMExtendN extendN = this.imMessage.getIMExtend(IMExtendN.class);
                    if (null != extendN) {
                        content = content + extendN.getName();
                    }
                    break;
                default:
                    break;
            }
            return content;
        }

        @Override
        public void onClick(View v) {
            // The literal 2 fills the argument slot that ChatRecordDateAdapter fills with the
            // stored chat type, and an empty keyword is passed where ChatRecordAdapter passes the
            // search keyword.
            Navigation.startChatRoomActivity((BaseActivity) mContext, mGroupId, 2, imMessage.getMoid(), "");
        }
    }
}
