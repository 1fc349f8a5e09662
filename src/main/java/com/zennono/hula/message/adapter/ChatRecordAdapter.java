/*
 * Shows the results of a keyword search over one chat's messages, drawing each row's first keyword
 * match in a highlight colour. search runs the database query, replaces the list and builds the
 * match pattern that bind uses later, so rows bound before any search show plain text. Sender
 * avatar and name come from the user cache, with defaults when the sender is unknown. Tapping a
 * row opens the chat room at that message and passes the keyword along.
 */
package com.zennono.hula.message.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.message.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatRecordAdapter extends RecyclerView.Adapter<ChatRecordAdapter.ChatRecordViewHolder> {

    private Context mContext;

    private List<IMMessage> mDataList;

    /**
     * Built by search; until then it is null, which getLightText treats as no highlighting.
     */
    private Pattern mPattern;
    private int mLightColor;

    /**
     * Shared by every row, so a later search changes the keyword that rows bound earlier pass on
     * click.
     */
    private String mKeyword;

    public ChatRecordAdapter(Context context){
        this.mContext = context;
        this.mDataList = new ArrayList<>();
        this.mLightColor = CompatUtils.getColor(context, R.color.colorLightText);
    }

    /**
     * Pattern.quote makes the keyword match literally and CASE_INSENSITIVE ignores case, so the
     * keyword a.b matches A.B but not axb. The database receives the raw keyword, so its matching
     * can differ from the highlight. The list is cleared before the results are added, the caller
     * must notify the RecyclerView, and the return value says whether any message matched.
     */
    public boolean search(String chatId, String keyword){
        this.mKeyword = keyword;
        this.mPattern = Pattern.compile("(" + Pattern.quote(mKeyword) + ")", Pattern.CASE_INSENSITIVE);
        List<IMMessage> dataList = IMMessageDBManager.getInstance().searchText(AppData.getUid(), chatId, mKeyword);
        this.mDataList.clear();
        this.mDataList.addAll(dataList);
        return this.mDataList.size() > 0;
    }

    @NonNull
    @Override
    public ChatRecordViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_record_layout, viewGroup, false);
        return new ChatRecordViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatRecordViewHolder holder, int position) {
        holder.bind(mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class ChatRecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ImageView icon_iv;
        private TextView title_tv;
        private TextView desc_tv;
        private TextView time_tv;

        private IMMessage imMessage;

        ChatRecordViewHolder(View itemView) {
            super(itemView);
            this.icon_iv = itemView.findViewById(R.id.chat_record_item_icon_iv);
            this.title_tv = itemView.findViewById(R.id.chat_record_item_name_tv);
            this.desc_tv = itemView.findViewById(R.id.chat_record_item_content_tv);
            this.time_tv = itemView.findViewById(R.id.chat_record_item_time_tv);
            itemView.setOnClickListener(this);
        }

        public void bind(IMMessage imMessage){
            this.imMessage = imMessage;
            UserObject user = Cache.getUserRepository().get(imMessage.getFrom());
            // A sender missing from the cache gets the default avatar and the default nickname
            // resource, so the row still binds.
            if(null == user){
                ImageLoader.loadDefaultAvatar(mContext, this.icon_iv);
                this.title_tv.setText(R.string.default_nick_name);
            }else{
                ImageLoader.loadNormal(mContext, user.getAvatarUrl(), this.icon_iv);
                this.title_tv.setText(Users.getName(user));
            }
            this.desc_tv.setText(getLightText(imMessage.getContent()));
            this.time_tv.setText(DateTime.getDateTime(imMessage.getTime()));
        }

        /**
         * Only the first match is highlighted: for the content Hello hello and the keyword HELLO,
         * the span covers indexes 0 to 5. Content with no match, or a null pattern or content, is
         * returned unchanged as plain text.
         */
        private CharSequence getLightText(String content){
            if(null == mPattern || null == content){
                return content;
            }
            Matcher matcher = mPattern.matcher(content);
            if(matcher.find()){
                SpannableString spannableString = new SpannableString(content);
                spannableString.setSpan(
                        new ForegroundColorSpan(mLightColor),
                        matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            }
            return content;
        }

        @Override
        public void onClick(View v) {
            // Unlike the other two adapters, the chat id and type are taken from the message
            // itself.
            Navigation.startChatRoomActivity((BaseActivity)mContext, imMessage.getChatId(), imMessage.getToType(), imMessage.getMoid(), mKeyword);
        }
    }
}
