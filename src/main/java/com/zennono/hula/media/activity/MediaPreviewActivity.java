/*
 * Shows a swipeable preview of the media list passed in by intent or restored from saved state,
 * lets the user toggle each item's selection and an original-image flag, and hands the selected
 * subset back to the caller. getBundle fills the fields and seeds mStateArray, then onCreate
 * builds the pager and optional thumbnail strip and refreshes the title, check box, original-image
 * icon and confirm menu. Page changes and clicks update mCurrentIndex, mStateArray and mCount, and
 * each change refreshes the same views. Tapping a photo slides the action bar through the DEFAULT,
 * PLAYING, COMPLETE and BACKING states. Home, the back key and the confirm menu all end in
 * doFinish.
 */
package com.zennono.hula.media.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennono.hula.core.AppConfig;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.simple.SimpleOnPageChangeListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.media.R;
import com.zennono.hula.media.common.MediaPagerAdapter;
import com.zennono.hula.media.widgets.MediaPreviewListener;
import com.zennono.hula.media.widgets.MediaPreviewView;

import java.util.ArrayList;

/**
 * 媒体数据预览
 */
public class MediaPreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bar animation states: DEFAULT means the bars are shown, PLAYING means they are sliding out,
     * COMPLETE means they are hidden, and BACKING means they are sliding back. toggleAnimation
     * acts only in DEFAULT or COMPLETE, so taps during a slide are ignored.
     */
    private final static int DEFAULT = 0;
    private final static int PLAYING = 1;
    private final static int COMPLETE = 2;
    private final static int BACKING = 3;

    /**
     * Used both as the animator length and as the delay of mRunnable, so the state change lands
     * when the slide ends.
     */
    private final static long DURATION = 300;

    private Context mContext;

    private ViewPager mViewPager;
    private View mOperationView;
    private RecyclerView mThumbnailView;
    private RelativeLayout mBottomView;
    private TextView mArtworkView;
    private TextView mCheckView;
    private PreviewThumbnailAdapter mThumbnailAdapter;

    private Handler mHandler;
    private ObjectAnimator mAnimator;

    private String mTitleText;
    private String mConfirmText;
    private boolean mShowCount;
    private boolean mShowOperation;
    private boolean mShowIndex;
    private boolean mShowArtwork;
    private boolean mShowCheck;
    private int mMaxCount;
    private boolean mShowAnim;
    private ArrayList<MediaInfo> mDataList;

    private int STATE = DEFAULT;
    private boolean mArtwork;
    /**
     * Maps each position in mDataList to its selected flag; keys are appended in order from 0 to
     * mTotal - 1.
     */
    private SparseBooleanArray mStateArray;
    private boolean mConfirm;

    /**
     * mTotal is the fixed item count; mCount is the number of true entries in mStateArray, kept in
     * step by getBundle and onClick.
     */
    private int mTotal = 0;
    private int mCount = 0;
    private int mCurrentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mHandler = new Handler();

        setContentView(R.layout.activity_media_preview_layout);
        initActionBar(true, "");
        createTextMenu("");

        // getBundle must run first, because every later step reads the flags, the list or
        // mStateArray that it sets.
        getBundle(savedInstanceState);
        initView();
        initState();
        initAdapter();
        setTitleText();
        setArtworkState();
        setSelectedState();
        setConfirmBtnText();
    }

    /**
     * On a fresh start the values come from intent extras; on recreation they come from the same
     * keys in the saved bundle, with the same defaults.
     */
    private void getBundle(Bundle bundle) {
        if (bundle == null) {
            Intent intent = getIntent();
            mTitleText = intent.getStringExtra("title_text");
            mConfirmText = intent.getStringExtra("select_btn_text");
            mShowCount = intent.getBooleanExtra("show_count", true);
            mShowOperation = intent.getBooleanExtra("show_operation", true);
            mShowIndex = intent.getBooleanExtra("show_index", true);
            mShowArtwork = intent.getBooleanExtra("show_artwork", true);
            mShowCheck = intent.getBooleanExtra("show_selected", true);
            mShowAnim = intent.getBooleanExtra("show_anim", true);
            mArtwork = intent.getBooleanExtra("artwork", false);
            mMaxCount = intent.getIntExtra("max_count", AppConfig.PICTURE_SELECT_MAX_COUNT);
            mDataList = (ArrayList<MediaInfo>) intent.getSerializableExtra("selected_list");
            mCurrentIndex = intent.getIntExtra("index", 0);
        } else {
            mTitleText = bundle.getString("title_text");
            mConfirmText = bundle.getString("select_btn_text");
            mShowCount = bundle.getBoolean("show_count", true);
            mShowOperation = bundle.getBoolean("show_operation", true);
            mShowIndex = bundle.getBoolean("show_index", true);
            mShowArtwork = bundle.getBoolean("show_artwork", true);
            mShowCheck = bundle.getBoolean("show_selected", true);
            mShowAnim = bundle.getBoolean("show_anim", true);
            mArtwork = bundle.getBoolean("artwork", false);
            mMaxCount = bundle.getInt("max_count", AppConfig.PICTURE_SELECT_MAX_COUNT);
            mDataList = (ArrayList<MediaInfo>) bundle.getSerializable("selected_list");
            mCurrentIndex = bundle.getInt("index", 0);
        }

        if (StringUtils.isNullOrEmpty(mConfirmText)) {
            mConfirmText = getString(R.string.confirm);
        }

        // Hiding the operation bar also forces the thumbnail strip off.
        if (!mShowOperation) { // 隐藏工具栏
            mShowIndex = false; // 隐藏缩略图
        }

        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }

        mStateArray = new SparseBooleanArray();

        // Both counts start at the list size; mCount then drops once for each unselected entry
        // below.
        int size = mDataList.size();
        mTotal = size;
        mCount = size;

        // Example: with 3 items and an index of 5, preview starts at item 0.
        if (mCurrentIndex >= mCount) { // 防止下标越界
            mCurrentIndex = 0;
        }

        // Selection state starts as all selected, and toggles saved before recreation are
        // restored.
        boolean[] states = bundle != null ? bundle.getBooleanArray("selected_state") : null;
        for (int i = 0; i < mTotal; i++) {
            // Entries missing from the saved array count as selected. Example: saved [true, false,
            // true] gives mCount 3 - 1 = 2.
            boolean selected = states == null || i >= states.length || states[i];
            mStateArray.append(i, selected);
            if (!selected) {
                mCount--;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("title_text", mTitleText);
        outState.putString("select_btn_text", mConfirmText);
        outState.putBoolean("show_count", mShowCount);
        outState.putBoolean("show_operation", mShowOperation);
        outState.putBoolean("show_index", mShowIndex);
        outState.putBoolean("show_artwork", mShowArtwork);
        outState.putBoolean("show_selected", mShowCheck);
        outState.putBoolean("show_anim", mShowAnim);
        outState.putBoolean("artwork", mArtwork);         // 原图
        outState.putInt("max_count", mMaxCount); // 最大选择数量
        outState.putSerializable("selected_list", mDataList);
        // Flattens mStateArray into an array of length mTotal so getBundle can rebuild the
        // selection after recreation.
        boolean[] states = new boolean[mTotal];
        for (int i = 0; i < mTotal; i++) {
            states[i] = mStateArray.get(i);
        }
        outState.putBooleanArray("selected_state", states);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        mViewPager = findView(R.id.media_preview_content_vp);
        mOperationView = findView(R.id.media_preview_operation_view);
        mThumbnailView = findView(R.id.media_preview_thumbnail_rv);
        mBottomView = findView(R.id.media_preview_bottom_view);
        mArtworkView = findView(R.id.media_preview_artwork_tv);
        mCheckView = findView(R.id.media_preview_check_tv);
        mArtworkView.setOnClickListener(this);
        mCheckView.setOnClickListener(this);

        mViewPager.addOnPageChangeListener(mPageListener);
    }

    private void initState() {
        mOperationView.setVisibility(mShowOperation ? View.VISIBLE : View.GONE);
        mThumbnailView.setVisibility(mShowIndex ? View.VISIBLE : View.GONE);
        mArtworkView.setVisibility(mShowArtwork ? View.VISIBLE : View.GONE);
        mCheckView.setVisibility(mShowCheck ? View.VISIBLE : View.GONE);

        // The bottom bar is always shown; only its children follow the flags.
        mBottomView.setVisibility(View.VISIBLE);
    }

    private void initAdapter() {
        // 内容适配器
        mViewPager.setAdapter(new PreviewPagerAdapter());
        // mCurrentIndex has already been bounded by getBundle, so this page exists whenever the
        // list is not empty.
        mViewPager.setCurrentItem(mCurrentIndex);

        // When thumbnails are hidden, mThumbnailAdapter stays null, and refreshThumbnail skips it.
        if (mShowIndex) { // 缩略图适配器
            mThumbnailAdapter = new PreviewThumbnailAdapter();

            mThumbnailView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            mThumbnailView.setLayoutManager(layoutManager);
            mThumbnailView.setItemAnimator(new DefaultItemAnimator());
            RecyclerView.ItemDecoration itemDecoration = new SpacingDecoration(ScreenUtils.dipToPx(this, 6), 0, false, true);
            mThumbnailView.addItemDecoration(itemDecoration);
            mThumbnailView.setAdapter(mThumbnailAdapter);
        }
    }

    /**
     * Every page change, including one started from a thumbnail tap, goes through here to refresh
     * the title, the check box and the thumbnail highlight.
     */
    private ViewPager.OnPageChangeListener mPageListener = new SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mCurrentIndex = position;
            setTitleText();
            setSelectedState();
            refreshThumbnail();
        }
    };

    private void setTitleText() {
        if (StringUtils.isNullOrEmpty(mTitleText)) { // 没有自定义标题则显示默认格式
            // Example: index 2 of 5 items shows "3/5".
            setActionbarTitle((mCurrentIndex + 1) + "/" + mTotal);
        } else {
            setActionbarTitle(mTitleText);
        }
    }

    private void setArtworkState() {
        // setCompoundDrawables draws with the drawable's own bounds, so each icon is sized to 16dp
        // first.
        int size = ScreenUtils.dipToPx(this, 16);
        if (mArtwork) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.media_artwork_checked);
            if (drawable != null) {
                drawable.setBounds(0, 0, size, size);
                mArtworkView.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.media_artwork_normal);
            if (drawable != null) {
                drawable.setBounds(0, 0, size, size);
                mArtworkView.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    private void setSelectedState() {
        int size = ScreenUtils.dipToPx(this, 18);
        // The check box mirrors the current page's flag; icons are sized to 18dp.
        if (mStateArray.get(mCurrentIndex)) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.item_checkbox_checked);
            if (drawable != null) {
                drawable.setBounds(0, 0, size, size);
            }
            mCheckView.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.item_checkbox_normal);
            if (drawable != null) {
                drawable.setBounds(0, 0, size, size);
            }
            mCheckView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    private void setConfirmBtnText() {
        // The confirm menu is hidden while nothing is selected. Example: with the confirm text
        // "OK", 2 selected and a maximum of 9, the menu shows "OK(2/9)"; mMaxCount is only
        // displayed here.
        setMenuVisible(mCount > 0);

        if (mShowCount) {
            setMenuTitle(mConfirmText + "(" + mCount + "/" + mMaxCount + ")");
        } else {
            setMenuTitle(mConfirmText);
        }
    }

    /**
     * Pager pages share mDataList by position; this adapter also receives the taps from each
     * MediaPreviewView.
     */
    private class PreviewPagerAdapter extends MediaPagerAdapter implements MediaPreviewListener {

        @Override
        public int getItemCount() {
            return mTotal;
        }

        @Override
        public View bindItem(LayoutInflater inflater, ViewGroup container, int position) {
            // The page view is added to the container here, before it is filled and returned.
            MediaPreviewView previewView = (MediaPreviewView) inflater.inflate(R.layout.item_media_preview_layout, container, false);
            container.addView(previewView);

            MediaInfo mediaInfo = mDataList.get(position);
            previewView.init(this, mediaInfo);
            return previewView;
        }

        @Override
        public void onArrowTap() {
            // Uses mCurrentIndex rather than a page position; this relies on the pager listener
            // keeping the index in step with the visible page.
            MediaInfo mediaInfo = mDataList.get(mCurrentIndex);
            Navigation.openVideoPlayer(MediaPreviewActivity.this, mediaInfo.getFile());
        }

        @Override
        public void onPhotoTap() {
            // A tap on a photo hides or shows the bars.
            toggleAnimation();
        }
    }

    /**
     * 处理原图和选中状态的点击
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.media_preview_artwork_tv) { // 原图
            // Flipping the flag does not change mCount unless the branch below selects the current
            // item.
            mArtwork = !mArtwork;
            // Turning on the original-image option while nothing is selected also selects the
            // current item, so the option always applies to something, and the check box and
            // confirm text are refreshed.
            if (mArtwork && mCount == 0) { // 没有选择任何数据
                mStateArray.put(mCurrentIndex, true);
                mCount++;
                setSelectedState();
                setConfirmBtnText();
            }
            setArtworkState();
            refreshThumbnail();
        } else if (id == R.id.media_preview_check_tv) { // 选中状态
            // Toggles the current item and adjusts mCount by one. Example: unselecting one of 3
            // gives 2; reaching 0 hides the confirm menu.
            boolean value = mStateArray.get(mCurrentIndex);
            value = !value;
            mStateArray.put(mCurrentIndex, value);
            mCount = !value ? mCount - 1 : mCount + 1;
            setConfirmBtnText();
            setSelectedState();
            refreshThumbnail();
        }
    }

    @Override
    public void onHomeBtnClick() {
        // Home also returns the current selection, with mConfirm still false.
        doFinish();
    }

    /**
     * 处理选择确认按钮
     */
    @Override
    public void onMenuItemClick() {
        // mConfirm lets the caller tell a confirmation from a back or home exit, since every exit
        // returns RESULT_OK.
        mConfirm = true;
        doFinish();
    }

    private void refreshThumbnail() {
        // The whole strip is rebound, so the mask and highlight changes both show.
        if (mThumbnailAdapter != null) {
            mThumbnailAdapter.notifyDataSetChanged();
        }
    }

    private class PreviewThumbnailAdapter extends RecyclerView.Adapter<PreviewThumbnailHolder> {

        @Override
        @NonNull
        public PreviewThumbnailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_media_thumbnail_layout, parent, false);
            return new PreviewThumbnailHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PreviewThumbnailHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }
    }

    private class PreviewThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mImageView;
        private View mMaskView;

        PreviewThumbnailHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.media_preview_thumbnail_image_iv);
            mMaskView = view.findViewById(R.id.media_preview_thumbnail_mask_view);
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            // Unselected items get a mask, and the current page gets a highlighted background.
            mMaskView.setVisibility(mStateArray.get(position) ? View.GONE : View.VISIBLE);
            MediaInfo mediaInfo = mDataList.get(position);
            ImageLoader.loadLocal(mContext, mediaInfo.getFile(), mImageView);
            itemView.setBackgroundResource(position == mCurrentIndex ? R.drawable.media_thumbnail_checked : R.color.transparent);
        }

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            // Skips clicks that arrive while the holder has no adapter position (-1); a jump
            // without smooth scrolling then updates the rest through the pager listener.
            if (adapterPosition >= 0) {
                mViewPager.setCurrentItem(adapterPosition, false);
            }
        }
    }

    private void toggleAnimation() {
        if (mShowAnim) {
            if (STATE == DEFAULT) {
                mOperationView.setVisibility(View.GONE);
                // Slides the action bar up by 55dp; the status bar is hidden later by mRunnable
                // once the slide ends.
                startAnim(0, -ScreenUtils.dipToPx(this, 55));
                STATE = PLAYING;
            } else if (STATE == COMPLETE) {
                mOperationView.setVisibility(View.VISIBLE);
                // The status bar is shown before the bar slides back down from -55dp to 0.
                ScreenUtils.showStatusBar(this);
                startAnim(-ScreenUtils.dipToPx(this, 55), 0);
                STATE = BACKING;
            }
        }
    }

    private void startAnim(int value1, int value2) {
        // Cancels any running slide and its pending runnable, so only one state change is ever
        // queued.
        stopAnim();
        removeMessage();
        // The action bar is shown first so that it is visible while it slides.
        showActionBar();
        mAnimator = ObjectAnimator.ofFloat(getUserActionBar(), "translationY", value1, value2).setDuration(DURATION);
        mAnimator.start();
        mHandler.postDelayed(mRunnable, DURATION);
    }

    /**
     * Runs DURATION after a slide starts and completes the transition: PLAYING goes to COMPLETE
     * with the status bar hidden, and BACKING goes to DEFAULT.
     */
    private Runnable mRunnable = () -> {
        stopAnim();
        removeMessage();
        if (STATE == PLAYING) {
            ScreenUtils.hideStatusBar(MediaPreviewActivity.this);
            STATE = COMPLETE;
        } else if (STATE == BACKING) {
            STATE = DEFAULT;
        }
    };

    private void stopAnim() {
        if (mAnimator != null) {
            if (mAnimator.isRunning()) { // 动画正在运行
                mAnimator.cancel();
            }
            mAnimator = null;
        }
    }

    private void removeMessage() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Looks up keys 0 to size - 1, which match positions because getBundle appended them in order.
     * Example: flags [true, false, true] return items 0 and 2 in list order.
     */
    private ArrayList<MediaInfo> getReturnData() {
        ArrayList<MediaInfo> returnList = new ArrayList<>();
        int size = mStateArray.size();
        for (int i = 0; i < size; i++) {
            if (mStateArray.get(i)) {
                returnList.add(mDataList.get(i));
            }
        }
        return returnList;
    }

    /**
     * Single exit path: it always sets RESULT_OK with the selected list, the original-image flag
     * and whether confirm was pressed.
     */
    private void doFinish() {
        Intent intent = new Intent();
        intent.putExtra("selected_list", getReturnData());
        intent.putExtra("artwork", mArtwork);
        intent.putExtra("confirm", mConfirm);
        setResult(RESULT_OK, intent);
        smoothFinish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that it returns the selection instead of just closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
