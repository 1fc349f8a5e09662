/*
 * Lists the link messages of one conversation in a RecyclerView as date header rows, each followed
 * by link cards, and filters that list by a keyword. initData loads the messages and builds
 * mDataList. searchKeyword fills mRecordList from it and keeps the keyword and its pattern, and
 * clearSearch drops them. While the keyword is non-empty, getRecord and getItemCount use
 * mRecordList, and otherwise mDataList. The view holders read the same state, so a card highlights
 * the keyword in its description and a tap reports the record at the row's current position.
 */
package com.zennono.hula.message.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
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
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.db.model.GameIcon;
import com.zennono.hula.core.db.model.IMExtendS;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.game.GameText;
import com.zennono.hula.message.R;
import com.zennono.hula.message.item.LinkRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天链接搜索适配器
 */
public class ChatRecordLinkAdapter extends BaseViewAdapter<BaseViewHolder<LinkRecord>> {

    /**
     * Search state: while it is null or empty, the full list is shown. searchKeyword sets it and
     * clearSearch resets it.
     */
    private String mKeyword;

    /**
     * Compiled from the quoted keyword. The link holder uses it only to colour the first match,
     * not to filter.
     */
    private Pattern mPattern;
    private int mLightColor;
    /**
     * Filtered link cards with no date headers. It is read only while mKeyword is non-empty.
     */
    private List<LinkRecord> mRecordList = new ArrayList<>();
    /**
     * Full list: a title record before the first card of each date, then the cards in the order
     * the query returns them.
     */
    private List<LinkRecord> mDataList = new ArrayList<>();

    public ChatRecordLinkAdapter(Context context, SimpleViewListener listener) {
        super(context, listener);
        mLightColor = CompatUtils.getColor(context, R.color.colorLightText);
    }

    /**
     * Only the key set of dateMap matters. A header is inserted the first time a date string is
     * seen, so messages of one date are grouped under it only when they arrive together. For dates
     * A, A, B the list becomes [title A, A, A, title B, B]. A null query result adds nothing.
     */
    public void initData(String groupId) {
        Map<String, Integer> dateMap = new HashMap<>();
        List<IMMessage> imMessageList = IMMessageDBManager.getInstance().searchLink(AppData.getUid(), groupId);
        LinkRecord record;
        String dateStr;
        if (imMessageList != null) {
            for (IMMessage message : imMessageList) {
                // 标题
                dateStr = DateTime.getDateTime(message.getTime());
                if (dateMap.get(dateStr) == null) {
                    dateMap.put(dateStr, 1);
                    record = new LinkRecord();
                    record.setTitle(true);
                    record.setTime(dateStr);
                    mDataList.add(record);
                }

                record = new LinkRecord();
                record.setFrom(message.getFrom());
                record.setMoId(message.getMoid());
                record.setTime(dateStr);
                record.setContent(message.getContent());
                // The extension supplies the description used for searching and for the card body,
                // and the game id used for the icon.
                record.setExtend(message.getIMExtend(IMExtendS.class));
                mDataList.add(record);
            }
        }
    }

    public void clearSearch() {
        mKeyword = null;
        mPattern = null;
        mRecordList.clear();
    }

    /**
     * Matches keyword as a plain, case-sensitive substring of each card's description, so 'ab'
     * selects 'xaby' but not 'xABy'. Headers, and cards with no extension or no description, are
     * never results. Pattern.quote makes regex characters literal, so 'a.b' highlights only the
     * text 'a.b'. keyword must be non-null because quote and contains dereference it. An empty
     * keyword compiles, but getRecord then still serves mDataList.
     */
    public void searchKeyword(String keyword) {
        mRecordList.clear();
        mKeyword = keyword;
        mPattern = Pattern.compile("(" + Pattern.quote(mKeyword) + ")");
        for (LinkRecord record : mDataList) {
            if (record.isTitle()) {
                continue;
            }
            IMExtendS link = record.getExtend();
            if (link == null) {
                continue;
            }
            String desc = link.getDesc();
            if (desc == null) {
                continue;
            }
            if (desc.contains(keyword)) {
                mRecordList.add(record);
            }
        }
    }

    /**
     * getItemCount and getItemViewType apply the same emptiness test, so a position indexes the
     * same list whose size getItemCount reported.
     */
    private LinkRecord getRecord(int position) {
        if (StringUtils.isEmpty(mKeyword)) {
            return mDataList.get(position);
        }
        return mRecordList.get(position);
    }


