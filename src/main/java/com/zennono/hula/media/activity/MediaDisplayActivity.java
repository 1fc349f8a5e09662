/*
 * Shows a list of media items full screen in a pager and animates between a caller-supplied
 * on-screen rectangle and the full-screen view when it opens and closes. onCreate reads the list,
 * rectangles and flags from the saved state or the intent, builds the pager with paging off, then
 * runs the enter transition on a separate ImageView overlay. When that transition ends,
 * onEnterFinish shows the pager, hides the overlay, turns on paging and the side controls, and
 * plays the current item if it is a video. Back presses, the close button and photo taps run the
 * reverse transition on the same overlay and then finish the activity. Downloads, the long-press
 * menu and the video controller all work on the item at mIndex, which the page-change listener
 * keeps in step.
 */
package com.zennono.hula.media.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.simple.SimpleOnPageChangeListener;
import com.zennono.hula.core.tools.MediaManager;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.tools.XLoadManager;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.PageIndicatorLayout;
import com.zennono.hula.core.ui.widgets.menu.BottomMenuWindow;
import com.zennono.hula.core.ui.widgets.pager.BaseViewPager;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.media.R;
import com.zennono.hula.media.common.MediaDisplayLoader;
import com.zennono.hula.media.common.MediaPagerAdapter;
import com.zennono.hula.media.widgets.MediaControlView;
import com.zennono.hula.media.widgets.MediaDisplayListener;
import com.zennono.hula.media.widgets.MediaDisplayView;
import com.zennono.hula.media.widgets.VideoDisplayView;

import java.util.ArrayList;

/**
 * 图片预览界面
 */

