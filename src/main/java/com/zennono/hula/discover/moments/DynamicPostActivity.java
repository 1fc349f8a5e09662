/*
 * Lets the user write a post of text plus images, or text plus a shared link card, and publishes
 * it. Start-up reads the share info and media list from the saved state or the intent, then fills
 * either the image grid or the link card and shows the post menu item only when there is something
 * to post. Gallery, preview and camera results rewrite mSourceList, which backs the grid adapter.
 * Posting uploads each grid item in order into mResultList, or for a link share takes the share's
 * media as they are, then sends request 87; a forwarded share then sends request 118 before
 * closing. Shares report their outcome as a ShareEvent with id 1701: code 1 after a successful
 * post, 0 after a failed one, and -1 when the screen is left.
 */
package com.zennono.hula.discover.moments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.DynamicResultRespData;
import com.zennono.hula.core.data.ForwardTopicRespData;
import com.zennono.hula.core.data.SimpleGeneralReqData;
import com.zennono.hula.core.db.model.DyExtend;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.event.DynamicEvent;
import com.zennono.hula.core.event.ShareEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener2;
import com.zennono.hula.core.tools.FileTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.tools.MediaManager;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.XLoadManager;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.adapter.PhotoGridAdapter;
import com.zennono.hula.discover.core.widgets.NineGridViewV2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class DynamicPostActivity extends BaseActivity
        implements HttpReceiver, SimpleOnItemClickListener2, View.OnClickListener {

    /**
     * Built by startPostDynamic just before request 87, and kept so the reply can stamp the
     * returned did on it and broadcast it.
     */
    private Dynamic mDynamic;
    /**
     * Index of the entry picked in the permission dialog; it stays 0 until the user picks one.
     */
    private int mPermission;
    /**
     * True when the grid holds media or a link is being shared; it drives both the post menu item
     * and whether leaving asks for confirmation.
     */
    private boolean mMenuVisible;
    /**
     * Set while an upload or post is running, to ignore further post taps and swallow the back
     * key; every failure path and the request-87 reply clear it.
     */
    private boolean mPosting;
    /**
     * Set for share type 2, where posting skips the upload step.
     */
    private boolean mShareLink;

    /**
     * Path given to the camera, saved across recreation so the camera result can still be read
     * from it.
     */
    private String mCameraFile;

    private EditText mContentView;

    private NineGridViewV2 mGridView;

    private PhotoGridAdapter mAdapter;

    private View mShareView;

    private View mShareLiveView;

    private View mLinkTextView;

    private ImageView mShareImageView;

    private ImageView mShareArrowView;

    private TextView mShareTitleView;

    private TextView mShareTextView;

    private TextView mPermissionView;

    private ShareInfo mShareInfo;

    private CenterMenuDialog mPermissionDialog;

    private CenterMenuDialog mPhotoMenuDialog;

    /**
     * The media list as passed in or restored; it is read only at start-up.
     */
    private ArrayList<MediaInfo> mMediaList;

    /**
     * Editable list shown in the grid and uploaded when posting.
     */
    private ArrayList<MediaInfo> mSourceList;

    /**
     * Upload results, in grid order, that become the post's images.
     */
    private ArrayList<MediaInfo> mResultList;

    private MessageDialog mExitDialog;

    private MessageDialog mPostDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_post_layout);
        initActionBar(true, R.string.post_dynamic);
        createTextMenu(R.string.post);

        // getBundle must run before initViewData, which reads mShareInfo and mSourceList, and
        // initAdapter must run before it because updateSourceList uses mAdapter.
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        initViewData();
    }

    /**
     * mSourceList starts as a copy of the passed media list. That way, edits made through the
     * gallery or camera leave mMediaList unchanged; mSourceList, with those edits, is what is saved
     * across recreation.
     */
    private void getBundle(Bundle savedInstanceState) {
        mSourceList = new ArrayList<>();
        mResultList = new ArrayList<>();

        if (savedInstanceState != null) {
            mShareInfo = (ShareInfo) savedInstanceState.getSerializable("share_info");
            mMediaList = (ArrayList<MediaInfo>) savedInstanceState.getSerializable("media_list");
            mCameraFile = savedInstanceState.getString("camera_file");
        } else {
            mShareInfo = (ShareInfo) getIntent().getSerializableExtra("share_info");
            mMediaList = (ArrayList<MediaInfo>) getIntent().getSerializableExtra("media_list");
        }
        if (mMediaList != null) {
            mSourceList.addAll(mMediaList);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("media_list", mSourceList);
        outState.putSerializable("share_info", mShareInfo);
        // The camera path is saved because a recreated activity still needs it to read the photo.
        outState.putString("camera_file", mCameraFile);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        mContentView = (EditText) findView(R.id.dynamic_post_content_et);

        mGridView = (NineGridViewV2) findView(R.id.dynamic_post_images_gv);

        View permissionItemView = findView(R.id.dynamic_post_permission_view);
        mPermissionView = (TextView) findView(R.id.dynamic_post_permission_tv);

        mShareView = findView(R.id.dynamic_share_link_item_view);
        mShareLiveView = findView(R.id.dynamic_share_link_live_view);
        mShareImageView = (ImageView) findView(R.id.dynamic_share_link_image_iv);
        mLinkTextView = findView(R.id.dynamic_share_link_text_view);
        mShareArrowView = (ImageView) findView(R.id.dynamic_share_link_arrow_view);
        mShareTitleView = (TextView) findView(R.id.dynamic_share_link_title_tv);
        mShareTextView = (TextView) findView(R.id.dynamic_share_link_content_tv);

        permissionItemView.setOnClickListener(this);
        // The grid gets the screen width less a 28dp margin; for example, a 1080px screen at
        // density 3 loses 84px, leaving 996px.
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int spanWidth = ScreenUtils.dipToPx(this, 28.0F);
        int viewWidth = screenWidth - spanWidth;
        mGridView.setViewSize(viewWidth);
    }

    private void initAdapter() {
        mAdapter = new PhotoGridAdapter(this);
        mGridView.setAdapter(mAdapter);
        mAdapter.setListener(this);
        // Runs once with no data yet; initViewData fills the adapter next.
        mAdapter.notifyDataSetChanged();
    }

    private void initViewData() {
        // The share's media join the grid on the first start; a recreated activity finds them in
        // the saved media_list.
        if (mShareInfo == null) {
            // Without a share, the grid shows whatever media list was passed in or restored.
            mGridView.setVisibility(View.VISIBLE);
            updateSourceList();
            checkMenuVisible();
        } else {
            mContentView.setText(mShareInfo.getContent());
            // Moves the cursor to the end of the prefilled text.
            mContentView.setSelection(mContentView.getText().length());
            // type 2 is a shared link, shown as a card instead of the image grid
            if (mShareInfo.getType() != 2) {
                mGridView.setVisibility(View.VISIBLE);
                if (mMediaList == null) {
                    addSourceList(mShareInfo.getMediaList());
                }
                updateSourceList();
                checkMenuVisible();
            } else {
                // Lets the menu show and the post go through with an empty grid, because the link
                // card stands in for the images.
                mShareLink = true;
                mGridView.setVisibility(View.GONE);
                initShareView();
                checkMenuVisible();
            }
        }
    }

    private void initShareView() {
        mShareView.setVisibility(View.VISIBLE);
        List<MediaInfo> mediaList = mShareInfo.getMediaList();
        // Only the first media item is used, as the card thumbnail. A local cached copy is
        // preferred; otherwise the remote 128x128 variant is loaded.
        if (mediaList != null && !mediaList.isEmpty()) {
            MediaInfo mediaInfo = mediaList.get(0);
            String localUrl = LocalCache.image(mediaInfo.getUrl());
            if (!StringUtils.isEmpty(localUrl)) {
                ImageLoader.loadLocal(this, localUrl, mShareImageView);
            } else {
                ImageLoader.loadDynamic(this, mediaInfo.getUrl(), "_128x128", mShareImageView);
            }
            // The arrow shows only when FileTools.canPlay accepts the item.
            mShareArrowView.setVisibility(FileTools.canPlay(mediaInfo) ? View.VISIBLE : View.GONE);
            mShareLiveView.setVisibility(mShareInfo.getSubclass() == 2 ?
                    View.VISIBLE : View.GONE);
        }
        // Four cases: an extend from a source shows the source text with its owner's name as
        // title; otherwise the title and original text show only if non-empty; if both are empty
        // the text block is hidden; and with no extend at all the texts are cleared and hidden.
        DyExtend dyExtend = mShareInfo.getDyExtend();
        if (dyExtend != null) {
            if (dyExtend.fromSource()) {
                mLinkTextView.setVisibility(View.VISIBLE);
                mShareTitleView.setVisibility(View.VISIBLE);
                mShareTextView.setVisibility(View.VISIBLE);
                mShareTextView.setText(dyExtend.getSource());
                setShareSource(dyExtend.getSourceOwner());
            } else {
                String originTitle = dyExtend.getOriginTitle();
                String original = dyExtend.getOriginal();
                if (!StringUtils.isEmpty(originTitle) || !StringUtils.isEmpty(original)) {
                    if (!StringUtils.isEmpty(originTitle)) {
                        mShareTitleView.setText(originTitle);
                        mShareTitleView.setVisibility(View.VISIBLE);
                    } else {
                        mShareTitleView.setVisibility(View.GONE);
                    }
                    if (!StringUtils.isEmpty(original)) {
                        mShareTextView.setText(original);
                        mShareTextView.setVisibility(View.VISIBLE);
                    } else {
                        mShareTextView.setVisibility(View.GONE);
                    }
                } else {
                    mLinkTextView.setVisibility(View.GONE);
                }
            }
        } else {
            mShareTitleView.setText("");
            mShareTextView.setText("");
            mLinkTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks the owner up through the user repository; the title becomes "@" plus the name only
     * when the callback gets a user, and is left unchanged on null.
     */
    private void setShareSource(int uid) {
        Cache.getUserRepository().check(userObject -> {
            if (userObject != null) {
                String username = Users.getName(userObject);
                mShareTitleView.setText("@" + username);
            }
        }, uid);
    }

    /**
     * Null or empty lists are ignored, so share media may be absent.
     */
    private void addSourceList(List<MediaInfo> list) {
        if (list != null && !list.isEmpty()) {
            mSourceList.addAll(list);
        }
    }

    private void addResultList(List<MediaInfo> list) {
        if (list != null && !list.isEmpty()) {
            mResultList.addAll(list);
        }
    }

    /**
     * Resets the adapter to mSourceList; setAddition is called after every reset, before the grid
     * is redrawn.
     */
    private void updateSourceList() {
        mAdapter.setDataList(mSourceList);
        mAdapter.setAddition();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * For example, a grid holding only the add placeholder and no link share hides the post item.
     */
    private void checkMenuVisible() {
        mMenuVisible = mAdapter.containsMedia() || mShareLink;
        setMenuVisible(mMenuVisible);
    }

    @Override
    public void onItemClick(View v, int position) {
        // type -1 is the "add" placeholder item of the grid
        if (mAdapter.getItem(position).getType() == -1) {
            showPhotoDialog();
        } else {
            // This opens the preview. Its result replaces mSourceList.
            Navigation.startMediaPreviewActivity(this, RequestCode.MEDIA_PREVIEW, position, mSourceList);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dynamic_post_permission_view) {
            showPermissionDialog();
        }
    }

    @Override
    protected boolean onActivityFinish(int from) {
        // Leaving the screen with a share pending reports code -1 to listeners.
        if (mShareInfo != null) {
            ShareEvent shareEvent = new ShareEvent();
            shareEvent.setId(1701);
            shareEvent.put("type", mShareInfo.getType());
            shareEvent.put("moId", mShareInfo.getId());
            shareEvent.put("code", -1);
            EventBus.getDefault().post(shareEvent);
        }

        return super.onActivityFinish(from);
    }

    @Override
    public void onHomeBtnClick() {
        // When the exit dialog is shown, leaving waits for its confirm button.
        if (!showExitDialog()) {
            super.onHomeBtnClick();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // While posting, back is swallowed; otherwise, if there is content, the exit dialog is
            // shown instead of going back.
            if (mPosting || showExitDialog()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onReceiveResult(int reqCode, BaseRespData data) {
        switch (reqCode) {
            case 87:
                // Both outcomes of request 87 end the posting state and remove the wait dialog
                // first.
                mPosting = false;
                dismissPostDialog();
                if (data.isSuccess()) {
                    DynamicResultRespData resultRespData = (DynamicResultRespData) data;
                    // Broadcasts event 1005 with the serialized dynamic, now carrying the server's
                    // did, plus the share id when there is one.
                    if (mDynamic != null) {
                        mDynamic.setDid(resultRespData.getDid());
                        DynamicEvent event = new DynamicEvent();
                        event.setId(1005);
                        event.put("result", true);
                        event.put("type", mDynamic.getType());
                        event.put("dynamic", mDynamic.toString());
                        event.put("shareId", mShareInfo == null ? null : mShareInfo.getId());
                        EventBus.getDefault().post(event);
                    }

                    if (mShareInfo != null) {
                        // A forwarded share stays open to send request 118 with the forward id; it
                        // closes when that reply arrives.
                        if (mShareInfo.isForward()) {
                            CommonGeneralReqData forwardReq = new CommonGeneralReqData();
                            forwardReq.putString("did", mShareInfo.getForward());
                            API.dynamicApi(this, (byte) 118, forwardReq);
                        } else {
                            ShareEvent shareEvent = new ShareEvent();
                            shareEvent.setId(1701);
                            shareEvent.put("type", mShareInfo.getType());
                            shareEvent.put("moId", mShareInfo.getId());
                            shareEvent.put("code", 1);
                            EventBus.getDefault().post(shareEvent);

                            silentlyFinish();
                        }
                    } else {
                        silentlyFinish();
                    }
                } else {
                    // A plain post that fails stays open so the user can try again; a failed share
                    // reports code 0 and closes.
                    showToast(data.getDesc());
                    if (mShareInfo != null) {
                        ShareEvent shareEvent = new ShareEvent();
                        shareEvent.setId(1701);
                        shareEvent.put("type", mShareInfo.getType());
                        shareEvent.put("moId", mShareInfo.getId());
                        shareEvent.put("code", 0);
                        EventBus.getDefault().post(shareEvent);

                        silentlyFinish();
                    }
                }
                break;

            case 118: {
                // Event 1010 and the toast happen only on success, but the screen returns
                // RESULT_OK and closes either way.
                if (data.isSuccess()) {
                    ForwardTopicRespData forwardRespData = (ForwardTopicRespData) data;
                    DynamicEvent event = new DynamicEvent();
                    event.setId(1010);
                    event.put("dynamicId", forwardRespData.getDid());
                    event.put("total", forwardRespData.getTotal());
                    EventBus.getDefault().post(event);
                    showToast(R.string.forward_success_tip);
                }
                setResult(RESULT_OK);
                silentlyFinish();
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        switch (reqCode) {
            case RequestCode.MEDIA_GALLERY:
            case RequestCode.MEDIA_PREVIEW:
                // The gallery and the preview both return the full selection, which replaces the
                // grid contents instead of being merged into them.
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<MediaInfo> selectList
                            = (ArrayList<MediaInfo>) data.getSerializableExtra("selected_list");
                    mSourceList.clear();
                    mSourceList.addAll(selectList);
                    updateSourceList();
                    checkMenuVisible();
                }
                break;

            case RequestCode.OPEN_PHOTO_CAMERA:
                if (resultCode == RESULT_OK) {
                    // A new MediaInfo is filled by MediaManager.saveImage from the saved camera
                    // path and appended to the end of the grid.
                    MediaInfo mediaInfo = new MediaInfo();
                    MediaManager.saveImage(this, mCameraFile, mediaInfo);
                    mSourceList.add(mediaInfo);
                    updateSourceList();
                    checkMenuVisible();
                }
                break;

            default:
                break;
        }
        super.onActivityResult(reqCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request codes 1010 and 1002 match the Permissions.check calls in showPhotoDialog, so
            // a granted camera request continues here with a fresh file path.
            case 1010:
                if (Permissions.granted(grantResults)) {
                    mCameraFile = PathManager.getCameraImagePathName();
                    Navigation.openPhotoCamera(this, null, mCameraFile, RequestCode.OPEN_PHOTO_CAMERA);
                }
                break;

            case 1002:
                // Same gallery choice as in the photo dialog: the variant with argument 1 when the
                // grid already holds a type-1 item, otherwise the one with true.
                if (mAdapter.containsType(1)) {
                    Navigation.startMediaGalleryActivity(this, RequestCode.MEDIA_GALLERY, 1, mSourceList);
                } else {
                    Navigation.startMediaGalleryActivity(this, RequestCode.MEDIA_GALLERY, true, mSourceList);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onMenuItemClick() {
        // Ignores taps while a post is already running.
        if (mPosting) return;
        showPostDialog();
        mPosting = true;
        // Cleared before each attempt, so a retry never keeps results from an earlier try.
        mResultList.clear();
        // A link share posts the share's media as they are, with no upload.
        if (mShareLink) {
            addResultList(mShareInfo.getMediaList());
            startPostDynamic();
        } else {
            startUploadFile();
        }
    }

    private void startUploadFile() {
        // Posting with nothing in the grid fails at once and resets the state.
        if (mSourceList == null || mSourceList.isEmpty()) {
            mPosting = false;
            showToast(R.string.upload_failed);
            dismissPostDialog();
        } else {
            // concatMap uploads one item at a time in list order, so mResultList keeps the grid
            // order.
            Observable.from(mSourceList)
                    .concatMap(XLoadManager::uploadMediaFile)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<MediaInfo>() {

                        @Override
                        public void onCompleted() {
                            // Posting starts only after every item has uploaded.
                            startPostDynamic();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Any failed upload stops the chain and resets the posting state.
                            showToast(R.string.post_failed_tip);
                            mPosting = false;
                            dismissPostDialog();
                        }

                        @Override
                        public void onNext(MediaInfo mediaInfo) {
                            // Each uploaded item is appended. onMenuItemClick clears the list
                            // first, so a retry after an error posts only the new results.
                            mResultList.add(mediaInfo);
                        }
                    });
        }
    }

    private void startPostDynamic() {
        // No media, for example a link share whose media list is empty, ends as a failed upload.
        if (mResultList == null || mResultList.isEmpty()) {
            mPosting = false;
            showToast(R.string.upload_failed);
            dismissPostDialog();
        } else {
            // The dynamic is always type 1 with an empty title and the device clock as its time;
            // the permission is the index picked in the dialog.
            mDynamic = new Dynamic();
            mDynamic.setOwner(AppData.getUid());
            mDynamic.setContent(getContent());
            mDynamic.setPermission(mPermission);
            mDynamic.setTime(System.currentTimeMillis());
            mDynamic.setTitle("");
            mDynamic.setType(1);
            mDynamic.setImages(mResultList);

            buildExtend(mDynamic);

            SimpleGeneralReqData data = new SimpleGeneralReqData();
            // The dynamic's string form is the request body, the same text later broadcast in
            // event 1005.
            data.setParams(mDynamic.toString());
            API.dynamicApi(this, (byte) 87, data);
        }
    }

    private void buildExtend(Dynamic dynamic) {
        // Only link shares carry the extend; its JSON is built before it is attached, and the
        // share's subclass is copied as well.
        if (mShareInfo != null && mShareInfo.getType() == 2) {
            DyExtend dyExtend = mShareInfo.getDyExtend();
            if (dyExtend != null) {
                dyExtend.buildJson();
                dynamic.setDyExtend(dyExtend);
            }
            dynamic.setSubclass(mShareInfo.getSubclass());
        }
    }

    private String getContent() {
        // Outer whitespace is trimmed before replaceLine is applied.
        return StringUtils.replaceLine(mContentView.getText().toString().trim());
    }

    public boolean showExitDialog() {
        // Only prompts when there is something to post. The return value tells callers whether the
        // dialog took over the exit.
        if (mMenuVisible) {
            if (mExitDialog == null) {
                mExitDialog = new MessageDialog(this);
                mExitDialog.setTitleText(R.string.hint);
                mExitDialog.setContent(R.string.dynamic_exit_post_tip);
                mExitDialog.setCancelBtn(R.string.cancel);
                mExitDialog.setConfirmBtn(R.string.exit);
            }
            // The listener is set again on every show, so confirming reports code -1 for a share
            // and then closes.
            mExitDialog.setOnDialogConfirmListener(() -> {
                if (mShareInfo != null) {
                    ShareEvent shareEvent = new ShareEvent();
                    shareEvent.setId(1701);
                    shareEvent.put("type", mShareInfo.getType());
                    shareEvent.put("moId", mShareInfo.getId());
                    shareEvent.put("code", -1);
                    EventBus.getDefault().post(shareEvent);
                }
                silentlyFinish();
            });
            mExitDialog.show();
        }

        return mMenuVisible;
    }

    private void showPhotoDialog() {
        if (mPhotoMenuDialog == null) {
            int[] items = new int[]{R.string.shoot, R.string.select_from_photo_album2};
            mPhotoMenuDialog = new CenterMenuDialog(this)
                    .setIntData(items)
                    .refreshItem()
                    .setListener((which, text) -> {
                        // Entry 0 is the camera, entry 1 the album. When Permissions.check returns
                        // false, the same request codes resume in onRequestPermissionsResult.
                        if (which == 0) {
                            if (Permissions.check(this, 1010, true)) {
                                mCameraFile = PathManager.getCameraImagePathName();
                                Navigation.openPhotoCamera(this, null, mCameraFile, RequestCode.OPEN_PHOTO_CAMERA);
                            }
                        } else {
                            if (Permissions.check(this, 1002, true)) {
                                if (mAdapter.containsType(1)) {
                                    Navigation.startMediaGalleryActivity(this, RequestCode.MEDIA_GALLERY, 1, mSourceList);
                                } else {
                                    Navigation.startMediaGalleryActivity(this, RequestCode.MEDIA_GALLERY, true, mSourceList);
                                }
                            }
                        }
                    });
        }
        mPhotoMenuDialog.show();
    }

    public void showPermissionDialog() {
        if (mPermissionDialog == null) {
            mPermissionDialog = new CenterMenuDialog(this)
                    .setArrData(R.array.dynamic_permissions)
                    .refreshItem()
                    .setListener((permission, text) -> {
                        // The chosen item's index becomes the permission value; for example,
                        // picking the third entry stores 2.
                        mPermission = permission;
                        mPermissionView.setText(text);
                    });
        }
        mPermissionDialog.show();
    }

    public void showPostDialog() {
        if (mPostDialog == null) {
            mPostDialog = new MessageDialog(this);
            mPostDialog.setTitleText(R.string.please_wait);
            mPostDialog.setContent(R.string.posting_now);
            // Not cancelable, so the user cannot close it while a post is running.
            mPostDialog.setCancelable(false);
        }
        mPostDialog.show();
    }

    /**
     * Each dismiss also drops the reference, so the next show builds a new dialog.
     */
    private void dismissPhotoDialog() {
        if (mPhotoMenuDialog != null) {
            mPhotoMenuDialog.dismiss();
            mPhotoMenuDialog = null;
        }
    }

    private void dismissExitDialog() {
        if (mExitDialog != null) {
            mExitDialog.dismiss();
            mExitDialog = null;
        }
    }

    private void dismissMenuDialog() {
        if (mPermissionDialog != null) {
            mPermissionDialog.dismiss();
            mPermissionDialog = null;
        }
    }

    private void dismissPostDialog() {
        if (mPostDialog != null) {
            mPostDialog.dismiss();
            mPostDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes every dialog that is still open before the activity is destroyed.
        dismissExitDialog();
        dismissMenuDialog();
        dismissPostDialog();
        dismissPhotoDialog();
        super.onDestroy();
    }
}
