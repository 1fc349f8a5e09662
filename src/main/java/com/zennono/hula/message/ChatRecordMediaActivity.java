/*
 * Lists a chat's images and videos in a four-column grid grouped under title rows, and lets the
 * user select up to MAX_COUNT of them to forward, delete or save. The adapter holds the records
 * and the selection. The activity reacts to adapter actions through onAction and, after each
 * change, keeps the action-bar title, the menu text and the bottom option bar in step with the
 * selection. Deletion removes the rows from the message database, recomputes the chat's last
 * message and posts an IMEvent listing the removed ids. Downloads run one at a time from a queue,
 * and each success starts the next.
 */
package com.zennono.hula.message;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.MediaManager;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.tools.XLoadManager;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.adapter.ChatRecordMediaAdapter;
import com.zennono.hula.message.item.MediaRecord;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class ChatRecordMediaActivity extends BaseActivity implements View.OnClickListener, SimpleViewListener {
    
    /**
     * Upper bound on selected items, checked before each new selection in setItemSelected.
     */
    public final static int MAX_COUNT = 9;
    
    private TextView                mTimeView;
    private TextView                mEmptyView;
    private RecyclerView            mRecyclerView;
    private View                    mOptionsView;
    private ImageView               mView1;
    private ImageView               mView2;
    private ImageView               mView3;
    private GridLayoutManager       mLayoutManager;
    
    private ChatRecordMediaAdapter  mAdapter;
    
    private String mChatId = null;
    /**
     * Records still waiting to download; filled from the selection on each download click and
     * drained by doDownloadImage.
     */
    private Queue<MediaRecord> mDownloadQueue = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_record_media_layout);
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        // Must come after initAdapter, because it fills that adapter with the chat's records.
        initData();
        initActionBar(true, R.string.chat_record_images_and_video);
        createTextMenu(R.string.select);
        // The Select menu appears only when there is at least one record.
        setMenuVisible(mAdapter.getItemCount() > 0);
    }
    
    private void initView() {
        mTimeView      = (TextView) findView(R.id.chat_record_media_time_tv);
        mEmptyView     = (TextView) findView(R.id.chat_record_media_empty_tv);
        mRecyclerView  = (RecyclerView) findView(R.id.chat_record_media_grid_rv);
        mOptionsView   = findView(R.id.chat_record_media_options_view);
        mView1         = (ImageView) findView(R.id.chat_record_media_transfer_iv);
        mView2         = (ImageView) findView(R.id.chat_record_media_delete_iv);
        mView3         = (ImageView) findView(R.id.chat_record_media_download_iv);
        
        mLayoutManager = new GridLayoutManager(this, 4);
        // Title rows take the whole row, media items one cell each
        GridLayoutManager.SpanSizeLookup lookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // For example, a title followed by 6 media items fills one full row, then a row of
                // 4 cells and a row of 2.
                return mAdapter.getRecord(position).isTitle() ? 4 : 1;
            }
        };
        mLayoutManager.setSpanSizeLookup(lookup);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The floating time label shows only while the list is moving and hides once it
                // settles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mTimeView.setVisibility(View.GONE);
                }else {
                    mTimeView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The guard avoids reading a record from an empty adapter. The label shows the
                // time of the first visible row, which may be a title row.
                if (mAdapter.getItemCount() > 0) {
                    int index = mLayoutManager.findFirstVisibleItemPosition();
                    MediaRecord record = mAdapter.getRecord(index);
                    mTimeView.setText(record.getTime());
                }
            }
        });
        
        mView1.setOnClickListener(this);
        mView2.setOnClickListener(this);
        mView3.setOnClickListener(this);
    }

    private void getBundle(Bundle bundle) {
        if (bundle == null) {
            mChatId     = getIntent().getStringExtra("chat_id");
        }else {
            mChatId     = bundle.getString("chat_id");
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("chat_id", mChatId);
        super.onSaveInstanceState(outState);
    }

    private void initAdapter() {
        mAdapter = new ChatRecordMediaAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }
    
    private void initData() {
        // Reloads the records for mChatId; this also runs after a deletion so that removed items
        // drop out.
        mAdapter.updateData(mChatId);
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getItemCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
        }else {
            mEmptyView.setVisibility(View.VISIBLE);
            // The time label is hidden as well, since there is nothing to date.
            mTimeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // setOptionState disables these three buttons whenever the selection is empty.
        if (v.getId() == R.id.chat_record_media_transfer_iv) {
            List<IMMessage> list = new ArrayList<>();
            List<MediaRecord> selectList = mAdapter.getSelectedList();
            for (MediaRecord record : selectList) {
                list.add(record.getMessage());
            }
            ShareInfo info = new ShareInfo();
            // Type 10 marks a share of messages.
            info.setType(10);
            info.setMessages(list);
            Navigation.startSelectChatActivity(this, info, RequestCode.SELECT_CHAT);
        }else if (v.getId() == R.id.chat_record_media_delete_iv) {
            JSONArray jsonArray = new JSONArray();
            List<MediaRecord> selectList = mAdapter.getSelectedList();
            for (MediaRecord record : selectList) {
                // Each id is collected for the event while that row is deleted from the database,
                // one record at a time.
                jsonArray.put(record.getMoId());
                IMMessageDBManager.getInstance().deleteItem(AppData.getUid(), mChatId, record.getMoId());
            }
            // After the deletions, the chat's latest remaining message id is read back and stored
            // on the chat through updateMessage.
            String newId = IMMessageDBManager.getInstance().getLast(AppData.getUid(), mChatId);
            IMChatDBManager.getInstance().updateMessage(AppData.getUid(), mChatId, newId);
            
            IMEvent event = new IMEvent();
            // Event 1461 carries the chatId, the deleted ids as a JSON array string, and the new
            // last id.
            event.setId(1461);
            event.put("chatId", mChatId);
            event.put("list", jsonArray.toString());
            event.put("newId", newId);
            EventBus.getDefault().post(event);
            
            // This is the same call the menu item uses to change select mode. After it, the data
            // is reloaded and every view that depends on the selection is refreshed.
            mAdapter.setSelectMode();
            
            initData();
            setTitleText();
            setMenuText();
            setOptionVisible();
            setOptionState();
        }else if (v.getId() == R.id.chat_record_media_download_iv) {
            // A fresh queue is built on each click from a copy of the current selection, so later
            // changes to the selection do not alter a batch already running.
            mDownloadQueue = new LinkedList<MediaRecord>();
            List<MediaRecord> selectList = mAdapter.getSelectedList();
            mDownloadQueue.addAll(selectList);
            doDownloadImage();
        }
    }
    
    private void doDownloadImage() {
        // Takes the head of the queue. A success with items left calls this method again, so the
        // files download strictly in order, one at a time.
        XLoadManager.downloadMediaFile(mDownloadQueue.poll(), new SimpleFileLoaderListener() {
            @Override
            public void onStarted() {
                showLoadingDialog(R.string.downloading);
            }
            
            @Override
            public void onUpdate(int progress) {
                // The progress value and a literal "%" fill the two placeholders of the format
                // resource, for example 42 and "%".
                String progressText = StringUtils.format(R.string.downloading_progress, progress, "%");
                updateLoadingDialog(progressText);
            }
            
            @Override
            public void onSuccess(MFile mFile) {
                MediaManager.save(ChatRecordMediaActivity.this, mFile);
                if (mDownloadQueue != null && !mDownloadQueue.isEmpty()) {
                    doDownloadImage();
                }else {
                    dismissLoadingDialog();
                    // The toast names only the folder of the last saved file.
                    String path = FileUtils.getFileDir(mFile.getFilePath());
                    showToast(StringUtils.format(R.string.save_target_dir_success, path));
                }
            }
            
            @Override
            public void onFailed(int errorCode) {
                showToast(R.string.download_failed);
                dismissLoadingDialog();
                if (mDownloadQueue != null) {
                    mDownloadQueue.clear();
                }
            }
        });
    }

    @Override
    public void onMenuItemClick() {
        // Switches select mode through the adapter, then redraws the rows and refreshes the title,
        // menu text and option bar to match.
        mAdapter.setSelectMode();
        mAdapter.notifyDataSetChanged();
        setTitleText();
        setMenuText();
        setOptionVisible();
        setOptionState();
    }
    
    private void setMenuText() {
        if (mAdapter.isSelectMode()) {
            setMenuTitle(getString(R.string.cancel));
        }else {
            setMenuTitle(getString(R.string.select));
        }
    }

    private void setTitleText() {
        if (mAdapter.isSelectMode()) {
            // In select mode the title shows the live count of selected items.
            setActionbarTitle(StringUtils.format(R.string.search_chat_record_select_file_title, mAdapter.getSelectCount()));
        }else {
            setActionbarTitle(getString(R.string.picture));
        }
    }
    
    private void setOptionVisible() {
        if (mAdapter.isSelectMode()) {
            mOptionsView.setVisibility(View.VISIBLE);
        }else {
            mOptionsView.setVisibility(View.GONE);
        }
    }
    
    private void setOptionState() {
        if (mAdapter.getSelectCount() > 0) {
            mOptionsView.setAlpha(1.0F);
            mView1.setEnabled(true);
            mView2.setEnabled(true);
            mView3.setEnabled(true);
        }else {
            // With nothing selected, the bar is dimmed to 0.3 alpha and all three buttons are
            // disabled.
            mOptionsView.setAlpha(0.3f);
            mView1.setEnabled(false);
            mView2.setEnabled(false);
            mView3.setEnabled(false);
        }
    }

    @Override
    public void onAction(int action, int index, View view, Object... args) {
        // Action 1 toggles the selection of args[0], action 2 opens the viewer at adapter position
        // index, and any other action is ignored.
        switch (action) {
        case 1:
            setItemSelected((MediaRecord)args[0]);
            break;
        case 2:
            ArrayList<Rect> rects = new ArrayList<Rect>();
            ArrayList<MediaInfo> medias = new ArrayList<MediaInfo>();
            // Title rows are skipped, so index is mapped to a position among media only. For
            // example, with data [title, A, B, title, C] and index 4, medias becomes [A, B, C] and
            // currentIndex becomes 2.
            int currentIndex = 0;
            List<MediaRecord> dataList = mAdapter.getDataList();
            int count = dataList.size();
            for (int i = 0; i < count; i++) {
                MediaRecord record = dataList.get(i);
                if (record.isTitle()) {
                    continue;
                }
                if (index == i) {
                    currentIndex = medias.size();
                }
                medias.add(record);
                // Each item's rect, taken from the view laid out at position i, gives the viewer
                // the on-screen bounds of that item.
                rects.add(getItemRect(i));
            }
            Navigation.startMediaDisplayActivity(this, null, "_256x256", currentIndex, rects, medias);
            break;
        default:
            break;
        }
    }
    
    public Rect getItemRect(int index) {
        // findViewByPosition finds only rows that are currently laid out.
        View root = mLayoutManager.findViewByPosition(index);
        View view = ViewTools.getView(root, R.id.chat_record_picture_iv);
        return ViewTools.getViewRect(view);
    }
    
    private void setItemSelected(MediaRecord record) {
        // Deselecting is always allowed. Selecting is refused once MAX_COUNT (9) items are held,
        // so a tenth tap shows a toast and returns without refreshing the title or the option bar.
        if (mAdapter.isSelected(record)) {
            mAdapter.removeSelected(record);
            mAdapter.notifyDataSetChanged();
        }else {
            if (mAdapter.getSelectCount() >= MAX_COUNT) {
                showToast(StringUtils.format(R.string.image_max_select, MAX_COUNT));
                return;
            }
            mAdapter.addSelected(record);
            mAdapter.notifyDataSetChanged();
        }
        setTitleText();
        setOptionVisible();
        setOptionState();
    }
}
