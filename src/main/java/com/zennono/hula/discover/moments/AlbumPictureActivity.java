/*
 * Displays the images and videos of a list of dynamics as one swipeable full-screen pager, with a
 * header showing date and page count and a footer showing text, lock state, like and comment
 * counts. The dynamics and the start page come from the intent or the saved state; their media are
 * flattened into one AlbumInfo list that the pager adapter and every page lookup share, each entry
 * pointing back to its dynamic by index. Taps hide and show the header through a four-state
 * animation driven by delayed handler messages. Menu actions share, download or delete the current
 * item, and EventBus events keep like and comment counts current.
 */
package com.zennono.hula.discover.moments;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.bean.AlbumInfo;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.DynamicResultRespData;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.event.DynamicEvent;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.simple.SimpleOnPageChangeListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.MediaManager;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.XLoadManager;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.menu.BottomMenuWindow;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.media.common.MediaPagerAdapter;
import com.zennono.hula.media.widgets.MediaDisplayListener;
import com.zennono.hula.media.widgets.MediaDisplayView;
import com.zennono.hula.media.widgets.VideoDisplayView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click, HTTP result and video player listener, so the callbacks below all work on
 * the shared fields rather than on per-page objects.
 */
public class AlbumPictureActivity extends BaseActivity implements View.OnClickListener, HttpReceiver,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {

    // Action bar animation states
    private static final int BACKING = 3;
    private static final int COMPLETE = 2;
    private static final int DEFAULT = 0;
    /**
     * Used both as the animator duration and as the delay of the finish messages, so the state
     * change lands when the animation ends.
     */
    private static final long DURATION = 300L;
    private static final int MSG_BACK_FINISH = 102;
    private static final int MSG_PLAY_FINISH = 101;
    private static final int PLAYING = 1;