    @Override
    @NonNull
    public BaseViewHolder<LinkRecord> onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only 1 or 2, and both are covered by the cases below.
        BaseViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new ChatRecordTitleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_record_link_title_layout, parent, false), mListener);
                break;
            case 2:
                holder = new ChatRecordLinkViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_record_link_layout, parent, false), mListener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<LinkRecord> holder, int position) {
        holder.bind(getRecord(position), position);
    }

    @Override
    public int getItemCount() {
        if (StringUtils.isEmpty(mKeyword)) {
            return mDataList.size();
        }
        return mRecordList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers exist only in mDataList, so while a search is active every row is type 2.
        LinkRecord message = getRecord(position);
        // 1: 日期标题, 2: 链接卡片
        return message.isTitle() ? 1 : 2;
    }


    /**
     * 聊天总标题
     */
    class ChatRecordTitleViewHolder extends BaseViewHolder<LinkRecord> {

        private TextView tv;


        ChatRecordTitleViewHolder(View itemView, SimpleViewListener listener) {
            super(itemView, listener);

            // The root of the inflated title layout is itself the TextView. Any other root type
            // would fail this cast.
            tv = (TextView) itemView;
        }

        @Override
        public void bind(LinkRecord item, int position) {
            tv.setText(item.getTime());
        }
    }


    /**
     * 链接卡片布局样式
     */
    class ChatRecordLinkViewHolder extends BaseViewHolder<LinkRecord> implements View.OnClickListener {

        private ImageView from_icon_iv;
        private TextView from_name_tv;
        private TextView from_time_tv;

        private ImageView icon_iv;
        private TextView title_tv;
        private TextView content_tv;

        private int mGameId;


        ChatRecordLinkViewHolder(View itemView, SimpleViewListener listener) {
            super(itemView, listener);

            from_icon_iv = itemView.findViewById(R.id.chat_record_link_from_icon_iv);
            from_time_tv = itemView.findViewById(R.id.chat_record_link_from_time_tv);
            from_name_tv = itemView.findViewById(R.id.chat_record_link_from_name_tv);

            icon_iv = itemView.findViewById(R.id.chat_record_link_icon_iv);
            title_tv = itemView.findViewById(R.id.chat_record_link_title_tv);
            content_tv = itemView.findViewById(R.id.chat_record_link_content_tv);

            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(LinkRecord item, int position) {
            // On a cache miss, a default avatar and name are shown and an update is requested for
            // that uid. Nothing in this bind redraws the row afterwards.
            UserObject userObject = Cache.getUserRepository().get(item.getFrom());
            if (userObject == null) {
                ImageLoader.loadDefaultAvatar(getContext(), from_icon_iv);
                from_name_tv.setText(R.string.default_nick_name);
                Cache.getUserRepository().update(item.getFrom());
            } else {
                ImageLoader.loadNormal(getContext(), userObject.getAvatarUrl(), from_icon_iv);
                from_name_tv.setText(Users.getName(userObject));
            }
            from_time_tv.setText(item.getTime());

            // The header line shows the message content parsed by GameText. The body below shows
            // the extension's description instead.
            title_tv.setText(GameText.parse(item.getContent()));

            IMExtendS iMExtendS = item.getExtend();
            // The recycled row's icon, with any load still pending for it, and its content are
            // cleared first, so a record without an extension or a game icon shows none.
            ImageLoader.clear(getContext(), icon_iv);
            icon_iv.setImageDrawable(null);
            content_tv.setText(null);
            if (iMExtendS != null) {
                // Kept on the holder and overwritten on each bind that has an extension. Records
                // without one leave the previous value in place.
                mGameId = iMExtendS.getGameId();

                Game gameObject = GameDBManager.getInstance().getItem(mGameId);
                if (gameObject != null) {
                    GameIcon gameIcon = gameObject.getIcon();
                    if (gameIcon != null) {
                        // Loads the game's icon with the size suffix '_128x128'. A game or icon
                        // missing from the local database leaves the cleared image.
                        ImageLoader.loadGameIcon(getContext(), gameIcon.getIcon(), "_128x128", icon_iv);
                    }
                }
                // Highlighting runs on the parsed description, while searchKeyword matched the raw
                // one. A match that parsing changes may therefore show no colour.
                content_tv.setText(getLightText(GameText.parse(iMExtendS.getDesc())));
            }

        }

        /**
         * Colours only the first match. With pattern '(ab)' and text 'xabyab', the span covers
         * index 1 to 3 and the second 'ab' stays plain. With no active pattern or no match, the
         * plain string is returned.
         */
        private CharSequence getLightText(String messageText) {
            if (mPattern != null && messageText != null) {
                Matcher matcher = mPattern.matcher(messageText);
                if (matcher.find()) {
                    SpannableString ss = new SpannableString(messageText);
                    ss.setSpan(new ForegroundColorSpan(mLightColor), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return ss;
                }
            }
            return messageText;
        }


        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION (-1) while a layout change is pending; such a
            // tap is ignored.
            int position = getAdapterPosition();
            if (position < 0) {
                return;
            }
            // getRecord resolves through the same filtered or full list the row was bound from.
            // The listener receives action 1 with that record.
            onViewAction(1, getRecord(position));
        }
    }
}
