/*
 * Shows the chat option icons as a RecyclerView list, using the array that ChatOptions returns for
 * the chat type. Each row shows a drawable and the label that ChatOptions.getName finds for it. A
 * click passes only the row position to the listener, and getItem turns that position back into
 * the drawable.
 */
package com.zennono.hula.message.chat2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.message.R;

class ChatOptionsAdapter extends RecyclerView.Adapter<ChatOptionsAdapter.OptionViewHolder> {

    /**
     * Stays null until updateData runs; while it is null the list has no rows.
     */
    private int[] mOptions;
    private Context mContext;
    private SimpleOnItemClickListener mListener;

    ChatOptionsAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Only swaps the array that getItemCount and onBindViewHolder read.
     */
    public void updateData(int chatType) {
        mOptions = ChatOptions.getOptions(chatType);
    }

    @Override
    @NonNull
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_more_option_layout,
                parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
        holder.bind(mOptions[position]);
    }

    @Override
    public int getItemCount() {
        return mOptions == null ? 0 : mOptions.length;
    }

    /**
     * Throws if updateData has not run yet, because mOptions is still null. The int is boxed into
     * an Integer.
     */
    public Integer getItem(int position) {
        return mOptions[position];
    }

    class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mImageView;
        private TextView mTextView;

        OptionViewHolder(View view) {
            super(view);
            mImageView = (ImageView)view.findViewById(R.id.chat_option_item_icon_iv);
            mTextView = (TextView) view.findViewById(R.id.chat_option_item_name_tv);
            view.setOnClickListener(this);
        }

        /**
         * The drawable id is used for both the icon and the label lookup.
         */
        public void bind(Integer iconRes) {
            mImageView.setImageResource(iconRes);
            mTextView.setText(ChatOptions.getName(iconRes));
        }

        @Override
        public void onClick(View view) {
            if(mListener != null) {
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