    private View mActionView;
    private AlbumAdapter mAdapter;
    private ObjectAnimator mAnimator;
    private View mCommentLikeView;
    private TextView mCommentNumView;
    private View mContainerView;
    private TextView mContentView;
    private TextView mCountView;
    /**
     * One entry per media item across all dynamics, in order; pager positions index this list, not
     * mList.
     */
    private List<AlbumInfo> mData;
    private VideoDisplayView mDisplay;
    private View mFooterView;
    private ImageView mHomeButton;
    private TextView mLikeNumView;
    /**
     * The dynamics being shown; AlbumInfo.getIndex() points into this list.
     */
    private List<Dynamic> mList;
    private ImageView mLockView;
    private ImageView mMenuView;
    private BottomMenuWindow mMenuWindow;
    private MessageDialog mMessageDialog;
    /**
     * Compared with AppData.getUid() to decide whether the delete action is offered.
     */
    private int mOwnerId;
    /**
     * The player and display of the video that is playing now, or null; both are set together in
     * startPlayVideo and cleared together in stopPlayVideo.
     */
    private VideoView mPlayer;
    /**
     * Current page in mData; it also decides which dynamic the header, footer and menu act on.
     */
    private int mPosition;
    private TextView mTitleView;
    private ViewPager mViewPager;
    /**
     * Starts false and is set true only in onPageSelected, so scrolling hides the header only
     * after the user has changed page once.
     */
    private boolean mVisible;
    /**
     * Holds DEFAULT, PLAYING, COMPLETE or BACKING; it moves strictly in that cycle, which lets
     * startAnim and backAnim each act in only one state.
     */
    private int STATE = DEFAULT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setStatusBarColor(this, R.color.colorTheme);
        setContentView(R.layout.activity_album_picture_layout);
        // getBundle must run before setImageList, which reads mList, and initView before
        // initAdapter, which needs the pager.
        getBundle(savedInstanceState);
        setImageList();
        initView();
        initAdapter();
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }


    private void initView() {
        this.mActionView = findView(R.id.album_picture_actionbar_rl);
        this.mHomeButton = (ImageView) findView(R.id.album_picture_home_iv);
        this.mTitleView = (TextView) findView(R.id.album_picture_title_tv);
        this.mCountView = (TextView) findView(R.id.album_picture_count_tv);
        this.mMenuView = (ImageView) findView(R.id.album_picture_menu_iv);

        this.mContainerView = findView(R.id.album_picture_container_view);
        this.mViewPager = (ViewPager) findView(R.id.album_picture_show_vp);

        this.mContentView = (TextView) findView(R.id.album_picture_content_tv);
        this.mLockView = (ImageView) findView(R.id.album_picture_lock_iv);
        this.mFooterView = findView(R.id.album_picture_footer_view);
        this.mCommentLikeView = findView(R.id.album_like_comment_view);
        this.mLikeNumView = (TextView) findView(R.id.album_picture_like_num_tv);
        this.mCommentNumView = (TextView) findView(R.id.album_picture_comment_num_tv);

        this.mHomeButton.setOnClickListener(this);
        this.mMenuView.setOnClickListener(this);
        this.mCommentLikeView.setOnClickListener(this);
    }

    /**
     * Saved state, when present, wins over the intent, so after recreation the page the user had
     * reached is restored instead of the original start index; missing ints fall back to 0.
     */
    private void getBundle(Bundle bundle) {
        this.mList = new ArrayList<>();
        this.mData = new ArrayList<>();
        if (bundle == null) {
            mList = (List<Dynamic>) getIntent().getSerializableExtra("data");
            mPosition = getIntent().getIntExtra("index", 0);
            mOwnerId = getIntent().getIntExtra("uid", 0);
        } else {
            mList = (List<Dynamic>) bundle.getSerializable("data");
            mPosition = bundle.getInt("index", 0);
            mOwnerId = bundle.getInt("uid", 0);
        }
    }

    // Flattens the images of all dynamics into one pager list
    private void setImageList() {
        // Cleared first so a repeated call rebuilds the list instead of appending duplicates.
        mData.clear();
        int size = mList.size();
        int start = 0;
        for (int i = 0; i < size; i++) {
            Dynamic dynamic = mList.get(i);
            List<MediaInfo> images = dynamic.getImages();
            if (images != null) {
                for (MediaInfo media : images) {
                    AlbumInfo album = new AlbumInfo();
                    album.setDid(dynamic.getDid());
                    album.setMediaInfo(media);
                    album.setPermission(dynamic.getPermission());
                    // start is the mData position of this dynamic's first image, e.g. dynamics
                    // with 3 and 2 images give entries with start 0,0,0 and then 3,3, and index
                    // 0,0,0 and then 1,1.
                    album.setStart(start);
                    album.setIndex(i);
                    mData.add(album);
                }
                // Dynamics with a null image list add no entries and leave start unchanged.
                start += images.size();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current page, not the starting one, so recreation reopens where the user was.
        outState.putSerializable("data", (Serializable) mList);
        outState.putInt("index", mPosition);
        outState.putInt("uid", mOwnerId);
        super.onSaveInstanceState(outState);
    }

    private void initAdapter() {
        mAdapter = new AlbumAdapter();
        mAdapter.setData(mData);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll after the first page change hides the header; startAnim does nothing
                // unless the state is DEFAULT.
                if (mVisible) {
                    startAnim();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The guard skips repeated selection of the same page, so video is only stopped
                // and the info only refreshed on a real change.
                if (mPosition != position) {
                    stopPlayVideo();
                    mVisible = true;
                    mPosition = position;
                    setItemInfo();
                    startAnim();
                }
            }
        });
        mAdapter.notifyDataSetChanged();
        // mPosition already equals the target page, so onPageSelected's guard skips it and the
        // info must be filled in by the explicit call below.
        mViewPager.setCurrentItem(mPosition);
        setItemInfo();
    }

    /**
     * Fills the header and footer from the current page's AlbumInfo and its dynamic; mPosition
     * must be a valid index into mData.
     */
    private void setItemInfo() {
        AlbumInfo media = mData.get(mPosition);
        Dynamic dynamic = mList.get(media.getIndex());
        if (dynamic.getImageCount() < 2) {
            mCountView.setVisibility(View.GONE);
        } else {
            mCountView.setVisibility(View.VISIBLE);
            // Position within the dynamic, e.g. mPosition 4 with start 3 gives 4 - 3 + 1 = 2,
            // shown as "2/2" for a dynamic of two images.
            String count = (mPosition - media.getStart() + 1) + "/" + dynamic.getImageCount();
            mCountView.setText(count);
        }
        this.setCommentCountView(dynamic.getComment());
        this.setLikeCountView(dynamic.getLike());
        mLockView.setVisibility(media.getPermission() > 0 ? View.VISIBLE : View.GONE);
        mTitleView.setText(DateTime.getDateTime(Math.round(dynamic.getTime())));
        mContentView.setText(dynamic.getContent());
        mContentView.setVisibility(StringUtils.isEmpty(dynamic.getContent()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Zero or negative counts show empty text instead of "0".
     */
    private void setCommentCountView(long count) {
        if (count > 0) {
            mCommentNumView.setText(String.valueOf(count));
        } else {
            mCommentNumView.setText("");
        }
    }

    private void setLikeCountView(long count) {
        if (count > 0) {
            mLikeNumView.setText(String.valueOf(count));
        } else {
            mLikeNumView.setText("");
        }
    }

    /**
     * Only one of the two calls acts: in DEFAULT startAnim moves the state to PLAYING so backAnim
     * skips, and in COMPLETE startAnim skips and backAnim runs. Taps during PLAYING or BACKING are
     * ignored.
     */
    private void toggleAnim() {
        if (STATE == BACKING || STATE == PLAYING) {
            return;
        }
        startAnim();
        backAnim();
    }

    private void startAnim() {
        if (STATE == DEFAULT) {
            stopAnim();
            removeMessage();
            STATE = PLAYING;
            // Slides the header up by its own height so it ends fully off screen.
            int distance = -mActionView.getHeight();
            mAnimator = ObjectAnimator.ofFloat(mActionView, "translationY", 0f, distance);
            mAnimator.setDuration(DURATION);
            mAnimator.start();
            mFooterView.setVisibility(View.GONE);
            // The state becomes COMPLETE only when this message arrives, not when the animator
            // ends.
            mHandler.sendEmptyMessageDelayed(MSG_PLAY_FINISH, DURATION);
        }
    }

    /**
     * Shows the header and footer again before sliding the header back from above to its resting
     * position.
     */
    private void backAnim() {
        if (STATE == COMPLETE) {
            stopAnim();
            removeMessage();
            STATE = BACKING;
            mActionView.setVisibility(View.VISIBLE);
            mFooterView.setVisibility(View.VISIBLE);
            int distance = -mActionView.getHeight();
            mAnimator = ObjectAnimator.ofFloat(mActionView, "translationY", distance, 0f);
            mAnimator.setDuration(DURATION);
            mAnimator.start();
            mHandler.sendEmptyMessageDelayed(MSG_BACK_FINISH, DURATION);
        }
    }

    private void stopAnim() {
        if (mAnimator != null) {
            if (mAnimator.isRunning()) {
                mAnimator.cancel();
            }
            mAnimator = null;
        }
    }

    /**
     * Dropping pending finish messages keeps a stale message from an earlier animation from
     * changing the state of the new one.
     */
    private void removeMessage() {
        mHandler.removeMessages(MSG_PLAY_FINISH);
        mHandler.removeMessages(MSG_BACK_FINISH);
    }

    // Moves the animation state on once the action bar animation has run
    private Handler mHandler = new Handler(Looper.myLooper()) {
        // MSG_PLAY_FINISH ends the hide cycle at COMPLETE and MSG_BACK_FINISH ends the show cycle
        // at DEFAULT, after which a tap can start the next cycle.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case MSG_PLAY_FINISH:
                    stopAnim();
                    removeMessage();
                    STATE = COMPLETE;
                    // The header is also set to GONE once off screen, and backAnim makes it
                    // visible again.
                    mActionView.setVisibility(View.GONE);
                    break;
                case MSG_BACK_FINISH:
                    stopAnim();
                    removeMessage();
                    STATE = DEFAULT;
                    break;
            }
        }
    };

    /**
     * Delivered on the main thread, so the count views can be set directly; ids other than 1008
     * and 1009 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        switch (event.getId()) {
            case 1008: {
                String id = event.getString("dynamicId");
                // The count arrives as an int and is widened to the long that the like setter
                // takes.
                long like = event.getInt("count");
                setDynamicLikeCount(id, like);
                break;
            }
            case 1009: {
                String id = event.getString("dynamicId");
                int comment = event.getInt("count");
                setDynamicCommentCount(id, comment);
                break;
            }
        }
    }

    /**
     * Updates the first dynamic with a matching id, then stops; unmatched ids change nothing.
     */
    private void setDynamicLikeCount(String did, long count) {
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            Dynamic dynamic = mList.get(i);
            if (dynamic.getDid().equals(did)) {
                dynamic.setLike(count);
                AlbumInfo album = mData.get(mPosition);
                // The model is always updated, but the view only when the current page belongs to
                // that dynamic; other pages pick up the value in setItemInfo.
                if (i == album.getIndex()) {
                    setLikeCountView(count);
                }
                break;
            }
        }
    }

    private void setDynamicCommentCount(String did, int count) {
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            Dynamic dynamic = mList.get(i);
            if (dynamic.getDid().equals(did)) {
                dynamic.setComment((long) count);
                AlbumInfo album = mData.get(mPosition);
                if (i == album.getIndex()) {
                    setCommentCountView((long) count);
                }
                break;
            }
        }
    }

    /**
     * The like/comment area opens the moment screen for the dynamic of the current page.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.album_picture_menu_iv) {
            showMenuWindow(true);
        } else if (id == R.id.album_picture_home_iv) {
            doFinish(false);
        } else if (id == R.id.album_like_comment_view) {
            AlbumInfo album = mData.get(mPosition);
            Navigation.startMomentActivity(this, mList.get(album.getIndex()).getDid(), null);
        }
    }

    /**
     * Routes system finish requests through doFinish so the result is set the same way as with the
     * home button.
     */
    @Override
    protected boolean onActivityFinish(int from) {
        doFinish(false);
        return true;
    }

    /**
     * Only pauses; the player reference stays, so stopPlayVideo can still release the display
     * later.
     */
    @Override
    public void onPause() {
        super.onPause();
        pausePlayVideo();
    }

    /**
     * Dismisses an open menu window before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        dismissMenuWindow();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The delete item is added only when delete is true and the viewer owns the album, so menu
     * index 2 only occurs in that case. The menu icon passes true and a long press passes false.
     */
    private void showMenuWindow(boolean delete) {
        AlbumInfo album = mData.get(mPosition);
        List<Integer> actions = new ArrayList<>();
        actions.add(R.string.send_to_chat);
        actions.add(R.string.save_picture);
        if (delete && (mOwnerId == AppData.getUid())) {
            actions.add(R.string.delete);
        }
        mMenuWindow = new BottomMenuWindow(this)
                .setIntData(actions).refreshItem()
                .setListener((index, data) -> {
                    // album was taken when the menu opened, so each action applies to that page
                    // even if the pager has moved since.
                    mMenuWindow = null;
                    switch (index) {
                        case 0:
                            ShareInfo si = buildShareInfo(album.getMediaInfo());
                            if (si != null) {
                                Navigation.startSelectChatActivity(AlbumPictureActivity.this,
                                        si, RequestCode.SELECT_CHAT);
                            }
                            break;
                        case 1:
                            // Downloads at once when permission is held; otherwise the same code
                            // 1002 leads to onRequestPermissionsResult, which downloads the item
                            // of the page current at that time.
                            if (Permissions.check(AlbumPictureActivity.this,
                                    1002, true)) {
                                doDownloadImage(album.getMediaInfo());
                            }
                            break;
                        case 2:
                            showDeleteDialog(album.getDid());
                            break;
                    }
                });
        mMenuWindow.show(mContainerView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1002) {
            if (Permissions.granted(grantResults)) {
                AlbumInfo album = mData.get(mPosition);
                doDownloadImage(album.getMediaInfo());
            }
        }
    }

    /**
     * Media type 1 maps to share type 3 and type 2 to share type 4; any other type returns null
     * and the caller skips the chat picker.
     */
    private ShareInfo buildShareInfo(MediaInfo media) {
        ShareInfo si = null;
        switch (media.getType()) {
            case 1:
                si = new ShareInfo();
                si.setType(3);
                si.setMediaInfo(media);
                break;
            case 2:
                si = new ShareInfo();
                si.setType(4);
                si.setMediaInfo(media);
                break;
        }
        return si;
    }

    private void dismissMenuWindow() {
        if (mMenuWindow != null) {
            mMenuWindow.dismiss();
            mMenuWindow = null;
        }
    }

    /**
     * The dialog is built once and reused, but its confirm listener is set again on each call so
     * it deletes the dynamic passed this time.
     */
    private void showDeleteDialog(final String did) {
        if (mMessageDialog == null) {
            mMessageDialog = new MessageDialog(this);
            mMessageDialog.setTitleText(R.string.delete);
            mMessageDialog.setContent(R.string.confirm_delete_dynamic_tip);
            mMessageDialog.setConfirmBtn(R.string.confirm);
            mMessageDialog.setCancelBtn(R.string.cancel);
        }
        mMessageDialog.setOnDialogConfirmListener(() -> {
            showLoadingDialog(R.string.delete_now);
            CommonGeneralReqData data = new CommonGeneralReqData();
            data.putString("did", did);
            // The reply arrives in onReceiveResult with code 83, which closes the loading dialog
            // opened here.
            API.dynamicApi(AlbumPictureActivity.this, (byte) 83, data);
        });
        mMessageDialog.show();
    }

    private void doDownloadImage(MediaInfo media) {
        XLoadManager.downloadMediaFile(media, new SimpleFileLoaderListener() {
            @Override
            public void onStarted() {
                showLoadingDialog(R.string.downloading);
            }

            @Override
            public void onUpdate(int progress) {
                updateLoadingDialog(StringUtils.format(R.string.downloading_progress,
                        new Object[]{progress, "%"}));
            }

            @Override
            public void onSuccess(MFile mFile) {
                // Refreshes the pager before hiding the dialog and saving the downloaded file into
                // the device media through MediaManager; the toast names the folder of the saved
                // file.
                mAdapter.notifyDataSetChanged();
                dismissLoadingDialog();
                MediaManager.save(AlbumPictureActivity.this, mFile);
                String dir = FileUtils.getFileDir(mFile.getFilePath());
                showToast(StringUtils.format(R.string.save_target_dir_success, new Object[]{dir}));
            }

            @Override
            public void onFailed(int code) {
                showToast(R.string.download_failed);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Stops any earlier video first so at most one plays; the listeners are set before start so
     * prepare, buffering and completion events reach this activity.
     */
    private void startPlayVideo(VideoDisplayView vdv) {
        stopPlayVideo();
        if (vdv != null) {
            mDisplay = vdv;
            mPlayer = mDisplay.getVideoPlayer();
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnInfoListener(this);
            mPlayer.setOnPreparedListener(this);
            mDisplay.onStartPlay();
            mPlayer.start();
        }
    }

    private void pausePlayVideo() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /**
     * Pauses rather than stops the player, then tells the display to leave its playing look and
     * forgets both references.
     */
    private void stopPlayVideo() {
        if (mPlayer != null) {
            mPlayer.pause();
            mPlayer = null;
        }
        if (mDisplay != null) {
            mDisplay.onStopPlay();
            mDisplay = null;
        }
    }

    /**
     * Loops the video by seeking to the start and playing again.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mPlayer != null) {
            mPlayer.seekTo(0);
            mPlayer.start();
        }
    }

    /**
     * Rewinds but returns false, so the error is reported as not handled.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mPlayer != null) {
            mPlayer.seekTo(0);
        }
        return false;
    }

    /**
     * Only buffering start and end are forwarded to the display; other info codes are ignored and
     * false is returned for all.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (mDisplay != null) {
                    mDisplay.startBuffering();
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (mDisplay != null) {
                    mDisplay.stopBuffering();
                }
                break;
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mDisplay != null) {
            mDisplay.onVideoPrepared();
        }
    }

    /**
     * Every shown caller passes false, which sets RESULT_CANCELED; backAnim only acts if the
     * header is hidden.
     */
    private void doFinish(boolean result) {
        if (result) {
            setResult(RESULT_OK, new Intent());
        } else {
            setResult(RESULT_CANCELED);
        }
        backAnim();
        silentlyFinish();
    }

    /**
     * Inner class so its tap callbacks can drive the activity's video, header animation and menu
     * directly.
     */
    public class AlbumAdapter extends MediaPagerAdapter implements MediaDisplayListener {

        private List<AlbumInfo> mDataList;

        public void setData(List<AlbumInfo> list) {
            this.mDataList = list;
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        @Override
        public View bindItem(LayoutInflater inflater, ViewGroup container, int pos) {
            // Inflated without attaching and then added by hand, so the view is in the container
            // before init runs.
            MediaDisplayView view = (MediaDisplayView) inflater.inflate(
                    R.layout.item_media_display_layout, container, false);
            container.addView(view);
            view.init(this, mDataList.get(pos).getMediaInfo(),
                    "_256x256", true);
            return view;
        }

        @Override
        public void onArrowTap(VideoDisplayView vdv) {
            startPlayVideo(vdv);
        }

        @Override
        public void onPhotoTap() {
            toggleAnim();
        }

        /**
         * Returns true to consume the long press; the menu opened here never offers delete.
         */
        @Override
        public boolean onPhotoLongClick() {
            showMenuWindow(false);
            return true;
        }
    }

    /**
     * Only code 83, the delete request, is handled. Success with a true result and a non-empty id
     * posts event 1006 with type 1 and the dynamic id, then closes the screen; a false result
     * shows a failure toast and an unsuccessful response shows the server's description. A true
     * result with an empty id only closes the loading dialog.
     */
    @Override
    public void onReceiveResult(int code, BaseRespData respData) {
        if (code == 83) {
            dismissLoadingDialog();
            if (respData.isSuccess()) {
                DynamicResultRespData data = (DynamicResultRespData) respData;
                if (data.isResult()) {
                    if (!StringUtils.isEmpty(data.getDid())) {
                        DynamicEvent event = new DynamicEvent();
                        event.setId(1006);
                        event.put("type", 1);
                        event.put("dynamicId", data.getDid());
                        EventBus.getDefault().post(event);
                        doFinish(false);
                    }
                } else {
                    showToast(R.string.delete_failed);
                }
            } else {
                showToast(respData.getDesc());
            }
        }
    }
}
