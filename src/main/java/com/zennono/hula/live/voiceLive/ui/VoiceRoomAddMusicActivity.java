/*
 * Scans the device for audio files and adds the chosen ones to the live music list stored through
 * LiveMusicDBManager. The Scan menu item, once permission 1002 is held, shows a scan dialog and
 * after a 2-second delay starts a MediaAudioHandler built with mHandler, whose handleMessage reads
 * the "result" list, stores each file as a LiveMusic row, refreshes the adapter and closes the
 * dialog. Cancelling the dialog or destroying the activity cancels the query and drops pending
 * handler work. The Add button marks the selected rows through updateList, may seed the saved
 * current music from the open live room, and returns RESULT_OK.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.zennono.hula.core.db.mgt.LiveMusicDBManager;
import com.zennono.hula.core.db.model.LiveMusic;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.xview.DividerDecoration;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.PinyinUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.adapter.VoiceRoomAddMusicAdapter;
import com.zennono.hula.live.voiceLive.window.VoiceRoomMusicScanDialog;
import com.zennono.hula.media.data.MediaData;
import com.zennono.hula.media.data.MediaDirectory;
import com.zennono.hula.media.handler.MediaAudioHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VoiceRoomAddMusicActivity extends BaseActivity implements SimpleOnItemClickListener, View.OnClickListener{

    /**
     * Delay in milliseconds between showing the scan dialog and starting the query; used by both
     * the menu and the permission paths.
     */
    private static final int SCAM_DELAY_TIME = 2000;

    private VoiceRoomAddMusicAdapter mAdapter;
    private VoiceRoomMusicScanDialog mScanDialog;
    private MediaAudioHandler mMediaHandler;
    private Button mAddButton;
    /**
     * Runs on the main thread. A null or empty "result" list skips the insert and refresh, but the
     * dialog is still dismissed, so a scan that finds nothing simply ends.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            List<MediaDirectory> list = data.getParcelableArrayList("result");
            if(list != null && !list.isEmpty()){
                addMusicList(list);
                mAdapter.updateList();
                mAdapter.notifyDataSetChanged();
            }
            dismissLoading();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_room_add_music_layout);
        initActionBar(true, R.string.voice_room_add_music_title);
        createTextMenu(R.string.scan);
        setMenuVisible(true);
        initView();
    }

    private void initView(){
        mAddButton = findView(R.id.voice_room_music_add_button);
        mAddButton.setOnClickListener(this);
        RecyclerView recyclerView = findView(R.id.voice_room_add_music_list_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerDecoration decoration = new DividerDecoration(this);
        decoration.setResource(R.drawable.voice_room_item_divider);
        recyclerView.addItemDecoration(decoration);
        mAdapter = new VoiceRoomAddMusicAdapter(this, this);
        mAdapter.updateList();
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onMenuItemClick() {
        // Without permission the scan is started instead from onRequestPermissionsResult for
        // request code 1002.
        if(Permissions.check(this, 1002, true)) {
            showLoading();
            mHandler.postDelayed(this::startScanning, SCAM_DELAY_TIME);
        }
    }

    /**
     * Flattens every directory into one LiveMusic per file, carrying the directory, file path,
     * short name and the PinyinUtils first letter of that name, and inserts them in a single
     * insertList call.
     */
    private void addMusicList(List<MediaDirectory> list){
        List<LiveMusic> items = new ArrayList<>();
        for(MediaDirectory dir : list){
            for(MediaData data : dir.getList()){
                LiveMusic item = new LiveMusic();
                item.setDir(dir.getDir());
                item.setFile(data.getData());
                item.setName(FileUtils.getFileShortName(data.getData()));
                item.setLetter(PinyinUtils.getFirstLetter(item.getName()));
                items.add(item);
            }
        }
        LiveMusicDBManager.getInstance().insertList(items);
    }

    private void startScanning() {
        // Created lazily and reused; cancelScanning nulls it so the next scan builds a fresh
        // handler.
        if(mMediaHandler == null){
            mMediaHandler = new MediaAudioHandler(this, mHandler);
        }
        mMediaHandler.startQuery();
    }

    private void cancelScanning() {
        if(mMediaHandler != null){
            mMediaHandler.cancel();
            mMediaHandler = null;
        }
        if(mHandler != null){
            // Passing null removes both a pending delayed startScanning and any result message not
            // yet handled.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void showLoading() {
        if(mScanDialog == null){
            mScanDialog = new VoiceRoomMusicScanDialog(this);
        }
        // Cancelling the dialog stops the query, so a scan never outlives its dialog.
        mScanDialog.setOnCancelListener(dialog -> cancelScanning());
        mScanDialog.show();
        mScanDialog.startLoading();
    }

    private void dismissLoading() {
        if(mScanDialog != null){
            mScanDialog.stopLoading();
            mScanDialog.dismiss();
            // Nulling the field makes the next showLoading create a new dialog.
            mScanDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling first means no result message can arrive after the dialog is gone.
        cancelScanning();
        dismissLoading();
        super.onDestroy();
    }

    @Override
    public void onItemClick(int position) {
        // Position 0 is the select-all row; positive positions act on a single item, and negative
        // ones change nothing.
        if(position == 0){
            mAdapter.selectAll();
            mAdapter.notifyDataSetChanged();
        }else if(position > 0){
            mAdapter.selectItem(position);
            mAdapter.notifyDataSetChanged();
        }
        // The Add button is enabled only while the adapter reports a selection.
        mAddButton.setEnabled(mAdapter.isSelected());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.voice_room_music_add_button){
            Collection<LiveMusic> list = mAdapter.getSelected();
            // An empty selection does nothing and the screen stays open.
            if(list != null && !list.isEmpty()){
                LiveMusicDBManager.getInstance().updateList(list, true);
                // Only when no current music is saved and a live room is open with at least one
                // music item is that first item's file saved.
                if(StringUtils.isEmpty(Prefs.getLiveMusic())){
                    IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
                    if(liveRoom != null){
                        LiveMusic item = liveRoom.getFirstMusic();
                        if(item != null){
                            Prefs.setLiveMusic(item.getFile());
                        }
                    }
                }
                setResult(RESULT_OK);
                smoothFinish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1002){
            if(Permissions.granted(grantResults)){
                showLoading();
                // The handler may already be nulled elsewhere, so it is checked before posting.
                if(mHandler != null) {
                    mHandler.postDelayed(this::startScanning, SCAM_DELAY_TIME);
                }
            }
        }
    }
}
