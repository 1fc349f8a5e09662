/*
 * Shows the device's local images and videos as a thumbnail grid grouped by folder, lets the user
 * pick some of them, and returns the picks as the activity result. onCreate reads the options,
 * builds the 4-column grid and the sliding folder list, and then starts one of three query
 * handlers. The chosen handler posts folders back through mHandler, which fills mDirectoryList and
 * shows the first folder. Each grid tap goes through setItemSelected, which edits mSelectedList;
 * the cell check marks, the preview button, the menu title and finishActivity all read that list.
 * A preview screen can replace the list through onActivityResult.
 */
package com.zennono.hula.media.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.util.FixedPreloadSizeProvider;
import com.zennono.hula.core.AppConfig;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.simple.SimpleAnimationListener;
import com.zennono.hula.core.tools.FileTools;
import com.zennono.hula.core.tools.GlideApp;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.ValidateResult;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.TimeUtils;
import com.zennono.hula.media.R;
import com.zennono.hula.media.data.MediaData;
import com.zennono.hula.media.data.MediaDirectory;
import com.zennono.hula.media.handler.MediaGalleryHandler;
import com.zennono.hula.media.handler.MediaImageHandler;
import com.zennono.hula.media.handler.MediaVideoHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 媒体选择界面
 */
public class MediaGalleryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * mTitleText and mMenuText are filled in getBundle and fall back to string resources when
     * empty. mArtwork is flipped by the artwork button, overwritten by the preview result, and
     * returned under the "artwork" key.
     */
    private String mTitleText = "";
    private String mMenuText = "";
    private boolean mArtwork;

    /**
     * Chooses the query handler in queryThumbnail: 1 selects MediaImageHandler, 2 selects
     * MediaVideoHandler, and any other value selects MediaGalleryHandler.
     */
    private int mMediaType = 0;
    /**
     * Pixel edge of one thumbnail, set in initViewData. The grid's Glide options and the preloader
     * both use it, so preload requests have the same size as the displayed requests.
     */
    private int mGridSize;
    /**
     * getBundle replaces these field defaults with the intent or saved values. mIsSingle's field
     * default is true, but its extra default is false, so a launch without "is_single" allows
     * multiple selection.
     */
    private int mMaxCount = 9;
    private boolean mIsSingle = true;
    private boolean mMultiType = false;
    private boolean mShowArtwork = true;
    private boolean mShowPreview = true;
    /**
     * When true, getBundle forces a single selection of at most one item and hides preview and
     * artwork, and the first valid tap finishes the screen.
     */
    private boolean mFastMode = true;

    /**
     * Never null after getBundle. Items are matched by file path. The list is sent to the preview
     * screen and returned in the result.
     */
    private ArrayList<MediaInfo> mSelectedList;
    /**
     * mDirectoryList grows only in mHandler. mDirectory is the folder the grid shows; it stays
     * null until the first query result arrives, so the grid starts empty.
     */
    private ArrayList<MediaDirectory> mDirectoryList;
    private MediaDirectory mDirectory;
    private RequestOptions mGlideOptions;

    private RecyclerView mGridView;
    private View mCurtainView;
    private TextView mFolderView;
    private View mFolderBtn;
    private TextView mArtworkBtn;
    private TextView mPreviewBtn;
    private RecyclerView mDirectoryView;
    private GalleryAdapter mGalleryAdapter;
    private DirectoryAdapter mDirectoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_gallery_layout);
        // The order matters. getBundle must run before the action bar and menu are set up, because
        // they use the title and menu text. initViewData needs the views from initView. The query
        // runs last so that its results find the adapters already attached.
        getBundle(savedInstanceState);
        initView();
        initActionBar(true, mTitleText);
        createTextMenu(mMenuText);
        initViewData();
        setSelectedCount();
        queryThumbnail();
    }

    private void initView() {
        mGridView = findView(R.id.media_gallery_grid_view);
        mCurtainView = findView(R.id.media_gallery_curtain_view);
        mFolderBtn = findView(R.id.media_gallery_folder_btn);
        mFolderView = findView(R.id.media_gallery_folder_tv);
        mArtworkBtn = findView(R.id.media_gallery_artwork_tv);
        mPreviewBtn = findView(R.id.media_gallery_preview_tv);
        mDirectoryView = findView(R.id.media_gallery_directory_rv);

        mPreviewBtn.setOnClickListener(this);
        mArtworkBtn.setOnClickListener(this);
        mFolderBtn.setOnClickListener(this);
        mCurtainView.setOnClickListener(this);
    }

    @SuppressWarnings("unchecked")
    private void getBundle(Bundle savedInstanceState) {
        mDirectoryList = new ArrayList<>();
        // Saved state takes priority over the intent, so a recreated screen keeps the selection
        // made so far rather than the one it was launched with.
        if (savedInstanceState == null) {
            mTitleText = getIntent().getStringExtra("title_text");
            mMenuText = getIntent().getStringExtra("select_btn_text");
            mMaxCount = getIntent().getIntExtra("max_count", AppConfig.PICTURE_SELECT_MAX_COUNT);
            mIsSingle = getIntent().getBooleanExtra("is_single", false);
            mShowPreview = getIntent().getBooleanExtra("is_show_preview", true);
            mShowArtwork = getIntent().getBooleanExtra("show_artwork", true);
            mFastMode = getIntent().getBooleanExtra("fast_mode", false);
            mMultiType = getIntent().getBooleanExtra("multi_type", true);
            mMediaType = getIntent().getIntExtra("type", 0);
            mSelectedList = (ArrayList<MediaInfo>) getIntent().getSerializableExtra("data");
        } else {
            mTitleText = savedInstanceState.getString("title_text");
            mMenuText = savedInstanceState.getString("select_btn_text");
            mMaxCount = savedInstanceState.getInt("max_count", AppConfig.PICTURE_SELECT_MAX_COUNT);
            mIsSingle = savedInstanceState.getBoolean("is_single", false);
            mShowPreview = savedInstanceState.getBoolean("is_show_preview", true);
            mShowArtwork = savedInstanceState.getBoolean("show_artwork", true);
            mFastMode = savedInstanceState.getBoolean("fast_mode", false);
            mMultiType = savedInstanceState.getBoolean("multi_type", true);
            mMediaType = savedInstanceState.getInt("type", 0);
            mSelectedList = (ArrayList<MediaInfo>) savedInstanceState.getSerializable("data");
        }

        // Applied after both sources are read, so fast mode overrides any explicit single, count,
        // preview or artwork option.
        if (mFastMode) {
            mIsSingle = true;
            mMaxCount = 1;
            mShowPreview = false;
            mShowArtwork = false;
        }

        if (StringUtils.isNullOrEmpty(mMenuText)) {
            mMenuText = getResources().getString(R.string.confirm);
        }

        if (StringUtils.isNullOrEmpty(mTitleText)) {
            mTitleText = getResources().getString(R.string.picture);
        }

        // A zero or negative count, for example an extra of 0, becomes 9 so the limit check in
        // setItemSelected can still accept items.
        if (mMaxCount <= 0) {
            mMaxCount = 9;
        }

        // A launch without a "data" extra starts with an empty selection instead of null.
        if (mSelectedList == null) {
            mSelectedList = new ArrayList<>();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("title_text", mTitleText);
        outState.putString("select_btn_text", mMenuText);
        outState.putInt("max_count", mMaxCount);
        outState.putBoolean("is_single", mIsSingle);
        outState.putBoolean("is_show_preview", mShowPreview);
        outState.putBoolean("show_artwork", mShowArtwork);
        outState.putBoolean("fast_mode", mFastMode);
        outState.putBoolean("multi_type", mMultiType);
        outState.putInt("type", mMediaType);
        outState.putSerializable("data", mSelectedList);
        super.onSaveInstanceState(outState);
    }

    private void initViewData() {
        // For example, a screen 1080 px wide gives thumbnails decoded at 180×180, while the grid
        // itself is laid out in 4 columns.
        mGridSize = ScreenUtils.getScreenWidth(this) / 6;

        mGlideOptions = RequestOptions.placeholderOf(R.drawable.media_gallery_holder)
                .override(mGridSize, mGridSize)
                .dontAnimate();

        GalleryPreloadModelProvider provider = new GalleryPreloadModelProvider();
        FixedPreloadSizeProvider sizeProvider = new FixedPreloadSizeProvider<>(mGridSize, mGridSize);
        // The preloader asks the provider for items around the scroll position and loads up to 4
        // of them ahead at the fixed grid size.
        mGridView.addOnScrollListener(new RecyclerViewPreloader<>(GlideApp.with(this), provider, sizeProvider, 4));

        mGridView.setLayoutManager(new GridLayoutManager(this, 4));
        mGridView.setItemAnimator(new DefaultItemAnimator());
        mGridView.setHasFixedSize(true);
        mGalleryAdapter = new GalleryAdapter();
        mGridView.setAdapter(mGalleryAdapter);

        mDirectoryView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mDirectoryView.setItemAnimator(new DefaultItemAnimator());
        mDirectoryView.setHasFixedSize(true);
        mDirectoryAdapter = new DirectoryAdapter();
        mDirectoryView.setAdapter(mDirectoryAdapter);

        // The menu is hidden in fast mode, and the preview button starts disabled.
        // setSelectedCount, which onCreate calls right after this, enables them again when a
        // preselected list is not empty.
        setMenuVisible(!mFastMode);
        mPreviewBtn.setEnabled(false);
        mPreviewBtn.setTextColor(ContextCompat.getColor(this, R.color.colorDisableText));
        mPreviewBtn.setVisibility(mShowPreview ? View.VISIBLE : View.GONE);
        mArtworkBtn.setVisibility(mShowArtwork ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps the menu and the preview button in step with mSelectedList. For example, in multi mode
     * with 3 of 9 picked the title reads like "Confirm(3/9)", while single mode shows no counter.
     * An empty list hides the menu and greys out the preview button.
     */
    private void setSelectedCount() {
        int count = mSelectedList.size();
        if (count > 0) {
            if (mIsSingle) {
                setMenuTitle(mMenuText);
            } else {
                setMenuTitle(mMenuText + "(" + count + "/" + mMaxCount + ")");
            }
            setMenuVisible(true);
            mPreviewBtn.setText(StringUtils.format(R.string.preview, count));
            mPreviewBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
            mPreviewBtn.setEnabled(true);
        } else {
            setMenuTitle(mMenuText);
            setMenuVisible(false);
            mPreviewBtn.setText(getResources().getString(R.string.preview));
            mPreviewBtn.setTextColor(ContextCompat.getColor(this, R.color.colorDisableText));
            mPreviewBtn.setEnabled(false);
        }
    }

    /**
     * Sets the flag and swaps the start icon of the artwork button to a 16 dp checked or unchecked
     * drawable. The bounds are set first because setCompoundDrawablesRelative draws with the
     * bounds the drawable already has.
     */
    private void setArtwork(boolean value) {
        mArtwork = value;
        int size = ScreenUtils.dipToPx(this, 16.0F);
        if (value) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.media_artwork_checked);
            if (drawable != null) {
                drawable.setBounds(0, 0, size, size);
                mArtworkBtn.setCompoundDrawablesRelative(drawable, null, null, null);
            }
        } else {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.media_artwork_normal);
            if (drawable != null) {
                drawable.setBounds(0, 0, size, size);
                mArtworkBtn.setCompoundDrawablesRelative(drawable, null, null, null);
            }
        }
    }

    /**
     * Linear scan comparing file paths, so each call costs time proportional to the selection
     * size, and the grid calls it for every bound cell.
     */
    private boolean isSelected(MediaData mediaData) {
        for (MediaInfo info : mSelectedList) {
            String file = mediaData.getData();
            if (StringUtils.equals(file, info.getFile())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the list is empty or every selected item has the same type as the tapped one. For
     * example, with two images selected, tapping a type 2 item returns false.
     */
    private boolean isSelectedType(MediaData mediaData) {
        for (MediaInfo info : mSelectedList) {
            int type = mediaData.getType();
            if (type != info.getType()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Folders match by their dir string. No folder is marked before the first result sets
     * mDirectory.
     */
    private boolean isChecked(MediaDirectory directory) {
        if (mDirectory != null) {
            return StringUtils.equals(mDirectory.getDir(), directory.getDir());
        }
        return false;
    }

    private void addSelectedItem(MediaData mediaData) {
        MediaInfo info = mediaData.toMediaInfo();
        mSelectedList.add(info);
    }

    /**
     * Removes only the first entry with the same path, and it uses the iterator so the removal is
     * valid during the loop.
     */
    private void deleteSelected(MediaData mediaData) {
        Iterator<MediaInfo> iterator = mSelectedList.iterator();
        while (iterator.hasNext()) {
            MediaInfo next = iterator.next();
            String file = mediaData.getData();
            if (StringUtils.equals(file, next.getFile())) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Validation runs first, so a file that fails is never added, even in single mode. Deselecting
     * is checked before the size limit. For example, with 9 of 9 picked, tapping a picked item
     * still removes it, while tapping a new item only shows the limit toast.
     */
    private void setItemSelected(MediaData mediaData) {
        ValidateResult result = FileTools.validate(this, mediaData.getData(), mediaData.getType(), mediaData.getDuration());
        if (!result.isPassed()) {
            showToast(result.getReason());
            return;
        }

        // Single mode replaces the selection instead of toggling, so tapping the selected item
        // again keeps it selected.
        if (mIsSingle) {
            mSelectedList.clear();
            addSelectedItem(mediaData);
        } else if (isSelected(mediaData)) {
            deleteSelected(mediaData);
        } else {
            if (mSelectedList.size() >= mMaxCount) {
                showToast(StringUtils.format(R.string.image_max_select, mMaxCount));
                return;
            }

            // The type check comes before the video shortcut, so tapping a video while images are
            // selected is rejected instead of silently dropping those images.
            if (!mMultiType) {
                if (!isSelectedType(mediaData)) {
                    //选择了图片以后不可以再选视频，选择了视频以后不可以再选图片
                    showToast(R.string.select_images_and_video_tip);
                    return;
                }

                // When types may not be mixed, a type 2 (video) item becomes the only selection
                // and goes straight to preview. Its result comes back through onActivityResult.
                if (mediaData.getType() == 2) {
                    mSelectedList.clear();
                    addSelectedItem(mediaData);
                    Navigation.startMediaPreviewActivity(this, RequestCode.MEDIA_PREVIEW,
                            mMenuText, mArtwork, mMaxCount, mSelectedList);
                    return;
                }
            }

            addSelectedItem(mediaData);
        }

        // Fast mode returns as soon as one item is picked. Otherwise the whole grid is refreshed,
        // because a change in the list can alter the check mark on any visible cell.
        if (mFastMode) {
            finishActivity();
        } else {
            setSelectedCount();
            mGalleryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Permissions.check is given request code 1002. When it returns false, nothing is queried here
     * and onRequestPermissionsResult retries the query. Each handler receives mHandler, which
     * receives the folder results.
     */
    private void queryThumbnail() {
        if (Permissions.check(this, 1002, true)) {
            switch (mMediaType) {
                case 1:
                    new MediaImageHandler(this, mHandler).startQuery();
                    break;
                case 2:
                    new MediaVideoHandler(this, mHandler).startQuery();
                    break;
                default:
                    new MediaGalleryHandler(this, mHandler).startQuery();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1002 is handled. A denial still ends the screen through finishActivity, so the
        // caller gets RESULT_OK with whatever selection was passed in.
        switch (requestCode) {
            case 1002:
                if (Permissions.granted(grantResults)) {
                    queryThumbnail();
                } else {
                    finishActivity();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The single exit that reports a result. It is used by the menu, fast mode, a confirmed
     * preview and a permission denial, and it puts the artwork flag and the selection under
     * "artwork" and "selected_list".
     */
    private void finishActivity() {
        Intent intent = new Intent();
        intent.putExtra("artwork", mArtwork);
        intent.putExtra("selected_list", mSelectedList);
        setResult(RESULT_OK, intent);
        silentlyFinish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.media_gallery_curtain_view) {
            hideDirectory();
        } else if (id == R.id.media_gallery_folder_btn) {
            if (mDirectoryView.getVisibility() == View.VISIBLE) {
                hideDirectory();
            } else {
                // The list is made visible before the slide-in animation starts so the animation
                // can be seen. Notifying the adapter refreshes which folder carries the check
                // mark.
                mDirectoryView.setVisibility(View.VISIBLE);
                showDirectory();
                mDirectoryAdapter.notifyDataSetChanged();
            }
        } else if (id == R.id.media_gallery_artwork_tv) {
            setArtwork(!mArtwork);
        } else if (id == R.id.media_gallery_preview_tv) {
            // Clicks on the preview button only arrive when the list is not empty, because
            // setSelectedCount disables the button otherwise.
            Navigation.startMediaPreviewActivity(this, RequestCode.MEDIA_PREVIEW,
                    mMenuText, mArtwork, mMaxCount, mSelectedList);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RequestCode.MEDIA_PREVIEW:
                // A null result, for example when the preview screen closes without setting one,
                // leaves the selection unchanged. Both branches replace the selection with the
                // list from the preview, and only a confirmed preview ends this screen.
                if (data != null) {
                    ArrayList<MediaInfo> infoList = (ArrayList<MediaInfo>) data.getSerializableExtra("selected_list");
                    mArtwork = data.getBooleanExtra("artwork", false);
                    boolean confirm = data.getBooleanExtra("confirm", false);
                    if (confirm) {
                        mSelectedList.clear();
                        mSelectedList.addAll(infoList);
                        finishActivity();
                    } else {
                        mSelectedList.clear();
                        mSelectedList.addAll(infoList);
                        mGalleryAdapter.notifyDataSetChanged();
                        setSelectedCount();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMenuItemClick() {
        finishActivity();
    }

    /**
     * Shows the curtain and slides the folder list up from one full height of itself below its
     * place, over 300 ms.
     */
    private void showDirectory() {
        mCurtainView.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.0F);
        animation.setDuration(300L);
        mDirectoryView.startAnimation(animation);
    }

    /**
     * The curtain disappears at once, but the list is set to GONE only when the slide-down ends,
     * so it stays visible while it moves out.
     */
    private void hideDirectory() {
        mCurtainView.setVisibility(View.GONE);
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 1.0F);
        animation.setDuration(300L);
        mDirectoryView.startAnimation(animation);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mDirectoryView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open folder list first. Otherwise it leaves through smoothFinish without
        // setting a result here, and the event is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDirectoryView.getVisibility() == View.VISIBLE) {
                hideDirectory();
            } else {
                smoothFinish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the main looper, so the handlers can post from other threads while the views change
     * only on the UI thread. A null or empty "result" list is ignored. Each non-empty message
     * appends its folders and resets the grid to the first folder in the list.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            ArrayList<MediaDirectory> directoryArrayList = data.getParcelableArrayList("result");
            if (directoryArrayList != null && !directoryArrayList.isEmpty()) {
                mDirectoryList.addAll(directoryArrayList);
                mDirectory = mDirectoryList.get(0);
                mFolderView.setText(mDirectory.getDir());
                if (mGalleryAdapter != null) {
                    mGalleryAdapter.notifyDataSetChanged();
                }
                if (mDirectoryAdapter != null) {
                    mDirectoryAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Shows the items of mDirectory only, and the count stays 0 until a folder is chosen.
     */
    private class GalleryAdapter extends RecyclerView.Adapter<GalleryViewHolder> {
        @NonNull
        @Override
        public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MediaGalleryActivity.this)
                    .inflate(R.layout.item_media_gallery_layout, parent, false);
            return new GalleryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull GalleryViewHolder holder, int position) {
            if (mDirectory != null) {
                holder.bind(mDirectory.getItem(position));
            }
        }

        @Override
        public int getItemCount() {
            return mDirectory != null ? mDirectory.getCount() : 0;
        }
    }

    private class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mImageView;
        private View mMaskView;
        private ImageView mCheckView;
        private ImageView mVideoView;
        private TextView mTimeView;

        GalleryViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.item_media_gallery_view);
            mMaskView = itemView.findViewById(R.id.item_media_mask_view);
            mCheckView = itemView.findViewById(R.id.item_media_check_view);
            mVideoView = itemView.findViewById(R.id.item_media_video_view);
            mTimeView = itemView.findViewById(R.id.item_media_time_view);
            itemView.setOnClickListener(this);
        }

        /**
         * A selected cell shows a checked box and a mask. In single or fast mode, unselected cells
         * show no box. When types may not mix, unselected videos also show no box, because tapping
         * one goes straight to preview. Type 2 cells also get a video badge and their formatted
         * duration.
         */
        public void bind(MediaData data) {
            ImageLoader.loadGalleryImage(MediaGalleryActivity.this,
                    data.getData(), mGlideOptions, mImageView);
            if (isSelected(data)) {
                mCheckView.setVisibility(View.VISIBLE);
                mCheckView.setImageResource(R.drawable.item_checkbox_checked);
                mMaskView.setVisibility(View.VISIBLE);
            } else if (mFastMode || mIsSingle) {
                mCheckView.setVisibility(View.GONE);
                mMaskView.setVisibility(View.GONE);
            } else {
                if (!mMultiType && data.getType() == 2) {
                    mCheckView.setVisibility(View.GONE);
                    mMaskView.setVisibility(View.GONE);
                } else {
                    mCheckView.setVisibility(View.VISIBLE);
                    mCheckView.setImageResource(R.drawable.item_checkbox_normal);
                    mMaskView.setVisibility(View.GONE);
                }
            }
            if (data.getType() == 2) {
                mVideoView.setVisibility(View.VISIBLE);
                mTimeView.setVisibility(View.VISIBLE);
                mTimeView.setText(TimeUtils.format(data.getDuration()));
            } else {
                mVideoView.setVisibility(View.GONE);
                mTimeView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be negative while the adapter is changing, and such taps are
            // ignored.
            int position = getAdapterPosition();
            if (position >= 0 && mDirectory != null) {
                MediaData data = mDirectory.getItem(position);
                setItemSelected(data);
            }
        }
    }

    private class DirectoryAdapter extends RecyclerView.Adapter<DirectoryViewHolder> {
        @NonNull
        @Override
        public DirectoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_media_directory_layout, parent, false);
            return new DirectoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DirectoryViewHolder holder, int position) {
            // Lists every folder in mDirectoryList in the order it was received.
            holder.bind(mDirectoryList.get(position));
        }

        @Override
        public int getItemCount() {
            return mDirectoryList.size();
        }
    }

    private class DirectoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mCoverView;
        private ImageView mCheckView;
        private View mArrowView;
        private TextView mNameView;
        private TextView mCountView;

        DirectoryViewHolder(View itemView) {
            super(itemView);
            mCoverView = itemView.findViewById(R.id.item_media_directory_cover_iv);
            mCheckView = itemView.findViewById(R.id.item_media_directory_check_iv);
            mArrowView = itemView.findViewById(R.id.item_media_directory_arrow_view);
            mNameView = itemView.findViewById(R.id.item_media_directory_name_tv);
            mCountView = itemView.findViewById(R.id.item_media_directory_count_tv);
            itemView.setOnClickListener(this);
        }

        /**
         * The count text is formatted from R.string.sheet with the folder's item count. The arrow
         * appears when isPlay is true, and the check mark appears only on the folder the grid
         * currently shows.
         */
        public void bind(MediaDirectory directory) {
            ImageLoader.loadLocal(MediaGalleryActivity.this, directory.getCover(), mCoverView);
            mNameView.setText(directory.getDir());
            mCountView.setText(String.valueOf(StringUtils.format(R.string.sheet, directory.getCount())));
            mArrowView.setVisibility(directory.isPlay() ? View.VISIBLE : View.GONE);
            mCheckView.setVisibility(isChecked(directory) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Switching folders closes the list and refreshes both adapters, so the grid shows the
            // new folder's items and the check mark moves to it.
            int position = getAdapterPosition();
            if (position >= 0) {
                hideDirectory();
                mDirectory = mDirectoryList.get(position);
                mFolderView.setText(mDirectory.getDir());
                mGalleryAdapter.notifyDataSetChanged();
                mDirectoryAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Feeds the grid preloader. It returns getAfter(position) for the current folder, or an empty
     * list before any folder exists. Each request is built with the same mGlideOptions as the
     * displayed thumbnails so the two can match.
     */
    private class GalleryPreloadModelProvider implements ListPreloader.PreloadModelProvider<MediaData> {
        @NonNull
        @Override
        public List<MediaData> getPreloadItems(int position) {
            if (mDirectory != null) {
                return mDirectory.getAfter(position);
            }
            return new ArrayList<>();
        }

        @Nullable
        @Override
        public RequestBuilder<?> getPreloadRequestBuilder(@NonNull MediaData item) {
            return ImageLoader.preload(MediaGalleryActivity.this, item.getData(), mGlideOptions);
        }
    }
}
