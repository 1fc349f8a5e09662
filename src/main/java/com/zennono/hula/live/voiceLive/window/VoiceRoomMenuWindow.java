/*
 * A drop-down menu dialog placed in a top corner, listing icon-and-title items in a RecyclerView.
 * updateList rebuilds the items from the current room's role and audio state. Tapping an item
 * closes the menu and reports that item's title string resource id to the MenuItemListener given
 * to the constructor.
 */
package com.zennono.hula.live.voiceLive.window;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;

import java.util.ArrayList;
import java.util.List;

public class VoiceRoomMenuWindow extends AppCompatDialog {

    private VoiceRoomMenuAdapter mAdapter;

    private MenuItemListener mListener;

    public VoiceRoomMenuWindow(Context context, MenuItemListener listener) {
        super(context, R.style.MenuWindow);
        mListener = listener;

        // 设置内容view
        setContentView(R.layout.window_voice_room_menu_layout);

        // 设置列表
        RecyclerView listView = (RecyclerView) findViewById(R.id.voice_room_menu_list_rv);
        // The adapter is created only when the layout contains the list view.
        if (listView != null) {
            listView.setLayoutManager(new LinearLayoutManager(getContext()));
            listView.setItemAnimator(new DefaultItemAnimator());
            listView.setHasFixedSize(true);
            mAdapter = new VoiceRoomMenuAdapter();
            listView.setAdapter(mAdapter);
        }

        // 初始化窗口位置和大小
        Window window = getWindow();
        if (window != null) {
            // Chooses START for right-to-left and END otherwise. The x and y offsets then place
            // the menu 12dp in from that side and 50dp down from the top.
            window.setGravity(Gravity.TOP | (ApolloUtils.isRtl() ? Gravity.START : Gravity.END));
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.width = ScreenUtils.dipToPx(getContext(), 168.f);
            attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attr.x = ScreenUtils.dipToPx(getContext(), 12.f);
            attr.y = ScreenUtils.dipToPx(getContext(), 50.f);
            window.setAttributes(attr);
        }
    }

    /**
     * Pairs an icon with a title. The title resource id also serves as the item's identity when it
     * is tapped.
     */
    class VoiceRoomMenuItem {

        @DrawableRes
        public int mImageId;
        @StringRes
        public int mTitleId;

        VoiceRoomMenuItem(@DrawableRes int imageRes, @StringRes int titleId) {
            mImageId = imageRes;
            mTitleId = titleId;
        }
    }

    class VoiceRoomMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mIconView;

        private TextView mTitleView;

        /**
         * Title string id of the bound item, passed to the listener on tap.
         */
        private int mItemId;

        VoiceRoomMenuViewHolder(View itemView) {
            super(itemView);
            mIconView = (ImageView) itemView.findViewById(R.id.widget_popup_item_icon_iv);
            mTitleView = (TextView) itemView.findViewById(R.id.widget_popup_item_title_tv);
            itemView.setOnClickListener(this);
        }

        public void bind(VoiceRoomMenuItem item) {
            mItemId = item.mTitleId;
            mIconView.setImageResource(item.mImageId);
            mTitleView.setText(item.mTitleId);
        }

        @Override
        public void onClick(View v) {
            // Closes the menu before notifying, so the listener can open another window without
            // this one still showing.
            dismiss();

            if (mListener != null) {
                mListener.onMenuItemClick(mItemId);
            }
        }
    }

    class VoiceRoomMenuAdapter extends RecyclerView.Adapter<VoiceRoomMenuViewHolder> {

        /**
         * Filled only through clearList and addItem. Whoever changes it must call
         * notifyDataSetChanged.
         */
        List<VoiceRoomMenuItem> mList = new ArrayList<>();

        void clearList() {
            mList.clear();
        }

        void addItem(VoiceRoomMenuItem item) {
            mList.add(item);
        }

        @NonNull
        @Override
        public VoiceRoomMenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_voice_room_menu_layout, parent, false);
            return new VoiceRoomMenuViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull VoiceRoomMenuViewHolder holder, int position) {
            holder.bind(getItem(position));
        }

        public VoiceRoomMenuItem getItem(int position) {
            return mList.get(position);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    /**
     * An owner (role 1) gets setting, member, themes and upgrade; other roles get only member.
     * Then a single sound entry is appended, offering the opposite of the current state: "sound
     * on" when audio is disabled, "sound off" otherwise. That makes five items for an owner and
     * two for anyone else.
     */
    public void updateList() {
        mAdapter.clearList();
        IVoiceLiveRoom room = VoiceLiveManager.getInstance().getLiveRoom();
        if (room != null) {
            // 角色 1 为房主
            if (room.getSelfRole() == 1) {
                mAdapter.addItem(new VoiceRoomMenuItem(R.drawable.voice_room_menu_setting, R.string.voice_room_menu_setting));
                mAdapter.addItem(new VoiceRoomMenuItem(R.drawable.voice_room_menu_member, R.string.voice_room_menu_member));
                mAdapter.addItem(new VoiceRoomMenuItem(R.drawable.voice_room_menu_themes, R.string.voice_room_menu_themes));
                mAdapter.addItem(new VoiceRoomMenuItem(R.drawable.voice_room_menu_upgrade, R.string.voice_room_menu_upgrade));
            } else {
                mAdapter.addItem(new VoiceRoomMenuItem(R.drawable.voice_room_menu_member, R.string.voice_room_menu_member));
            }
            if (room.isDisableAudio()) {
                mAdapter.addItem(new VoiceRoomMenuItem(R.drawable.voice_room_menu_sound_on, R.string.voice_room_menu_sound_on));
            } else {
                mAdapter.addItem(new VoiceRoomMenuItem(R.drawable.voice_room_menu_sound_off, R.string.voice_room_menu_sound_off));
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    public interface MenuItemListener {
        /**
         * The argument is the tapped item's title string resource id.
         */
        void onMenuItemClick(int item);
    }
}
