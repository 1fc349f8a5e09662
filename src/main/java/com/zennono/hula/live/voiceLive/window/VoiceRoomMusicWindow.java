/*
 * Shows the voice room's music control panel and passes user input out through one WindowListener.
 * Button clicks, and volume changes the user drags on the seek bar, go straight to the listener.
 * The window does not change playback itself. The three update methods pull state the other way.
 * They read the saved track key from Prefs, the track name from LiveMusicDBManager, and play
 * state, next track and volume from the current room in VoiceLiveManager. The views change only
 * when a caller invokes one of these update methods, because the window does not watch for
 * changes.
 */
package com.zennono.hula.live.voiceLive.window;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennono.hula.core.db.mgt.LiveMusicDBManager;
import com.zennono.hula.core.db.model.LiveMusic;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;

/**
 * 语音房-音乐
 */

public class VoiceRoomMusicWindow extends VoiceRoomWindow implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private ImageView mMusicStopBtn;
    private ImageView mMusicMenuBtn;
    private TextView mMusicTitleView;
    private TextView mMusicNextView;
    private TextView mMusicVolumeView;
    private SeekBar mMusicSeekBar;
    private ImageView mMusicCenterBtn;
    private ImageView mMusicLeftBtn;
    private ImageView mMusicRightBtn;

    /**
     * Stays null until setListener is called. Every callback is null-checked, so taps before then
     * are silently dropped.
     */
    private WindowListener mListener;

    public VoiceRoomMusicWindow(@NonNull Context context) {
        super(context, R.layout.window_voice_room_music_layout);

        mMusicStopBtn = findView(R.id.voice_room_music_stop_button);
        mMusicMenuBtn = findView(R.id.voice_room_music_menu_button);
        mMusicTitleView = findView(R.id.voice_room_music_title_tv);
        mMusicNextView = findView(R.id.voice_room_music_next_tv);
        mMusicVolumeView = findView(R.id.voice_room_music_volume_tv);
        mMusicSeekBar = findView(R.id.voice_room_music_volume_seek_bar);
        mMusicCenterBtn = findView(R.id.voice_room_music_center_iv);
        mMusicLeftBtn = findView(R.id.voice_room_music_left_iv);
        mMusicRightBtn = findView(R.id.voice_room_music_right_iv);

        mMusicStopBtn.setOnClickListener(this);
        mMusicMenuBtn.setOnClickListener(this);
        mMusicCenterBtn.setOnClickListener(this);
        mMusicLeftBtn.setOnClickListener(this);
        mMusicRightBtn.setOnClickListener(this);
        mMusicSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * The saved key drives both labels: it is looked up in the database for the title and passed
     * to the room to get the following track. An empty key returns before either label is touched.
     * With no room, the title updates but the next-track label keeps its old text.
     */
    public void updateMusicInfo() {
        String prefMusic = Prefs.getLiveMusic();
        if (StringUtils.isEmpty(prefMusic)) return;

        LiveMusic prefLiveMusic = LiveMusicDBManager.getInstance().getItem(prefMusic);
        // A key with no database row clears the title rather than leaving the previous track's
        // name.
        mMusicTitleView.setText(prefLiveMusic == null ? null : prefLiveMusic.getName());

        IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
        if (liveRoom == null) return;

        LiveMusic nextLiveMusic = liveRoom.getNextMusic(prefMusic);
        mMusicNextView.setText(nextLiveMusic == null ? null : nextLiveMusic.getName());
    }

    /**
     * The centre icon shows the action a tap would take: pause while playing, play for any other
     * state value. It is not toggled by onClick, so callers must rerun this after the state
     * changes.
     */
    public void updateMusicState() {
        IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
        if (liveRoom == null) return;

        // state 1: music is playing
        if (liveRoom.getMusicState() == 1) {
            mMusicCenterBtn.setImageResource(R.drawable.voice_room_music_pause_button);
        } else {
            mMusicCenterBtn.setImageResource(R.drawable.voice_room_music_play_button);
        }
    }

    public void updateMusicVolume() {
        IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
        if (liveRoom == null) return;

        int audioVolume = liveRoom.getMusicVolume();
        // A programmatic setProgress reaches onProgressChanged with fromUser false. That means
        // syncing from the room does not echo the volume back to the listener.
        mMusicSeekBar.setProgress(audioVolume);
        // The label uses the same format as the drag handler, so a volume of 60 looks identical
        // whether it came from the room or from the user.
        mMusicVolumeView.setText(StringUtils.format(R.string.percent_number, audioVolume));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.voice_room_music_stop_button) {
            if (mListener != null) mListener.onStopButtonClick();
        } else if (id == R.id.voice_room_music_menu_button) {
            if (mListener != null) mListener.onMenuButtonClick();
        } else if (id == R.id.voice_room_music_center_iv) {
            if (mListener != null) mListener.onCenterButtonClick();
        } else if (id == R.id.voice_room_music_left_iv) {
            if (mListener != null) mListener.onLeftButtonClick();
        } else if (id == R.id.voice_room_music_right_iv) {
            if (mListener != null) mListener.onRightButtonClick();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are handled. The label updates locally at once, and the listener is
        // called on every progress step, so one drag can send many volume values.
        if (fromUser) {
            mMusicVolumeView.setText(StringUtils.format(R.string.percent_number, progress));
            if (mListener != null) mListener.onSeekBarChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Replaces any earlier listener; passing null turns all callbacks off.
     */
    public void setListener(WindowListener listener) {
        mListener = listener;
    }

    public interface WindowListener {
        void onStopButtonClick();

        void onMenuButtonClick();

        void onCenterButtonClick();

        void onLeftButtonClick();

        void onRightButtonClick();

        void onSeekBarChanged(int volume);
    }
}