public class MediaDisplayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed to every MediaDisplayView.init; false for pages bound before entry ends, then
     * onEnterFinish sets it to true and updateAdapter re-initialises the pages that already exist.
     */
    private boolean mArtwork;
    private boolean mShowDownload;
    /**
     * Set only once the enter transition has finished; until then clicks, photo taps and back
     * presses do nothing.
     */
    private boolean mEntered;
    private boolean mShowIndex;
    private boolean mShowMenu;
    private boolean mFastMode;// 快速播放
    private String mSuffix;
    private String mChatId;// 点击目录键需要
    private BaseViewPager mViewPager;
    private int mIndex;
    /**
     * Overlay that carries the transition image; after entry it stays at alpha 0 until
     * exitAnimator shows it again.
     */
    private ImageView mSurfaceView;// 动画
    private PageIndicatorLayout mIndicatorView;
    /**
     * Matched to mDataList by index; it may be shorter, and an item without a rectangle opens and
     * closes with no transition.
     */
    private ArrayList<Rect> mRectList;
    private View mBackgroundView;
    private ArrayList<MediaInfo> mDataList;
    private ImageView mDownloadView;
    private ImageView mDirectoryView;
    private View mCloseView;
    private View mShadowView;
    private MediaControlView mControllerView;
    /**
     * Milliseconds shared by the size, position and background fade animators.
     */
    private static final int ANIM_DURATION = 200;// 动画时间
    private MediaDisplayAdapter mAdapter;
    private MediaDisplayLoader mMediaLoader;
    private BottomMenuWindow mMenuWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_display_layout);
        // Must run before initView and initAdapter, because both the adapter and the pager's start
        // page read the fields it fills.
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        enterActivity();
    }

    private void initView() {
        mBackgroundView = findView(R.id.media_display_background_view);
        mViewPager = (BaseViewPager) findView(R.id.media_display_content_view);
        mIndicatorView = (PageIndicatorLayout) findView(R.id.media_display_indicator_view);
        mDirectoryView = (ImageView) findView(R.id.media_display_directory_iv);
        mDownloadView = (ImageView) findView(R.id.media_display_download_iv);
        mShadowView = findView(R.id.media_display_shadow_view);
        mCloseView = findView(R.id.media_display_close_iv);
        mControllerView = (MediaControlView) findView(R.id.media_display_controller_view);
        mSurfaceView = (ImageView) findView(R.id.media_display_surface_iv);
        mCloseView.setOnClickListener(this);
        mDownloadView.setOnClickListener(this);
        mDirectoryView.setOnClickListener(this);
        // On every page change, stops playback of the old page before mIndex moves, so the
        // controller never holds a view that has left the screen.
        mViewPager.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                stopPlayVideo();
                mIndex = position;
                showDownload();
                showVideoControl();
            }
        });
        // Pads the top controls for the status bar; how much comes from ViewTools.
        ViewTools.setStatusBarTop(mShadowView, false);
        ViewTools.setStatusBarTop(mCloseView, false);
        ViewTools.setStatusBarTop(mDirectoryView, false);
    }

    /**
     * A non-null saved state takes priority over the intent extras, so after a restore the list
     * and the last viewed index come back as onSaveInstanceState stored them.
     */
    private void getBundle(Bundle bundle) {
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        if (bundle != null) {
            // Unchecked cast; the "data" extra must be an ArrayList of MediaInfo.
            mDataList = (ArrayList<MediaInfo>) bundle.getSerializable("data");
            mRectList = bundle.getParcelableArrayList("rect_list");
            mShowDownload = bundle.getBoolean("show_download", false);
            mFastMode = bundle.getBoolean("fast_mode", false);
            mShowIndex = bundle.getBoolean("show_index", false);
            mShowMenu = bundle.getBoolean("show_menu", false);
            mSuffix = bundle.getString("suffix");
            mChatId = bundle.getString("chat_id");
            mIndex = bundle.getInt("index", 0);
        }
        if (mRectList == null) {
            mRectList = new ArrayList<>();
        }
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        // An index outside the list, including any index when the list is empty, falls back to 0
        // so getCurrentItem and the pager start page stay valid.
        if (mIndex < 0 || mIndex >= mDataList.size()) {
            mIndex = 0;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Keys match those read in getBundle; mArtwork and mEntered are not saved, so a recreated
        // activity runs the enter transition again.
        bundle.putParcelableArrayList("rect_list", mRectList);
        bundle.putSerializable("data", mDataList);
        bundle.putBoolean("show_download", mShowDownload);
        bundle.putBoolean("fast_mode", mFastMode);
        bundle.putBoolean("show_index", mShowIndex);
        bundle.putBoolean("show_menu", mShowMenu);
        bundle.putString("chat_id", mChatId);
        bundle.putString("suffix", mSuffix);
        bundle.putInt("index", mIndex);
        super.onSaveInstanceState(bundle);
    }

    private void initIndicator() {
        int total = mDataList.size();
        // Shows no indicator unless show_index was set and there are at least two items.
        if (!mShowIndex || total <= 1) {
            mIndicatorView.setVisibility(View.GONE);
            return;
        }
        mIndicatorView.setVisibility(View.VISIBLE);
        mIndicatorView.setViewPager(mViewPager);
        mIndicatorView.setPages(mDataList.size());
        // Style values are handed to PageIndicatorLayout unchanged.
        mIndicatorView.setStyles(3, false, R.color.white, R.color.colorPointerBack);
        mIndicatorView.setCellWidth(ScreenUtils.dipToPx(this, 14.0F));
        mIndicatorView.setCurrentIndex(mIndex);
    }

    private void initAdapter() {
        mMediaLoader = new MediaDisplayLoader();
        mAdapter = new MediaDisplayAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mIndex);
        // Paging stays off until onEnterFinish, so the user cannot swipe while the overlay is
        // still animating.
        mViewPager.setPagingEnabled(false);
    }

    private void updateAdapter() {
        int count = mViewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mViewPager.getChildAt(i);
            // Each page view was tagged with its Integer position in bindItem; this unboxing
            // relies on that tag always being present.
            int position = (int) view.getTag();
            MediaInfo info = mDataList.get(position);
            MediaDisplayView displayView = (MediaDisplayView) view;
            displayView.init(mAdapter, info, mSuffix, mArtwork);
        }
    }

    private void enterActivity() {
        MediaInfo info = getCurrentItem();
        Rect rect = getCurrentRect();
        // With no item or no rectangle for the current index there is nothing to animate from, so
        // entry completes at once.
        if (info == null || rect == null) {
            onEnterFinish();
            return;
        }
        initSurfaceRect(rect);
        // The overlay has to hold the image before it moves, so the pager is hidden and the
        // overlay shown only inside the load callback.
        mMediaLoader.load(mSurfaceView, info, mSuffix, result -> {
            mViewPager.setAlpha(0.0F);
            mSurfaceView.setAlpha(1.0F);
            enterAnimator(info, rect);
        });
    }

    private void enterAnimator(MediaInfo info, Rect targetRect) {
        View rootView = mSurfaceView.getRootView();
        // Posted to the root view so its width and height are measured before being used as the
        // full-screen frame.
        rootView.post(() -> {
            float screenWidth = ScreenUtils.getScreenWidth(this);
            // Height-to-width ratio of the media; a zero width makes this ratio infinite or NaN.
            float originRatio = info.getHeight() * 1.0F / info.getWidth();
            float statusHeight = getStatusHeight();
            float viewLeft = 0.0F; // 不需要xy坐标
            float viewTop = 0.0F;  // 不需要xy坐标
            float viewWidth = rootView.getWidth();
            float viewHeight = rootView.getHeight();
            float currentWidth;
            // Fits the media to the root frame. Example: 1080x1920 root, 1000x2000 media, ratio
            // 2.0, height 1080*2 = 2160 > 1920, so height becomes 1920 and width 1920/2 = 960.
            float currentHeight = viewWidth * originRatio;
            if (currentHeight > viewHeight) {
                currentHeight = viewHeight;
                currentWidth = viewHeight / originRatio;
            } else {
                currentWidth = viewWidth;
            }
            // In right-to-left layouts the start margin is measured from the right edge, so the
            // rectangle's right side is mirrored against the screen width.
            float targetX = ApolloUtils.isRtl() ? screenWidth - targetRect.right : targetRect.left;
            float targetY = targetRect.top - getStatusHeight();
            // Centres the fitted frame; in the example x = (1080-960)/2 = 60 and, with zero status
            // height, y = (1920-1920)/2 = 0.
            float currentX = viewLeft + (viewWidth - currentWidth) / 2;
            float currentY = viewTop + (viewHeight - currentHeight - statusHeight) / 2;
            // A plain ValueAnimator is used, so "scaleX" and the other names are only keys for
            // pixel widths, heights and margins, not view properties; each one runs from the
            // thumbnail rectangle to the fitted frame.
            PropertyValuesHolder widthValuesHolder = PropertyValuesHolder.ofFloat("scaleX", targetRect.width(), currentWidth);
            PropertyValuesHolder heightValuesHolder = PropertyValuesHolder.ofFloat("scaleY", targetRect.height(), currentHeight);
            PropertyValuesHolder xValuesHolder = PropertyValuesHolder.ofFloat("translationX", targetX, currentX);
            PropertyValuesHolder yValuesHolder = PropertyValuesHolder.ofFloat("translationY", targetY, currentY);
            ValueAnimator animator = new ValueAnimator();
            animator.setValues(widthValuesHolder, heightValuesHolder, xValuesHolder, yValuesHolder);
            // Each frame turns the values into layout params (size plus top and start margins), so
            // the overlay's parent must use MarginLayoutParams.
            animator.addUpdateListener(animation -> {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mSurfaceView.getLayoutParams();
                params.width = Math.round((float) animation.getAnimatedValue("scaleX"));
                params.height = Math.round((float) animation.getAnimatedValue("scaleY"));
                params.topMargin = Math.round((float) animation.getAnimatedValue("translationY"));
                params.setMarginStart(Math.round((float) animation.getAnimatedValue("translationX")));
                mSurfaceView.setLayoutParams(params);
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onEnterFinish();
                }
            });
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(ANIM_DURATION).start();
            // The background fades in over the same duration as the move.
            mBackgroundView.animate()
                    .alpha(1.0F)
                    .setDuration(ANIM_DURATION)
                    .start();
        });
    }

    /**
     * Puts the overlay exactly over the source rectangle before the enter animation starts, so the
     * first frame already matches the thumbnail.
     */
    private void initSurfaceRect(Rect rect) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mSurfaceView.getLayoutParams();
        params.width = rect.width();
        params.height = rect.height();
        // Rectangles are in screen coordinates; below API 19 the status bar height is subtracted
        // to get the position inside the content area.
        params.topMargin = rect.top - getStatusHeight();
        if (ApolloUtils.isRtl()) {
            int screenWidth = ScreenUtils.getScreenWidth(this);
            params.setMarginStart(screenWidth - rect.right);
        } else {
            params.setMarginStart(rect.left);
        }
        mSurfaceView.setLayoutParams(params);
    }

    /**
     * Returns 0 on API 19 and above, so position maths only offsets for the status bar on older
     * releases.
     */
    private int getStatusHeight() {
        if (Build.VERSION.SDK_INT < 19) {
            return ScreenUtils.getStatusBarHeight(this);
        }
        return 0;
    }

    /**
     * Also called directly when there is no transition, so it must not rely on the overlay having
     * been loaded.
     */
    final void onEnterFinish() {
        mViewPager.setAlpha(1.0F);
        // Posted so the pager has laid out its pages before they are re-initialised and before
        // checkPlayVideo looks one up by tag.
        mViewPager.post(() -> {
            mEntered = true;
            mArtwork = true;
            updateAdapter();
            mViewPager.setPagingEnabled(true);
            // The overlay is hidden only after updateAdapter has re-initialised the visible pages.
            mSurfaceView.setAlpha(0.0F);// 隐藏
            initIndicator();
            showDirectory();
            showDownload();
            showVideoControl();
            checkPlayVideo();
        });
    }

    /**
     * Stops video and locks paging first, so the index cannot change while the overlay loads the
     * current item.
     */
    private void exitActivity() {
        stopPlayVideo();
        mViewPager.setPagingEnabled(false);
        MediaInfo info = getCurrentItem();
        Rect rect = getCurrentRect();
        if (info == null || rect == null) {
            silentlyFinish();
            return;
        }
        // Finishing waits for the image load and then the exit animation; if the load never calls
        // back, the activity stays open.
        mMediaLoader.load(mSurfaceView, info, mSuffix, result -> exitAnimator(info, rect));
    }

    private void exitAnimator(MediaInfo info, Rect targetRect) {
        View rootView = mSurfaceView.getRootView();
        // Mirror of enterAnimator: the pager is hidden and the overlay shown inside the post, then
        // it moves from the fitted full-screen frame back to the rectangle.
        rootView.post(() -> {
            mViewPager.setAlpha(0.0F);
            mSurfaceView.setAlpha(1.0F);// 显示
            float screenWidth = ScreenUtils.getScreenWidth(this);
            float originRatio = info.getHeight() * 1.0F / info.getWidth();
            float statusHeight = getStatusHeight();
            float viewLeft = 0.0F; // 不需要xy坐标
            float viewTop = 0.0F;  // 不需要xy坐标
            float currentWidth = rootView.getWidth();
            float currentHeight = rootView.getHeight();
            float originWidth;
            // Same fitting rule as on entry, so the first exit frame lines up with how the page
            // showed the media.
            float originHeight = currentWidth * originRatio;
            if (originHeight > currentHeight) {
                originHeight = currentHeight;
                originWidth = currentHeight / originRatio;
            } else {
                originWidth = currentWidth;
            }
            float originX = viewLeft + (currentWidth - originWidth) / 2;
            float targetX = ApolloUtils.isRtl() ? screenWidth - targetRect.right : targetRect.left;
            float originY = viewTop + (currentHeight - originHeight - statusHeight) / 2;
            float targetY = targetRect.top - getStatusHeight();
            PropertyValuesHolder widthValuesHolder = PropertyValuesHolder.ofFloat("scaleX", originWidth, targetRect.width());
            PropertyValuesHolder heightValuesHolder = PropertyValuesHolder.ofFloat("scaleY", originHeight, targetRect.height());
            PropertyValuesHolder xValuesHolder = PropertyValuesHolder.ofFloat("translationX", originX, targetX);
            PropertyValuesHolder yValuesHolder = PropertyValuesHolder.ofFloat("translationY", originY, targetY);
            ValueAnimator animator = new ValueAnimator();
            animator.setValues(widthValuesHolder, heightValuesHolder, xValuesHolder, yValuesHolder);
            animator.addUpdateListener(animation -> {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mSurfaceView.getLayoutParams();
                params.width = Math.round((float) animation.getAnimatedValue("scaleX"));
                params.height = Math.round((float) animation.getAnimatedValue("scaleY"));
                params.topMargin = Math.round((float) animation.getAnimatedValue("translationY"));
                params.setMarginStart(Math.round((float) animation.getAnimatedValue("translationX")));
                mSurfaceView.setLayoutParams(params);
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Ends the activity once the overlay has reached the thumbnail rectangle.
                    silentlyFinish();
                }
            });
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(ANIM_DURATION).start();
            mBackgroundView.animate()
                    .alpha(0.0F)
                    .setDuration(ANIM_DURATION)
                    .start();
        });
    }

    private Rect getCurrentRect() {
        // Bounds-checked separately from the data list, since the rectangle list may be shorter.
        if (mIndex < 0 || mIndex >= mRectList.size()) {
            return null;
        }
        return mRectList.get(mIndex);
    }

    private MediaInfo getCurrentItem() {
        if (mIndex < 0 || mIndex >= mDataList.size()) {
            return null;
        }
        return mDataList.get(mIndex);
    }

    private int getCurrentItemType() {
        if (mIndex < 0 || mIndex >= mDataList.size()) {
            // 0 stands for "no current item" and matches neither type 1 nor type 2 in the checks
            // that use this.
            return 0;
        }
        return mDataList.get(mIndex).getType();
    }

    private void showVideoControl() {
        // For the current item, if fast mode is on and the type is 2, the close, shadow and
        // controller visibility is left as it is; in all other cases the three are hidden.
        if (mFastMode && getCurrentItemType() == 2) {
            return;
        }
        mCloseView.setVisibility(View.GONE);
        mShadowView.setVisibility(View.GONE);
        mControllerView.setVisibility(View.GONE);
    }

    private void toggleVideoControl() {
        // The controller's visibility alone decides whether all three views are shown or hidden
        // together.
        boolean isVisible = mControllerView.getVisibility() == View.VISIBLE;
        if (isVisible) {
            mCloseView.setVisibility(View.GONE);
            mShadowView.setVisibility(View.GONE);
            mControllerView.setVisibility(View.GONE);
        } else {
            mCloseView.setVisibility(View.VISIBLE);
            mShadowView.setVisibility(View.VISIBLE);
            mControllerView.setVisibility(View.VISIBLE);
        }
    }

    private void showDirectory() {
        // The directory button appears only when a chat id was passed in.
        boolean visibility = !StringUtils.isEmpty(mChatId);
        mDirectoryView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * The download button is hidden when downloads are off, when the item is type 2, when its own
     * file already exists locally, or when a file already sits at the matching download path;
     * otherwise it is shown.
     */
    private void showDownload() {
        if (!mShowDownload) {
            mDownloadView.setVisibility(View.GONE);
            return;
        }
        if (mIndex >= mDataList.size()) {
            mDownloadView.setVisibility(View.GONE);
            return;
        }
        MediaInfo info = mDataList.get(mIndex);
        if (info.getType() == 2) {
            mDownloadView.setVisibility(View.GONE);
            return;
        }
        if (FileUtils.exists(info.getFile())) {// 本地文件
            mDownloadView.setVisibility(View.GONE);
            return;
        }
        // Type 1 items are checked against the image download path; every other type reaching here
        // is checked against the video download path.
        if (info.getType() == 1) {
            String newPath = PathManager.getImageDownloadPath(info.getUrl());
            if (FileUtils.exists(newPath)) {// 常规存储
                mDownloadView.setVisibility(View.GONE);
            } else {
                mDownloadView.setVisibility(View.VISIBLE);
            }
        } else {
            String newPath = PathManager.getVideoDownloadPath(info.getUrl());
            if (FileUtils.exists(newPath)) {
                mDownloadView.setVisibility(View.GONE);
            } else {
                mDownloadView.setVisibility(View.VISIBLE);
            }
        }
    }

    // 当前为视频时自动播放
    private void checkPlayVideo() {
        // Posted so the pager's children exist before the lookup; findViewWithTag compares the
        // boxed mIndex with each page's Integer tag using equals.
        mViewPager.post(() -> {
            if (getCurrentItemType() != 2) {
                return;
            }
            // A type 2 item's page is cast to VideoDisplayView; a type 2 item bound to another
            // view class would throw here.
            VideoDisplayView view = (VideoDisplayView) mViewPager.findViewWithTag(mIndex);
            if (view == null) {
                return;
            }
            startPlayVideo(view);
        });
    }

    /**
     * Hands the view to the controller and then starts it, in the order the controller's
     * updateDisplay, setDisplay and startDisplay calls come.
     */
    private void startPlayVideo(VideoDisplayView displayView) {
        if (mControllerView != null) {
            mControllerView.updateDisplay(displayView);
            mControllerView.setDisplay();
            mControllerView.startDisplay();
        }
    }

    private void stopPlayVideo() {
        if (mControllerView != null) {
            mControllerView.stopDisplay();
        }
    }

    // ========================================================
    // Click
    @Override
    public void onClick(View view) {
        // Taps before entry ends are ignored, so the exit transition cannot start while the enter
        // one is still running.
        if (!mEntered) return;
        int id = view.getId();
        if (id == R.id.media_display_download_iv) {
            int code = 1002;
            // When the check passes the download starts here; otherwise onRequestPermissionsResult
            // starts it once a grant arrives with the same code 1002.
            if (Permissions.check(this, code, true)) {
                downloadMediaFile(mDataList.get(mIndex));
            }
        } else if (id == R.id.media_display_close_iv) {
            exitActivity();
        } else if (id == R.id.media_display_directory_iv) {
            Navigation.startChatRecordMediaActivity(this, RequestCode.CHAT_RECORD_MEDIA, mChatId);
            // Leaves without the exit transition, as the chat record screen is opened in its
            // place.
            silentlyFinish();
        }
    }

    // ========================================================
    // Activity
    @Override
    protected boolean onActivityFinish(int from) {
        // Always returns true to consume the finish request; before entry ends the request is
        // dropped, and afterwards it runs the animated exit, which finishes the activity itself.
        if (mEntered) {
            exitActivity();
        }
        return true;// 截取Back事件
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Downloads the item current when the result arrives, which may differ from the one tapped
        // if the page changed in between.
        if (requestCode == 1002 && Permissions.granted(grantResults)) {
            downloadMediaFile(mDataList.get(mIndex));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a menu that is still open so it does not outlive the activity.
        dismissMenuWindow();
    }

    // ========================================================
    // Menu
    private void showMenuWindow() {
        // The item is captured when the menu opens, so both actions apply to it even if the page
        // changes later.
        MediaInfo info = mDataList.get(mIndex);
        // Menu ids follow this array: 0 is send to chat and 1 is save.
        int[] intData = {R.string.send_to_chat, getSaveText(info.getType())};
        mMenuWindow = new BottomMenuWindow(this).setIntData(intData)
                .refreshItem().setListener((id, data) -> {
                    // Cleared first because the window is finished with once an item is picked, so
                    // dismissMenuWindow will not dismiss it again.
                    mMenuWindow = null;
                    switch (id) {
                        case 0:
                            ShareInfo shareInfo = buildShareInfo(info);
                            // Types other than 1 and 2 get no share info, and the select-chat
                            // screen is not opened.
                            if (shareInfo != null) {
                                Navigation.startSelectChatActivity(this, shareInfo, RequestCode.SELECT_CHAT);
                            }
                            break;
                        case 1:
                            if (Permissions.check(this, 1002, true)) {
                                downloadMediaFile(info);
                            }
                            break;
                    }
                });
        mMenuWindow.show(mViewPager);
    }

    private int getSaveText(int type) {
        if (type == 1) {
            return R.string.save_picture;
        }
        return R.string.save_video;
    }

    private void dismissMenuWindow() {
        if (mMenuWindow != null) {
            mMenuWindow.dismiss();
            mMenuWindow = null;
        }
    }

    /**
     * Maps media type 1 to share type 3 and type 2 to share type 4; any other type gives null.
     */
    private ShareInfo buildShareInfo(MediaInfo info) {
        int type = info.getType();
        ShareInfo shareInfo = null;
        switch (type) {
            case 1:
                shareInfo = new ShareInfo();
                shareInfo.setType(3);
                shareInfo.setMediaInfo(info);
                break;
            case 2:
                shareInfo = new ShareInfo();
                shareInfo.setType(4);
                shareInfo.setMediaInfo(info);
                break;
        }
        return shareInfo;
    }

    // ========================================================
    // Download
    private void downloadMediaFile(MediaInfo info) {
        XLoadManager.downloadMediaFile(info, new SimpleFileLoaderListener() {
            @Override
            public void onStarted() {
                showLoadingDialog(R.string.downloading);
            }

            @Override
            public void onUpdate(int progress) {
                // Progress is shown with a literal "%" passed as a format argument.
                updateLoadingDialog(StringUtils.format(R.string.downloading_progress, progress, "%"));
            }

            @Override
            public void onSuccess(MFile mFile) {
                dismissLoadingDialog();
                // The file is saved through MediaManager before the UI refreshes, so showDownload
                // then finds it and hides the button.
                MediaManager.save(MediaDisplayActivity.this, mFile);
                showDownload();
                // Rebinds the pages so each can pick up the newly downloaded file.
                mAdapter.notifyDataSetChanged();
                String targetDir = FileUtils.getFileDir(mFile.getFilePath());
                showToast(StringUtils.format(R.string.save_target_dir_success, targetDir));
            }

            @Override
            public void onFailed(int error) {
                // The toast is shown before the loading dialog is dismissed.
                showToast(R.string.download_failed);
                dismissLoadingDialog();
            }
        });
    }

    // ========================================================
    // Adapter

    private class MediaDisplayAdapter extends MediaPagerAdapter implements MediaDisplayListener {

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        @Override
        public View bindItem(LayoutInflater inflater, ViewGroup group, int position) {
            // Each page is inflated as a MediaDisplayView and added to the container here, tagged
            // with its position for updateAdapter and checkPlayVideo.
            MediaDisplayView displayView = (MediaDisplayView) inflater.inflate(R.layout.item_media_display_layout, group, false);
            displayView.setTag(position);
            group.addView(displayView);
            displayView.init(this, mDataList.get(position), mSuffix, mArtwork);
            return displayView;
        }

        @Override
        public void onArrowTap(VideoDisplayView displayView) {
            startPlayVideo(displayView);
        }

        @Override
        public void onPhotoTap() {
            if (!mEntered) return;
            // In fast mode, or on anything other than a type 2 item, a tap closes the viewer; on a
            // type 2 item without fast mode it toggles the video controls.
            if (mFastMode || getCurrentItemType() != 2) {
                exitActivity();
            } else {
                toggleVideoControl();
            }
        }

        @Override
        public boolean onPhotoLongClick() {
            if (mShowMenu) {
                showMenuWindow();
            }
            return true;
        }
    }

}
