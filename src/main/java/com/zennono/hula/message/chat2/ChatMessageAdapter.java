/*
 * Renders the chat's message list in a RecyclerView, reading every item and the count directly
 * from an IChatDataRepository instead of holding its own list. getItemViewType turns each
 * message's content type and sender into a view type. onCreateViewHolder maps that view type to a
 * layout and a ChatMessageViewHolder subclass, and onBindViewHolder fills the holder and works out
 * which time value it gets. The repository from setRepository is handed to every holder created
 * afterwards, so it has to be set before the RecyclerView first asks for items.
 */
package com.zennono.hula.message.chat2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.holder.ChatLeftAudioViewHolder;
import com.zennono.hula.message.chat2.holder.ChatLeftCallViewHolder;
import com.zennono.hula.message.chat2.holder.ChatLeftEventViewHolder;
import com.zennono.hula.message.chat2.holder.ChatLeftGiftViewHolder;
import com.zennono.hula.message.chat2.holder.ChatLeftImageViewHolder;
import com.zennono.hula.message.chat2.holder.ChatLeftInviteViewHolder;
import com.zennono.hula.message.chat2.holder.ChatLeftLinkViewHolder;
import com.zennono.hula.message.chat2.holder.ChatLeftLiveRoomViewHolder;
import com.zennono.hula.message.chat2.holder.ChatLeftNameCardViewHolder;
import com.zennono.hula.message.chat2.holder.ChatLeftSmilieViewHolder;
import com.zennono.hula.message.chat2.holder.ChatLeftTextViewHolder;
import com.zennono.hula.message.chat2.holder.ChatLeftVideoViewHolder;
import com.zennono.hula.message.chat2.holder.ChatMessageViewHolder;
import com.zennono.hula.message.chat2.holder.ChatOtherViewHolder;
import com.zennono.hula.message.chat2.holder.ChatRightAudioViewHolder;
import com.zennono.hula.message.chat2.holder.ChatRightCallViewHolder;
import com.zennono.hula.message.chat2.holder.ChatRightGiftViewHolder;
import com.zennono.hula.message.chat2.holder.ChatRightImageViewHolder;
import com.zennono.hula.message.chat2.holder.ChatRightLinkViewHolder;
import com.zennono.hula.message.chat2.holder.ChatRightLiveRoomViewHolder;
import com.zennono.hula.message.chat2.holder.ChatRightNameCardViewHolder;
import com.zennono.hula.message.chat2.holder.ChatRightSmilieViewHolder;
import com.zennono.hula.message.chat2.holder.ChatRightTextViewHolder;
import com.zennono.hula.message.chat2.holder.ChatRightVideoViewHolder;
import com.zennono.hula.message.chat2.holder.ChatSimUserViewHolder;
import com.zennono.hula.message.chat2.holder.ChatSystemTipViewHolder;

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageViewHolder> {
    /**
     * Minimum gap, in the unit of IMMessage.getTime(), between a message and the item after it for
     * getItemTime to pass the message's own time instead of 0.
     */
    private static final int TIME_DURATION = 120000;

    private Context mContext;
    /**
     * Read on every count and item lookup and passed to each new holder. While it is null,
     * getItemCount throws NullPointerException.
     */
    private IChatDataRepository mRepository;
    private SimpleViewListener mListener;

    ChatMessageAdapter(Context context, SimpleViewListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Holders keep the reference they got when created, so replacing the repository later does not
     * reach holders already built.
     */
    public void setRepository(IChatDataRepository repository) {
        mRepository = repository;
    }

    /**
     * Content types with a sender side map to a pair of view types of equal size and opposite
     * sign; content type 5 gives 3 from another user and -3 from the current user. Content types
     * 9, 10, 14 and 26 get one view type whatever the sender, and any other content type becomes
     * 100.
     */
    @Override
    public int getItemViewType(int position) {
        IMMessage message = getItem(position);
        // Negative view types are messages sent by the current user
        switch (message.getContentType()) {
            case 1: {
                return message.getFrom() == AppData.getUid() ? -1 : 1;
            }
            case 2: {
                return message.getFrom() == AppData.getUid() ? -2 : 2;
            }
            // The view type does not follow the content number: content 3 maps to 4 and content 5
            // to 3, which onCreateViewHolder draws with the video and image layouts respectively.
            case 3: {
                return message.getFrom() == AppData.getUid() ? -4 : 4;
            }
            case 5: {
                return message.getFrom() == AppData.getUid() ? -3 : 3;
            }
            case 6: {
                return message.getFrom() == AppData.getUid() ? -7 : 7;
            }
            // Always 0, which uses the tip layout.
            case 9: {
                return 0;
            }
            // The sender is ignored here: 11 has only a left-side holder, and -11 is never
            // returned.
            case 10: {
                return 11;
            }
            case 11: {
                return message.getFrom() == AppData.getUid() ? -5 : 5;
            }
            // The sender is ignored; 10 reuses the left text layout with ChatSimUserViewHolder.
            case 14: {
                return 10;
            }
            case 15: {
                return message.getFrom() == AppData.getUid() ? -9 : 9;
            }
            case 17: {
                return message.getFrom() == AppData.getUid() ? -8 : 8;
            }
            // Content 25 and 29 map to 12 and 14, which use the call and live room layouts on both
            // sides.
            case 25: {
                return message.getFrom() == AppData.getUid() ? -12 : 12;
            }
            case 26: {
                return 13;
            }
            case 29: {
                return message.getFrom() == AppData.getUid() ? -14 : 14;
            }
            // 100 has no case of its own in onCreateViewHolder and ends up in its default branch.
            default: {
                return 100;
            }
        }
    }

    @NonNull
    @Override
    public ChatMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ChatMessageViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        switch (viewType) {
            case 0: {
                View view = inflater.inflate(R.layout.item_chat_message_tip_layout, parent, false);
                viewHolder = new ChatSystemTipViewHolder(view, mRepository, mListener);
                break;
            }
            case 1: {
                View view = inflater.inflate(R.layout.item_chat_message_left_text_layout, parent, false);
                viewHolder = new ChatLeftTextViewHolder(view, mRepository, mListener);
                break;
            }
            case 2: {
                View view = inflater.inflate(R.layout.item_chat_message_left_audio_layout, parent, false);
                viewHolder = new ChatLeftAudioViewHolder(view, mRepository, mListener);
                break;
            }
            case 3: {
                View view = inflater.inflate(R.layout.item_chat_message_left_image_layout, parent, false);
                viewHolder = new ChatLeftImageViewHolder(view, mRepository, mListener);
                break;
            }
            case 4: {
                View view = inflater.inflate(R.layout.item_chat_message_left_video_layout, parent, false);
                viewHolder = new ChatLeftVideoViewHolder(view, mRepository, mListener);
                break;
            }
            case 5: {
                View view = inflater.inflate(R.layout.item_chat_message_left_name_card_layout, parent, false);
                viewHolder = new ChatLeftNameCardViewHolder(view, mRepository, mListener);
                break;
            }
            case 7: {
                View view = inflater.inflate(R.layout.item_chat_message_left_share_layout, parent, false);
                viewHolder = new ChatLeftLinkViewHolder(view, mRepository, mListener);
                break;
            }
            case 8: {
                View view = inflater.inflate(R.layout.item_chat_message_left_gift_layout, parent, false);
                viewHolder = new ChatLeftGiftViewHolder(view, mRepository, mListener);
                break;
            }
            case 9: {
                View view = inflater.inflate(R.layout.item_chat_message_left_smilie_layout, parent, false);
                viewHolder = new ChatLeftSmilieViewHolder(view, mRepository, mListener);
                break;
            }
            // Same layout as case 1 but a different holder class. Because the view types differ,
            // the two are kept in separate recycling pools and never reused for each other.
            case 10: {
                View view = inflater.inflate(R.layout.item_chat_message_left_text_layout, parent, false);
                viewHolder = new ChatSimUserViewHolder(view, mRepository, mListener);
                break;
            }
            case 11: {
                View view = inflater.inflate(R.layout.item_chat_message_left_invite_layout, parent, false);
                viewHolder = new ChatLeftInviteViewHolder(view, mRepository, mListener);
                break;
            }
            case 12: {
                View view = inflater.inflate(R.layout.item_chat_message_left_call_layout, parent, false);
                viewHolder = new ChatLeftCallViewHolder(view, mRepository, mListener);
                break;
            }
            case 13: {
                View view = inflater.inflate(R.layout.item_chat_message_left_event_layout, parent, false);
                viewHolder = new ChatLeftEventViewHolder(view, mRepository, mListener);
                break;
            }
            case 14: {
                View view = inflater.inflate(R.layout.item_chat_message_left_live_room_layout, parent, false);
                viewHolder = new ChatLeftLiveRoomViewHolder(view, mRepository, mListener);
                break;
            }
            case -1: {
                View view = inflater.inflate(R.layout.item_chat_message_right_text_layout, parent, false);
                viewHolder = new ChatRightTextViewHolder(view, mRepository, mListener);
                break;
            }
            case -2: {
                View view = inflater.inflate(R.layout.item_chat_message_right_audio_layout, parent, false);
                viewHolder = new ChatRightAudioViewHolder(view, mRepository, mListener);
                break;
            }
            case -3: {
                View view = inflater.inflate(R.layout.item_chat_message_right_image_layout, parent, false);
                viewHolder = new ChatRightImageViewHolder(view, mRepository, mListener);
                break;
            }
            case -4: {
                View view = inflater.inflate(R.layout.item_chat_message_right_video_layout, parent, false);
                viewHolder = new ChatRightVideoViewHolder(view, mRepository, mListener);
                break;
            }
            case -5: {
                View view = inflater.inflate(R.layout.item_chat_message_right_name_card_layout, parent, false);
                viewHolder = new ChatRightNameCardViewHolder(view, mRepository, mListener);
                break;
            }
            case -7: {
                View view = inflater.inflate(R.layout.item_chat_message_right_share_layout, parent, false);
                viewHolder = new ChatRightLinkViewHolder(view, mRepository, mListener);
                break;
            }
            case -8: {
                View view = inflater.inflate(R.layout.item_chat_message_right_gift_layout, parent, false);
                viewHolder = new ChatRightGiftViewHolder(view, mRepository, mListener);
                break;
            }
            case -9: {
                View view = inflater.inflate(R.layout.item_chat_message_right_smilie_layout, parent, false);
                viewHolder = new ChatRightSmilieViewHolder(view, mRepository, mListener);
                break;
            }
            case -12: {
                View view = inflater.inflate(R.layout.item_chat_message_right_call_layout, parent, false);
                viewHolder = new ChatRightCallViewHolder(view, mRepository, mListener);
                break;
            }
            case -14: {
                View view = inflater.inflate(R.layout.item_chat_message_right_live_room_layout, parent, false);
                viewHolder = new ChatRightLiveRoomViewHolder(view, mRepository, mListener);
                break;
            }
            // Catches 100 and any other value without a case, reusing the left text layout with
            // ChatOtherViewHolder.
            default: {
                View view = inflater.inflate(R.layout.item_chat_message_left_text_layout, parent, false);
                viewHolder = new ChatOtherViewHolder(view, mRepository, mListener);
                break;
            }
        }
        return viewHolder;
    }

    /**
     * Bind order is updateInfo, then bindData with this position and message, then setTime with
     * either the message's time or 0 as decided by getItemTime.
     */
    @Override
    public void onBindViewHolder(@NonNull ChatMessageViewHolder holder, int position) {
        IMMessage message = getItem(position);
        holder.updateInfo(message);
        holder.bindData(position, message);

        long time = getItemTime(position, message.getTime());
        holder.setTime(time);
    }

    /**
     * Compares a message with the item after it, at the next higher index. When next is at or past
     * the last index, which covers the last two positions, the message's time is returned.
     * Otherwise it returns the time if it exceeds the next item's time by at least TIME_DURATION,
     * else 0. Example: with 5 items, position 3 gives next 4 ≥ 4 and returns the time. Position 1
     * with times 1,000,000 and 950,000 has a gap of 50,000 < 120,000 and returns 0.
     */
    private long getItemTime(int position, long time) {
        int next = position + 1;
        if (next >= getItemCount() - 1) {
            return time;
        }

        // A negative gap, when the next item has a later time, is also below TIME_DURATION and
        // yields 0.
        long duration = time - getItem(next).getTime();
        if (duration >= TIME_DURATION) {
            return time;
        }
        return 0;
    }

    /**
     * Positions map one to one onto the repository's list. With ChatDataRepository, an
     * out-of-range position throws from the list lookup.
     */
    public IMMessage getItem(int position) {
        return mRepository.getMessageItem(position);
    }

    /**
     * The count comes straight from the repository, so after its list changes the adapter must be
     * notified for the view to match.
     */
    @Override
    public int getItemCount() {
        return mRepository.getMessageCount();
    }


}
