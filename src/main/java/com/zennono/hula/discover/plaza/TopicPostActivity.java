/*
 * Builds and sends a topic post made of text, one chosen subject, and either locally picked media
 * or a shared link card. onCreate reads state from the saved bundle or the launch intent, fills
 * the views and opens the subject picker if no subject was passed in. The subject list is fetched
 * with action 111. The post menu appears only when there is media or a link and a subject is set.
 * Posting first uploads the media one file at a time, then sends the topic with action 116 and, if
 * the moments option is on, a copy with action 87. mRequest counts the replies still pending, and
 * the screen closes when it reaches zero.
 */
package com.zennono.hula.discover.plaza;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.DynamicResultRespData;
import com.zennono.hula.core.data.GetSubjectListRespData;
import com.zennono.hula.core.data.SimpleGeneralReqData;
import com.zennono.hula.core.db.mgt.SubjectDBManager;
import com.zennono.hula.core.db.model.DyExtend;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.db.model.Subject;
import com.zennono.hula.core.event.DynamicEvent;
import com.zennono.hula.core.event.ShareEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.FileTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.tools.MediaManager;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.XLoadManager;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 话题发布界面
 *
 */
public class TopicPostActivity extends BaseActivity implements HttpReceiver, View.OnClickListener, SubjectListDialog.OnSubjectListListener {

    private EditText mContentView;
    private ImageView mImageView;
    private View mArrowView;
    private TextView mSubjectView;
    /**
     * Moments copy sent with action 87. It is kept so the reply handler can stamp the returned did
     * on it and broadcast it.
     */
    private Dynamic mDynamic;
    /**
     * Topic object sent with action 116. It is kept for the same reply stamping as mDynamic.
     */
    private Dynamic mTopic;
    private View mMomentsView;
    private ImageView mMomentCheckView;
    /**
     * Square thumbnail container. initView sets it to a third of the usable screen width.
     */
    private View mImageGroup;

    // 未完成的发布请求数
    private AtomicInteger mRequest;

    /**
     * The dialogs below are created lazily and set back to null when dismissed, so the next show
     * builds a fresh one.
     */
    private MessageDialog mPostDialog;
    private MessageDialog mExitDialog;
    private CenterMenuDialog mPhotoDialog;
    private SubjectListDialog mSubjectDialog;

    /**
     * Path the camera writes to. It is saved in the instance state so the photo can still be read
     * if the activity is recreated while the camera is open.
     */
    private String mCameraFile;
    /**
     * Media picked locally or supplied by the launcher. The thumbnail shows only the first item,
     * but startUploadFile uploads every item.
     */
    private ArrayList<MediaInfo> mSourceList;
    /**
     * Media that is ready to post. Upload results land here, or the share's own media list in link
     * mode, and it is passed as the images of both posts.
     */
    private ArrayList<MediaInfo> mResultList;

    /**
     * Non-null only when the screen was launched to share something. Type 2 switches the screen
     * into link mode.
     */
    private ShareInfo mShareInfo;
    private MediaInfo mMediaInfo;

    /**
     * Subject cache filled by the 111 reply. An empty list means "not loaded yet" and triggers a
     * fetch in checkSubjectList.
     */
    private List<Subject> mSubjectList;
    /**
     * Id of the selected subject. While it is empty the post menu stays hidden, and cancelling the
     * subject dialog closes the screen.
     */
    private String mTitleId;

    // 是否发布中
    private boolean mPosting;
    // 是否根据内容,显示menu
    private boolean mMenuVisible;

