/*
 * Creates the on-screen view for one barrage item and attaches it to the given container. Type 1
 * gets a VIP banner with the user's name and VIP medal. Type 2 gets a gift banner naming sender
 * and receiver, the room, and the gift icon and count, with a jump to that room. Any other type
 * yields null and adds nothing. Each builder adds its view to the parent itself, which
 * BarrageEmitter relies on when it checks the container's child count.
 */
package com.zennono.hula.live.barrage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;

public class BarrageBuilder {

    public BarrageBuilder() {
    }

    public View build(ViewGroup parent, BarrageItem item) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = null;
        // Unknown types fall through, with view still null.
        switch(item.getType()) {
            case 1:
                view = buildVip(inflater, parent, item);
                break;
            case 2:
                view = buildGift(inflater, parent, item);
                break;
        }
        return view;
    }

    private View buildVip(LayoutInflater inflater, ViewGroup parent, BarrageItem item) {
        // Passing parent with attachToRoot false gives the view the parent's layout params without
        // attaching it; the explicit addView attaches it.
        View view = inflater.inflate(R.layout.view_voice_room_vip_barrage_layout, parent, false);

        TextView contentTv = view.findViewById(R.id.voice_room_barrage_content_tv);
        TextView titleTv = view.findViewById(R.id.voice_room_barrage_title_tv);
        ImageView imageView = view.findViewById(R.id.voice_room_barrage_medal_iv);

        final String vipContent = HulaTools.getUserVipName(parent.getContext(), item.getVip());
        contentTv.setText(StringUtils.format(R.string.vip_user_barrage, vipContent));
        titleTv.setText(Users.getName(item.getUid()));

        HulaTools.setUserVipMedal(imageView, item.getVip());
        imageView.setVisibility(item.getVip() > 0 ? View.VISIBLE : View.GONE);

        parent.addView(view);

        // A listener that does nothing still makes the banner clickable, so taps on it are
        // consumed rather than passed to views beneath.
        view.setOnClickListener(v -> {
            // do nothing.
        });

        return view;
    }

    private View buildGift(LayoutInflater inflater, ViewGroup parent, BarrageItem item) {
        View view = inflater.inflate(R.layout.view_voice_room_gift_barrage_layout, parent, false);
        parent.addView(view);

        View clickView = view.findViewById(R.id.voice_room_gift_barrage_click_view);
        TextView contentTv = view.findViewById(R.id.voice_room_gift_barrage_content_tv);
        TextView titleTv = view.findViewById(R.id.voice_room_gift_barrage_title_tv);
        ImageView iconImageView = view.findViewById(R.id.voice_room_gift_barrage_icon_iv);
        TextView numberTv = view.findViewById(R.id.voice_room_gift_barrage_number_tv);
        TextView goBtn = view.findViewById(R.id.voice_room_gift_barrage_go_btn);

        String userA = Users.getName(item.getUid());
        String userB = Users.getName(item.getTarget());
        // The room is read from the cache that BarrageChecker filled; on a miss, the title shows
        // room id 0.
        RoomObject object = Cache.getRoomRepository().get(item.getRid());

        contentTv.setText(StringUtils.format(R.string.voice_room_gift_barrage_content, userA, userB));
        titleTv.setText(StringUtils.format(R.string.voice_room_gift_barrage_title, object == null ? 0 : object.getRoomId()));

        // Without a local item record for the gift id, the icon view keeps whatever its layout
        // sets.
        Item info = ItemDBManager.getInstance().getItem(item.getGift());
        if(info != null) {
            String icon = info.getIcon("icon1");
            ImageLoader.loadBarrageImage(parent.getContext(), icon, "_128x128", iconImageView);
        }
        numberTv.setText(StringUtils.format(R.string.number_prefix, item.getCount()));

        IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();

        // The jump is offered only while the user is in a voice room other than the barrage's
        // room. With no current room, or the same room, the button is hidden and the click
        // listener is cleared.
        if(liveRoom  != null && liveRoom.getRoomId() != item.getRid()) {
            goBtn.setVisibility(View.VISIBLE);
            clickView.setOnClickListener(v -> {
                Navigation.startVoiceLiveActivity(view.getContext(), item.getRid());
            });
        } else {
            goBtn.setVisibility(View.GONE);
            clickView.setOnClickListener(null);
        }

        return view;
    }
}
