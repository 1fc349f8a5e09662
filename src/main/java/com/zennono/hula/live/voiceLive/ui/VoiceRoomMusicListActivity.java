/*
 * Shows the saved voice-room music tracks with an alphabetical index bar. Tapping a track returns
 * its file path as the activity result, and an edit mode lets the user delete tracks one at a time
 * or clear them all. The adapter holds both the list and the edit flag; the menu item, the back
 * key and the bottom button each read or flip that flag, then relabel the controls to match. The
 * current track path lives in Prefs. When a removal leaves Prefs empty, the live room's first
 * music, if any, is stored in its place. New tracks are added in a separate activity started for a
 * result, and the list is reloaded when it returns OK.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennono.hula.core.db.mgt.LiveMusicDBManager;
import com.zennono.hula.core.db.model.LiveMusic;
import com.zennono.hula.core.simple.SimpleOnItemClickListener2;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.SlideIndexBar;
import com.zennono.hula.core.ui.widgets.xview.DividerDecoration;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.adapter.VoiceRoomMusicAdapter;

public class VoiceRoomMusicListActivity extends BaseActivity
        implements
        View.OnClickListener,
        SimpleOnItemClickListener2,
        SlideIndexBar.OnIndexChangeListener
{
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    /**
     * Kept as a field so index-bar selections can scroll the list directly through it.
     */
    private LinearLayoutManager mLayoutManager;
    private VoiceRoomMusicAdapter mAdapter;
    /**
     * Created lazily on first delete and reused; only its content and confirm listener change per
     * item.
     */
    private MessageDialog mDeleteDialog;
    private Button mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_room_music_list_layout);
        // Must run before checkEmptyView, which reads the adapter that initView creates.
        initView();
        initActionBar(true, R.string.voice_room_my_music_title);
        createTextMenu(R.string.edit);
        setMenuVisible(true);
        checkEmptyView();
    }

    private void initView()
    {
        mRecyclerView = findView(R.id.voice_room_music_list_rv);
        mEmptyView = findView(R.id.voice_room_music_empty_view);
        mButton = findView(R.id.voice_room_music_button);
        mButton.setOnClickListener(this);
        SlideIndexBar indexBar = findView(R.id.voice_room_music_index_bar);
        indexBar.setOnIndexChangeListener(this);
        // The 12dp text size is converted to pixels for this screen's density.
        indexBar.setTextSize(ScreenUtils.dipToPx(this, 12f));
        indexBar.setTextColor(ContextCompat.getColor(this, R.color.white_80));
        indexBar.setBackground2(ContextCompat.getColor(this, R.color.black_50));
        indexBar.bind((TextView) findView(R.id.view_common_index_tip));
        DividerDecoration decoration = new DividerDecoration(this);
        decoration.setResource(R.drawable.voice_room_item_divider);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new VoiceRoomMusicAdapter(this);
        // Hands the adapter the stored current track path before the list is built.
        mAdapter.setMusic(Prefs.getLiveMusic());
        mAdapter.updateList();
        mRecyclerView.setAdapter(mAdapter);
    }

    private void checkEmptyView()
    {
        // With zero items the empty view is shown over the list; any item hides it.
        mEmptyView.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    private void toggleEditState()
    {
        // Reads the adapter's flag after it has already been flipped. In edit mode the menu offers
        // cancel and the button clears all; otherwise the menu offers edit and the button adds
        // music.
        if (mAdapter.isEditState())
        {
            setMenuTitle(getString(R.string.cancel));
            mButton.setText(R.string.voice_room_clear_music);
        }
        else
        {
            setMenuTitle(getString(R.string.edit));
            mButton.setText(R.string.voice_room_add_music);
        }
    }

    @Override
    public void onIndexChanged(int selectedIndex, String selectedText)
    {
        // Index 0 always means the top. The scroll is posted, so it runs on a later message-loop
        // turn rather than inside the callback.
        if (selectedIndex == 0)
        {
            mRecyclerView.post(()->mLayoutManager.scrollToPositionWithOffset(0, 0));
        }
        else
        {
            // A negative position means no item matches the letter, so the list stays put. For
            // example, if the first "B" track is item 5, picking "B" puts item 5 at the top with
            // offset 0.
            int position = mAdapter.getPosition(selectedText);
            if (position >= 0)
            {
                mLayoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
    }

    @Override
    public void onMenuItemClick()
    {
        // Flips the flag, redraws every row for the new mode, then relabels the menu and button,
        // in that order.
        mAdapter.toggleState();
        mAdapter.notifyDataSetChanged();
        toggleEditState();
    }

    @Override
    public void onClick(View v)
    {
        // Only mButton registers this listener, so the view id is not checked. Its action depends
        // on the current mode.
        if (mAdapter.isEditState())
        {
            // Clear-all: the database manager gets updateAll(false), the stored current track is
            // set to null, and the adapter list is emptied.
            LiveMusicDBManager.getInstance().updateAll(false);
            Prefs.setLiveMusic(null);
            mAdapter.clearList();
            mAdapter.notifyDataSetChanged();
        }
        else
        {
            // The result comes back through onActivityResult with this same request code.
            Navigation.startVoiceRoomAddMusicActivity(this, RequestCode.VOICE_ROOM_ADD_MUSIC);
        }
    }

    @Override
    public void onItemClick(View view, int position)
    {
        // Negative positions are ignored before any adapter lookup.
        if (position < 0)
        {
            return;
        }
        if (view.getId() == R.id.voice_room_music_delete_button)
        {
            showDeleteDialog(position);
        }
        else
        {
            LiveMusic music = mAdapter.getItem(position);
            // An existing file becomes the current track. Its path is returned under the "result"
            // extra with RESULT_OK, and the screen closes.
            if (FileUtils.exists(music.getFile()))
            {
                Prefs.setLiveMusic(music.getFile());
                Intent data = new Intent();
                data.putExtra("result", music.getFile());
                setResult(RESULT_OK, data);
                smoothFinish();
            }
            else
            {
                // A missing file has its database row deleted and its adapter entry removed.
                showToast(R.string.file_not_exist_or_error);
                LiveMusicDBManager.getInstance().deleteItem(music.getFile());
                // Only when no current track is stored does the live room's first music, if there
                // is a room and it has one, become the replacement.
                if (StringUtils.isEmpty(Prefs.getLiveMusic()))
                {
                    IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
                    if (liveRoom != null)
                    {
                        LiveMusic liveMusic = liveRoom.getFirstMusic();
                        if (liveMusic != null)
                        {
                            Prefs.setLiveMusic(liveMusic.getFile());
                        }
                    }
                }
                mAdapter.removeItem(music);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showDeleteDialog(int position)
    {
        // The item is read now, and the confirm lambda keeps that object, so a later list change
        // does not retarget the dialog.
        LiveMusic music = mAdapter.getItem(position);
        if (mDeleteDialog == null)
        {
            mDeleteDialog = new MessageDialog(this);
            mDeleteDialog.setCancelable(true);
            mDeleteDialog.setCancelBtn(R.string.cancel);
            mDeleteDialog.setConfirmBtn(R.string.confirm);
        }
        mDeleteDialog.setContent(StringUtils.format(R.string.voice_room_delete_music_tip, music.getName()));
        // The listener is replaced on every show, so confirming always acts on the most recently
        // chosen track.
        mDeleteDialog.setOnDialogConfirmListener(() ->
        {
            // Passes the track path and false to updateItem, then applies the same empty-Prefs
            // fallback as a missing file before removing the item from the list.
            LiveMusicDBManager.getInstance().updateItem(music.getFile(), false);
            if (StringUtils.isEmpty(Prefs.getLiveMusic()))
            {
                IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
                if (liveRoom != null)
                {
                    LiveMusic liveMusic = liveRoom.getFirstMusic();
                    if (liveMusic != null)
                    {
                        Prefs.setLiveMusic(liveMusic.getFile());
                    }
                }
            }
            mAdapter.removeItem(music);
            mAdapter.notifyDataSetChanged();
        });
        mDeleteDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes, or without OK, leave the list untouched.
        if (requestCode == RequestCode.VOICE_ROOM_ADD_MUSIC && resultCode == RESULT_OK)
        {
            // Reloads from the adapter's source, redraws, and refreshes the empty view, since
            // tracks may have been added.
            mAdapter.updateList();
            mAdapter.notifyDataSetChanged();
            checkEmptyView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // In edit mode, back leaves edit mode instead of closing the screen; returning true
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && mAdapter.isEditState())
        {
            mAdapter.toggleState();
            mAdapter.notifyDataSetChanged();
            toggleEditState();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy()
    {
        if (mDeleteDialog != null)
        {
            // Dismissed here so the dialog window is not left attached to a destroyed activity.
            mDeleteDialog.dismiss();
            mDeleteDialog = null;
        }
        super.onDestroy();
    }
}