    private View mShareView;
    private View mShareLiveView;
    private ImageView mShareImageView;
    private ImageView mShareArrowView;
    private TextView mShareTitleView;
    private TextView mShareTextView;
    private View mLinkTextView;
    /**
     * True only for a type 2 share. It lets the menu appear and the post proceed without any local
     * media.
     */
    private boolean mShareLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_post_layout);
        initActionBar(true, R.string.post_topic_title);
        createTextMenu(R.string.post);
        getBundle(savedInstanceState);
        initView();
        initViewData();
        initSubjectInfo();
        initMomentsView();
        checkMenuVisible();
        startSubjectDialog();
    }

    private void initView() {
        mContentView = (EditText) findView(R.id.topic_post_content_et);
        mImageView = (ImageView) findView(R.id.topic_post_images_iv);
        mArrowView = findView(R.id.topic_post_video_arrow_view);
        mSubjectView = (TextView) findView(R.id.topic_post_subject_tv);
        mMomentsView = findView(R.id.topic_post_moments_view);
        mMomentCheckView = (ImageView) findView(R.id.topic_post_moments_iv);
        mShareView = findView(R.id.dynamic_share_link_item_view);
        mShareLiveView = findView(R.id.dynamic_share_link_live_view);
        mLinkTextView = findView(R.id.dynamic_share_link_text_view);
        mShareImageView = (ImageView) findView(R.id.dynamic_share_link_image_iv);
        mShareArrowView = (ImageView) findView(R.id.dynamic_share_link_arrow_view);
        mShareTitleView = (TextView) findView(R.id.dynamic_share_link_title_tv);
        mShareTextView = (TextView) findView(R.id.dynamic_share_link_content_tv);
        mSubjectView.setOnClickListener(this);
        mMomentsView.setOnClickListener(this);
        mImageView.setOnClickListener(this);
        mContentView.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                checkMenuVisible();
            }
        });

        // Each tile is (screen width − 28dp) / 3. For example, a 1080px screen at density 3 gives
        // 1080 − 84 = 996, so the square tile is 332px.
        int padding = ScreenUtils.dipToPx(this, 28);
        int width = ScreenUtils.getScreenWidth(this) - padding;

        mImageGroup = findView(R.id.topic_post_images_group_view);
        ViewGroup.LayoutParams params = mImageGroup.getLayoutParams();
        params.width = params.height = width / 3;
        mImageGroup.setLayoutParams(params);
    }

    /**
     * Creates all collections before anything reads them, so the lists are non-null from here on.
     * It then loads share, media and subject values from whichever source applies.
     */
    private void getBundle(Bundle savedInstanceState) {
        mRequest = new AtomicInteger();
        mSourceList = new ArrayList<>();
        mResultList = new ArrayList<>();
        mSubjectList = new ArrayList<>();

        // State restored after recreation takes priority over the launch intent. These keys
        // must match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            mCameraFile = savedInstanceState.getString("camera_file");
            mShareInfo = (ShareInfo) savedInstanceState.getSerializable("share_info");
            mMediaInfo = (MediaInfo) savedInstanceState.getSerializable("media_info");
            mTitleId = savedInstanceState.getString("subject");
        } else {
            mShareInfo = (ShareInfo) getIntent().getSerializableExtra("share_info");
            mMediaInfo = (MediaInfo) getIntent().getSerializableExtra("media_info");
            mTitleId = getIntent().getStringExtra("subject");
        }

        // A single launch media item seeds the picked list. onRestoreInstanceState may later
        // replace it with the full saved list.
        if (mMediaInfo != null) {
            mSourceList.add(mMediaInfo);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("share_info", mShareInfo);
        outState.putSerializable("media_info", mMediaInfo);
        outState.putString("subject", mTitleId);
        outState.putString("camera_file", mCameraFile);
        outState.putSerializable("source_list", mSourceList);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ArrayList<MediaInfo> sourceList = (ArrayList<MediaInfo>) savedInstanceState.getSerializable("source_list");
        if (sourceList != null) {
            mSourceList.clear();
            mSourceList.addAll(sourceList);
            updateMediaInfo();
            checkMenuVisible();
        }
    }

    /**
     * Handles three launch cases. With no share, the empty picker tile is shown. A non-link share
     * prefills the text and appends the share's media to mSourceList, which is then uploaded again
     * on post. A type 2 share hides the tile and shows the link card instead.
     */
    private void initViewData() {
        if (mShareInfo == null) {
            mImageGroup.setVisibility(View.VISIBLE);
            updateMediaInfo();
            checkMenuVisible();
        } else {
            mContentView.setText(mShareInfo.getContent());
            // Places the caret after the prefilled text so typing continues at the end.
            mContentView.setSelection(mContentView.getText().length());

            if (mShareInfo.getType() != 2) {
                mImageGroup.setVisibility(View.VISIBLE);
                List<MediaInfo> mediaList = mShareInfo.getMediaList();
                if (mediaList != null && !mediaList.isEmpty()) {
                    mSourceList.addAll(mediaList);
                }
                checkMenuVisible();
            } else {
                mShareLink = true;
                mImageGroup.setVisibility(View.GONE);
                initShareView();
                checkMenuVisible();
            }
        }
    }

    /**
     * Fills the link card from the share. The first media item gives the preview image, preferring
     * a locally cached copy and otherwise loading the remote one with a 128x128 suffix. A play
     * arrow appears when the item is playable, and a live badge appears when subclass is 2.
     */
    private void initShareView() {
        mShareView.setVisibility(View.VISIBLE);

        List<MediaInfo> mediaList = mShareInfo.getMediaList();
        if (mediaList != null && !mediaList.isEmpty()) {
            MediaInfo source = mediaList.get(0);
            String url = LocalCache.image(source.getUrl());
            if (!StringUtils.isEmpty(url)) {
                ImageLoader.loadLocal(this, url, mShareImageView);
            } else {
                ImageLoader.loadDynamic(this, source.getUrl(), "_128x128", mShareImageView);
            }
            mShareArrowView.setVisibility(FileTools.canPlay(source) ? View.VISIBLE : View.GONE);
            mShareLiveView.setVisibility(mShareInfo.getSubclass() == 2 ? View.VISIBLE : View.GONE);
        }

        DyExtend dyExtend = mShareInfo.getDyExtend();
        if (dyExtend != null) {
            String original = dyExtend.getOriginTitle();
            String summary = dyExtend.getOriginal();
            // When both title and summary are empty, the whole text block is hidden rather than
            // showing two empty lines.
            if (StringUtils.isEmpty(original) && StringUtils.isEmpty(summary)) {
                mLinkTextView.setVisibility(View.GONE);
            } else {
                if (!StringUtils.isEmpty(original)) {
                    mShareTitleView.setText(original);
                    mShareTitleView.setVisibility(View.VISIBLE);
                } else {
                    mShareTitleView.setVisibility(View.GONE);
                }

                if (!StringUtils.isEmpty(summary)) {
                    mShareTextView.setText(summary);
                    mShareTextView.setVisibility(View.VISIBLE);
                } else {
                    mShareTextView.setVisibility(View.GONE);
                }
            }
        } else {
            // With no extend data, the texts are cleared and the block hidden, so nothing stale
            // from the layout shows.
            mShareTitleView.setText("");
            mShareTextView.setText("");
            mLinkTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first picked item is previewed. If its file no longer exists on disk, the tile
     * falls back to the add icon and hides the play arrow even for a playable item.
     */
    private void updateMediaInfo() {
        if (mSourceList != null && !mSourceList.isEmpty()) {
            MediaInfo info = mSourceList.get(0);
            mArrowView.setVisibility(FileTools.canPlay(info) ? View.VISIBLE : View.GONE);
            if (FileUtils.exists(info.getFile())) {
                ImageLoader.loadLocal(this, info.getFile(), mImageView);
            } else {
                mArrowView.setVisibility(View.GONE);
                ImageLoader.clear(this, mImageView);
                mImageView.setImageResource(R.drawable.icon_dynamic_picture_addition);
            }
        } else {
            mArrowView.setVisibility(View.GONE);
            ImageLoader.clear(this, mImageView);
            mImageView.setImageResource(R.drawable.icon_dynamic_picture_addition);
        }
    }

    /**
     * Null or empty input is ignored, so a share without media leaves mResultList unchanged.
     */
    private void addResultList(List<MediaInfo> list) {
        if (list != null && !list.isEmpty()) {
            mResultList.addAll(list);
        }
    }

    private void checkMenuVisible() {
        // The menu needs (media or link) and a subject, and the typed text plays no part. For
        // example, a link share with no subject gives false, and picking a subject afterwards
        // gives true. The same flag decides whether leaving asks for confirmation.
        boolean hasSource = mSourceList != null && !mSourceList.isEmpty();
        mMenuVisible = (hasSource || mShareLink) && !StringUtils.isEmpty(mTitleId);
        setMenuVisible(mMenuVisible);
    }

    private void initMomentsView() {
        // The checkbox reflects a persisted preference, so the moments choice carries over between
        // launches.
        boolean check = Prefs.getTopicToMoments();
        mMomentCheckView.setImageResource(check ? R.drawable.item_checkbox_checked : R.drawable.item_checkbox_normal);
    }

    private void initSubjectInfo() {
        // Looks the title up in the local subject table. If the id is not there, the label is left
        // unchanged, which is why the 111 reply calls this again after inserting the fetched list.
        if (!StringUtils.isEmpty(mTitleId)) {
            Subject subject = SubjectDBManager.getInstance().getSubject(mTitleId);
            if (subject != null) {
                mSubjectView.setText(subject.getTitle());
            }
        }
    }

    private void getSubjectList() {
        // Asks for subjects from offset 0 in the current language. The reply arrives in
        // onReceiveResult as action 111.
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.setStart(0);
        data.putString("code", Language.getLanguage());
        API.dynamicApi(this, (byte) 111, data);
    }

    private void showPhotoDialog() {
        // Built once and reused until dismissed. Item 0 opens the camera and any other item opens
        // the gallery. Permission codes 1010 and 1002 are the same ones handled in
        // onRequestPermissionsResult.
        if (mPhotoDialog == null) {
            final TopicPostActivity activity = this;
            int[] itemIds = new int[]{ R.string.shoot, R.string.select_from_photo_album2 };
            mPhotoDialog = new CenterMenuDialog(this).setIntData(itemIds).refreshItem()
                    .setListener((which, item) -> {
                        if (which == 0) {
                            if (Permissions.check(activity, 1010, true)) {
                                // The target path is kept in a field so that onActivityResult for
                                // OPEN_PHOTO_CAMERA can read the photo back from it.
                                mCameraFile = PathManager.getCameraImagePathName();
                                Navigation.openPhotoCamera(activity, null, mCameraFile, RequestCode.OPEN_PHOTO_CAMERA);
                            }
                        } else {
                            if (Permissions.check(activity, 1002, true)) {
                                Navigation.startMediaGalleryActivity(activity, RequestCode.MEDIA_GALLERY, null);
                            }
                        }
                    });
        }
        mPhotoDialog.show();
    }

    private void dismissPhotoDialog() {
        if (mPhotoDialog != null) {
            mPhotoDialog.dismiss();
            mPhotoDialog = null;
        }
    }

    public boolean showExitDialog() {
        // Returns mMenuVisible so callers know whether the close was intercepted. Confirmation is
        // asked only when the post is ready to send. Otherwise the caller falls back to the normal
        // close.
        if (mMenuVisible) {
            if (mExitDialog == null) {
                mExitDialog = new MessageDialog(this);
                mExitDialog.setTitleText(R.string.hint);
                mExitDialog.setContent(R.string.dynamic_exit_post_tip);
                mExitDialog.setCancelBtn(R.string.cancel);
                mExitDialog.setConfirmBtn(R.string.exit);
            }
            final TopicPostActivity activity = this;
            // The listener is reassigned on each call. On confirm, a share launch is told the
            // share was abandoned (code −1) before the screen closes without further prompts.
            mExitDialog.setOnDialogConfirmListener(() -> {
                if (activity.mShareInfo != null) {
                    ShareEvent event = new ShareEvent();
                    event.setId(1701);
                    event.put("type", activity.mShareInfo.getType());
                    event.put("moId", activity.mShareInfo.getId());
                    event.put("code", -1);
                    EventBus.getDefault().post(event);
                }
                activity.silentlyFinish();
            });
            mExitDialog.show();
        }
        return mMenuVisible;
    }

    private void dismissExitDialog() {
        if (mExitDialog != null) {
            mExitDialog.dismiss();
            mExitDialog = null;
        }
    }

    public void showPostDialog() {
        if (mPostDialog == null) {
            mPostDialog = new MessageDialog(this);
            mPostDialog.setTitleText(R.string.please_wait);
            mPostDialog.setContent(R.string.posting_now);
            // Not cancelable, so the wait dialog stays until a reply or upload error calls
            // dismissPostDialog.
            mPostDialog.setCancelable(false);
        }
        mPostDialog.show();
    }

    private void dismissPostDialog() {
        if (mPostDialog != null) {
            mPostDialog.dismiss();
            mPostDialog = null;
        }
    }

    private void initSubjectDialog() {
        // Touching outside does not cancel the dialog, but back does. Cancelling while no subject
        // is chosen closes the screen, because a topic cannot be posted without one.
        if (mSubjectDialog == null) {
            mSubjectDialog = new SubjectListDialog(this);
            mSubjectDialog.setListener(this);
            mSubjectDialog.setCancelable(true);
            mSubjectDialog.setCanceledOnTouchOutside(false);
            final TopicPostActivity activity = this;
            mSubjectDialog.setOnCancelListener(dialog -> {
                if (StringUtils.isEmpty(activity.mTitleId)) {
                    activity.smoothFinish();
                }
            });
        }
    }

    /**
     * Shows the cached list or starts a fetch first. The dialog itself opens only when the
     * launcher did not preset a subject.
     */
    private void startSubjectDialog() {
        initSubjectDialog();
        checkSubjectList();
        if (StringUtils.isEmpty(mTitleId)) {
            showSubjectDialog();
        }
    }

    private void checkSubjectList() {
        // A non-empty cache is shown directly. An empty cache puts the dialog into a loading state
        // and sends a new request, so every call made before the list arrives sends another fetch.
        if (mSubjectList != null) {
            if (!mSubjectList.isEmpty()) {
                if (mSubjectDialog != null) {
                    mSubjectDialog.clearState();
                    mSubjectDialog.update(mSubjectList);
                }
            } else {
                if (mSubjectDialog != null) {
                    mSubjectDialog.clearState();
                    mSubjectDialog.showLoading();
                }
                getSubjectList();
            }
        }
    }

    private void showSubjectDialog() {
        if (mSubjectDialog != null) {
            mSubjectDialog.show();
        }
    }

    public void showSubjectRefresh() {
        // Used when the 111 request fails. The dialog offers a retry, which comes back through
        // onSubjectRefresh.
        if (mSubjectDialog != null) {
            mSubjectDialog.clearState();
            mSubjectDialog.showRefresh();
        }
    }

    private void dismissSubjectDialog() {
        if (mSubjectDialog != null) {
            mSubjectDialog.dismiss();
            mSubjectDialog = null;
        }
    }

    private String getContent() {
        // The text is trimmed before StringUtils.replaceLine is applied. Both posts read it
        // through here at send time.
        return StringUtils.replaceLine(mContentView.getText().toString().trim());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.topic_post_images_iv) {
            showPhotoDialog();
        } else if (v.getId() == R.id.topic_post_subject_tv) {
            // Re-checking before showing retries a subject fetch that failed or never finished.
            checkSubjectList();
            showSubjectDialog();
        } else if (v.getId() == R.id.topic_post_moments_view) {
            // The toggle is written to Prefs immediately. startPostContent reads the preference at
            // send time, not the checkbox.
            boolean check = !Prefs.getTopicToMoments();
            Prefs.setTopicToMoments(check);
            mMomentCheckView.setImageResource(check ? R.drawable.item_checkbox_checked : R.drawable.item_checkbox_normal);
        }
    }

    @Override
    public void onMenuItemClick() {
        // mPosting blocks repeated taps while an upload or send is running.
        if (mPosting) {
            return;
        }

        if (mTitleId == null) {
            showToast(R.string.select_subject_tip);
            return;
        }

        showPostDialog();
        mPosting = true;

        // Link mode skips uploading and posts the share's existing media directly as the result
        // list.
        if (mShareLink) {
            addResultList(mShareInfo.getMediaList());
            startPostContent();
        } else {
            startUploadFile();
        }
    }

    private void startUploadFile() {
        // Uploads mSourceList, the media currently picked. Each uploaded result is collected in
        // onNext. The content is posted only after the stream completes.
        Observable.from(mSourceList).concatMap(XLoadManager::uploadMediaFile).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MediaInfo>() {
                    @Override
                    public void onCompleted() {
                        // When mSourceList is empty the stream completes at once. startPostContent
                        // then finds no results and reports the upload as failed.
                        mPosting = false;
                        startPostContent();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(R.string.post_failed_tip);
                        mPosting = false;
                        dismissPostDialog();
                    }

                    @Override
                    public void onNext(MediaInfo mediaInfo) {
                        mResultList.add(mediaInfo);
                    }
                });
    }

    private void startPostContent() {
        // With nothing uploaded, the post is abandoned. This covers both an empty pick and a link
        // share with no media.
        if (mResultList == null || mResultList.isEmpty()) {
            mPosting = false;
            showToast(R.string.upload_failed);
            dismissPostDialog();
            return;
        }

        // One reply is expected for the topic, and a second is added when moments sync is on. For
        // example, with sync on the count is 2: the first reply brings it to 1 and the second to
        // 0, which closes the screen.
        mRequest.set(1);
        // Both posts share this timestamp and the same image list, so they describe the same
        // content.
        long now = System.currentTimeMillis();

        mTopic = new Dynamic();
        mTopic.setOwner(AppData.getUid());
        mTopic.setTid(mTitleId);
        mTopic.setContent(getContent());
        mTopic.setType(2);
        mTopic.setImages(mResultList);
        mTopic.setCode(Language.getLanguage());
        mTopic.setTime(now);
        buildExtend(mTopic);

        SimpleGeneralReqData data = new SimpleGeneralReqData();
        data.setParams(mTopic.toString());
        API.dynamicApi(this, (byte) 116, data);

        // 同步发布到动态
        boolean sync = Prefs.getTopicToMoments();
        if (sync) {
            mRequest.addAndGet(1);
            mDynamic = new Dynamic();
            mDynamic.setOwner(AppData.getUid());
            mDynamic.setTid(mTitleId);
            mDynamic.setContent(getContent());
            mDynamic.setType(1);
            mDynamic.setImages(mResultList);
            mDynamic.setCode(Language.getLanguage());
            mDynamic.setTime(now);
            buildExtend(mDynamic);

            SimpleGeneralReqData sgrd = new SimpleGeneralReqData();
            sgrd.setParams(mDynamic.toString());
            API.dynamicApi(this, (byte) 87, sgrd);
        }
    }

    private void buildExtend(Dynamic dynamic) {
        // Only link shares carry extend data. Its JSON is built before it is attached, and the
        // share subclass is copied along with it.
        if (mShareInfo != null && mShareInfo.getType() == 2) {
            DyExtend dyExtend = mShareInfo.getDyExtend();
            if (dyExtend != null) {
                dyExtend.buildJson();
                dynamic.setDyExtend(dyExtend);
            }
            dynamic.setSubclass(mShareInfo.getSubclass());
        }
    }

    private void postShareEvent(int code) {
        // Sends code 1 after a successful send and 0 after a failed one. The exit and finish paths
        // send −1 instead. Nothing is sent unless the screen was launched for a share.
        if (mShareInfo != null) {
            ShareEvent event = new ShareEvent();
            event.setId(1701);
            event.put("type", mShareInfo.getType());
            event.put("moId", mShareInfo.getId());
            event.put("code", code);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onSubjectRefresh() {
        checkSubjectList();
    }

    @Override
    public void onSubjectOptionClick(Subject item) {
        // A null selection is ignored. Choosing a subject may make the post menu appear.
        if (item != null) {
            mTitleId = item.getTid();
            mSubjectView.setText(item.getTitle());
            checkMenuVisible();
        }
    }

    @Override
    protected boolean onActivityFinish(int from) {
        if (mShareInfo != null) {
            ShareEvent event = new ShareEvent();
            event.setId(1701);
            event.put("type", mShareInfo.getType());
            event.put("moId", mShareInfo.getId());
            event.put("code", -1);
            EventBus.getDefault().post(event);
        }
        return super.onActivityFinish(from);
    }

    @Override
    public void onHomeBtnClick() {
        if (!showExitDialog()) {
            super.onHomeBtnClick();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while posting, so the screen cannot close mid-upload. It is also
        // consumed while the exit confirmation is showing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mPosting || showExitDialog()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onReceiveResult(int action, BaseRespData data) {
        switch (action) {
            case 116:
                if (data.isSuccess()) {
                    DynamicResultRespData rrd = (DynamicResultRespData) data;
                    // On success the server's did is stamped on the sent object. It is then
                    // broadcast as a 1005 event along with its serialized form and the share id,
                    // if there is one.
                    if (mTopic != null) {
                        mTopic.setDid(rrd.getDid());
                        DynamicEvent event = new DynamicEvent();
                        event.setId(1005);
                        event.put("result", true);
                        event.put("type", mTopic.getType());
                        event.put("dynamic", mTopic.toString());
                        event.put("shareId", mShareInfo != null ? mShareInfo.getId() : null);
                        EventBus.getDefault().post(event);
                    }

                    if (mRequest.decrementAndGet() <= 0) {
                        mPosting = false;
                        dismissPostDialog();
                        postShareEvent(1);
                        setResult(RESULT_OK);
                        silentlyFinish();
                    }
                } else {
                    showToast(data.getDesc());
                    if (mRequest.decrementAndGet() <= 0) {
                        mPosting = false;
                        dismissPostDialog();
                        postShareEvent(0);
                        if (mShareInfo != null) {
                            setResult(RESULT_OK);
                            silentlyFinish();
                        }
                    }
                }
                break;
            case 87:
                if (data.isSuccess()) {
                    DynamicResultRespData rrd = (DynamicResultRespData) data;
                    if (mDynamic != null) {
                        mDynamic.setDid(rrd.getDid());
                        DynamicEvent event = new DynamicEvent();
                        event.setId(1005);
                        event.put("result", true);
                        event.put("type", mDynamic.getType());
                        event.put("dynamic", mDynamic.toString());
                        event.put("shareId", mShareInfo != null ? mShareInfo.getId() : null);
                        EventBus.getDefault().post(event);
                    }

                    if (mRequest.decrementAndGet() <= 0) {
                        mPosting = false;
                        dismissPostDialog();
                        postShareEvent(1);
                        setResult(RESULT_OK);
                        silentlyFinish();
                    }
                } else {
                    showToast(data.getDesc());
                    if (mRequest.decrementAndGet() <= 0) {
                        mPosting = false;
                        dismissPostDialog();
                        postShareEvent(0);
                        if (mShareInfo != null) {
                            setResult(RESULT_OK);
                            silentlyFinish();
                        }
                    }
                }
                break;
            case 111:
                // The database and cache are updated only when the list is non-empty. The dialog
                // is refreshed either way, so it leaves the loading state even when no subjects
                // come back.
                if (data.isSuccess()) {
                    GetSubjectListRespData gsld = (GetSubjectListRespData) data;
                    List<Subject> list = gsld.getList();
                    if (list != null && !list.isEmpty()) {
                        SubjectDBManager.getInstance().insertOrIgnore(list);
                        mSubjectList.clear();
                        mSubjectList.addAll(list);
                    }

                    if (mSubjectDialog != null) {
                        mSubjectDialog.clearState();
                        mSubjectDialog.update(mSubjectList);
                    }
                    // Runs again now that the fetched subjects are in the database, so a preset
                    // subject id can show its title.
                    initSubjectInfo();
                    dismissLoadingDialog();
                } else {
                    dismissLoadingDialog();
                    showSubjectRefresh();
                    showToast(data.getDesc());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        switch (reqCode) {
            case RequestCode.MEDIA_GALLERY:
            case RequestCode.MEDIA_PREVIEW:
                // A non-empty selection replaces everything picked before. An empty or cancelled
                // result keeps the current pick.
                if (resCode == RESULT_OK && data != null) {
                    ArrayList<MediaInfo> resultList = (ArrayList<MediaInfo>) data.getSerializableExtra("selected_list");
                    if (resultList != null && !resultList.isEmpty()) {
                        mSourceList.clear();
                        mSourceList.addAll(resultList);
                        updateMediaInfo();
                        checkMenuVisible();
                    }
                }
                break;
            case RequestCode.OPEN_PHOTO_CAMERA:
                if (resCode == RESULT_OK) {
                    // The new MediaInfo is passed to MediaManager.saveImage together with
                    // mCameraFile. It then becomes the only picked item, replacing any earlier
                    // selection.
                    MediaInfo info = new MediaInfo();
                    MediaManager.saveImage(this, mCameraFile, info);
                    mSourceList.clear();
                    mSourceList.add(info);
                    updateMediaInfo();
                    checkMenuVisible();
                }
                break;
        }
        super.onActivityResult(reqCode, resCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The camera opens only on grant, with a fresh target path stored for
            // onActivityResult.
            case 1010:
                if (Permissions.granted(grantResults)) {
                    mCameraFile = PathManager.getCameraImagePathName();
                    Navigation.openPhotoCamera(this, null, mCameraFile, RequestCode.OPEN_PHOTO_CAMERA);
                }
                break;
            case 1002:
                Navigation.startMediaGalleryActivity(this, RequestCode.MEDIA_GALLERY, null);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        dismissExitDialog();
        dismissPhotoDialog();
        dismissPostDialog();
        dismissSubjectDialog();
        super.onDestroy();
    }
}
