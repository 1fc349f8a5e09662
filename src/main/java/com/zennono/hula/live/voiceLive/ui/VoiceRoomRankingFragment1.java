/*
 * Supplies the first ranking set, using the live room's getters that end in 1. Each getter looks
 * up the current room on every call and returns a null list or zero when no room is active.
 */
package com.zennono.hula.live.voiceLive.ui;

import com.zennono.hula.core.data.RankingItemData;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;

import java.util.List;

public class VoiceRoomRankingFragment1 extends VoiceRoomRankingFragment
{
    @Override
    public List<RankingItemData> getRankingList()
    {
        // Not cached, so each call reflects whichever room is active at that moment.
        IVoiceLiveRoom linkRoom = VoiceLiveManager.getInstance().getLiveRoom();
        return linkRoom == null ? null : linkRoom.getRankingList1();
    }

    @Override
    public long getRankingTime()
    {
        IVoiceLiveRoom linkRoom = VoiceLiveManager.getInstance().getLiveRoom();
        return linkRoom == null ? 0L : linkRoom.getRankingTime1();
    }

    @Override
    public int getRankingHints()
    {
        IVoiceLiveRoom linkRoom = VoiceLiveManager.getInstance().getLiveRoom();
        return linkRoom == null ? 0 : linkRoom.getRankingHints1();
    }

    @Override
    public int getSelfHints()
    {
        IVoiceLiveRoom linkRoom = VoiceLiveManager.getInstance().getLiveRoom();
        return linkRoom == null ? 0 : linkRoom.getSelfHints1();
    }
}
