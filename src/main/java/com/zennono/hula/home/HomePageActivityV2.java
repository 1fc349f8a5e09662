/*
 * Shows one user's profile page, with a different layout for the signed-in owner than for a
 * visitor, chosen by comparing mUserId with AppData.getUid(). Opening the page, or receiving a new
 * intent, sets mUserId. onUserIntent then draws at once from local copies (the user repository and
 * the album and game lists saved by DiskManager). After that it sends seven requests, and each
 * reply comes back to onReceiveResult under the same funcId, where it updates the fields and
 * redraws its part of the page. EventBus subscribers refresh parts of the page when other screens
 * change friendship, dynamics or the cover. Changing the cover is a chain: the menu dialog leads
 * to the gallery or camera, then onActivityResult sends the image to the clip screen,
 * doUploadImage uploads the result, and doSaveSetting saves it and posts the event that makes
 * onUserEvent reload the cover.
 */
package com.zennono.hula.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.area.AreaManager;
import com.zennono.hula.call2.core.CallAdapter;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.UserSetting;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.DiskManager;
import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetPlayingGameRespData;
import com.zennono.hula.core.data.GetSettingByTypeRespData;
import com.zennono.hula.core.data.GetUserAlbumRespData;
import com.zennono.hula.core.data.GetUserDetailsInfoRespData;
import com.zennono.hula.core.data.GetUserGameListRespData;
import com.zennono.hula.core.data.GetUserItemListRespData;
import com.zennono.hula.core.data.GetUserVoiceRoomRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.data.UpdateUserSettingReqData;
import com.zennono.hula.core.data.UserItemData;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.event.ApplyEvent;
import com.zennono.hula.core.event.DynamicEvent;
import com.zennono.hula.core.event.FriendEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.tools.FileUploader;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.MediaManager;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.SinkFloatView;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;
import com.zennono.hula.core.ui.widgets.menu.XMenuAction;
import com.zennono.hula.core.ui.widgets.menu.XMenuWindow;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.xview.GridSpaceDecoration;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.NumUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.home.adapter.GameDataAdapter;
import com.zennono.hula.home.adapter.GiftListAdapter;
import com.zennono.hula.home.adapter.UserAlbumAdapter;
import com.zennono.hula.rtc.RtcManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Because it is an HttpReceiver, every API call made with this as the receiver delivers its reply
 * to onReceiveResult. The click and popup listener interfaces route all registered views and menu
 * entries into onClick and onMenuItemClick.
 */
public class HomePageActivityV2 extends BaseActivity implements HttpReceiver, View.OnClickListener,
        XMenuWindow.OnPopupItemOnClickListener {

    private XSwipeLayout mSwipeLayout;
    private ImageView mCoverImageView;
    private ImageView mAvatarImageView;

    private TextView mNameTextView;
    private TextView mSignatureView;
    private TextView mFlowerTextView;

    private TextView mUnionIdView;
    private TextView mNickNameView;
    private ImageView mGenderImageView;
    private TextView mGenderAgeView;
    private TextView mLocationView;
    private View mDetailsView;
    private View mDetailsArrowView;
    private View mLevelItemView;
    private View mLevelArrowView;
    private TextView mLevelTextView;
    private View mVipItemView;
    private View mVipArrowView;
    private ImageView mMedalImageView;
    private View mPlayingView;
    private TextView mPlayStateView;

    private View mAlbumBlockView;
    private RecyclerView mAlbumListView;
    private TextView mAlbumEmptyView;
    private UserAlbumAdapter mAlbumAdapter;

    private View mLiveBlockView;
    private ImageView mLiveIconView;
    private TextView mLiveNameView;
    private TextView mLiveTagView;
    private TextView mLiveDescView;
    private TextView mLivePeopleView;
    private RoomObject mVoiceRoom;

    private View mGameBlockView;
    private RecyclerView mGameListView;
    private TextView mGameEmptyView;
    private GameDataAdapter mGameAdapter;

    private View mGiftBlockView;
    private View mGiftArrowView;
    private RecyclerView mGiftListView;
    private TextView mGiftEmptyView;
    private GiftListAdapter mGiftAdapter;

    private XMenuWindow mMenuWindow;
    private MessageDialog mDeleteDialog;
    private CenterMenuDialog mSurfaceDialog;

    private SinkFloatView mButtonGroupView;
    private Button mLeftButton;
    private Button mRightButton;
    private ImageView mMenuImageView;

    private TextView mGiftTitleView;

    /**
     * Uid of the profile being shown. The owner and visitor branches all depend on whether it
     * equals AppData.getUid(), and it is the uid sent in the profile requests and part of the disk
     * cache keys.
     */
    private int mUserId;
    /**
     * Filled only from the funcId -47 reply, and used by updatePlayerState only when mRoomId is
     * not positive.
     */
    private int mGameId;
    /**
     * When this is greater than 0, updatePlayerState shows the room text and ignores mGameId.
     */
    private int mRoomId;
    /**
     * Set from the funcId 17 reply and from ApplyEvent 305. It chooses between call/message and
     * follow/add-friend on the two buttons, and decides which entries the visitor menu gets when
     * it is first built.
     */
    private boolean mIsFriends;

    /**
     * Path of the image on its way to becoming the cover, written by startCameraActivity or by a
     * gallery pick. It is saved in onSaveInstanceState so the camera result can still find the
     * file if the activity is recreated while the camera is open.
     */
    private String mCameraFile;

    /**
     * Profile data, which is null until the repository or the funcId 17 reply provides it. Most
     * setters below check it and hide or blank their view when it is null.
     */
    private UserObject mUser;
    /**
     * Created once in setCallManager and kept across onNewIntent; only its chat id changes.
     * Resume, result and permission callbacks are forwarded to it, and it is released in
     * onDestroy.
     */
    private CallAdapter mCallAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. getBundle must set mUserId before initAlbumAdapter passes it to the
        // album adapter, and all three adapters must exist before onUserIntent fills them.
        setContentView(R.layout.activity_home_page_layout_v2);

        getBundle(savedInstanceState);
        initView();
        initViewParams();
        initAlbumAdapter();
        initGameAdapter();
        initGiftAdapter();
        onUserIntent();

        // Registered after the first render. It stays registered until onDestroy, so the three
        // @Subscribe methods run on the main thread for the whole life of the activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Clears the previous user's ids, flags and data so nothing from the old profile leaks
        // into the new one. onUserIntent below redraws every view from scratch.
        resetValues();
        // Must come before getBundle(null), which reads the uid through getIntent(); otherwise the
        // old intent's uid would be read.
        setIntent(intent);

        getBundle(null);
        onUserIntent();
    }

    /**
     * Only plain state is reset here. Views, adapters, mCallAdapter and an already built
     * mMenuWindow are left as they are.
     */
    private void resetValues() {
        mUserId = 0;
        mGameId = 0;
        mRoomId = 0;
        mIsFriends = false;
        mCameraFile = null;
        mUser = null;
        mVoiceRoom = null;
    }

    /**
     * With no saved state, the uid comes from the "uid" intent extra and defaults to 0 when the
     * extra is absent. With saved state, both the uid and the pending camera path are restored,
     * using the keys written in onSaveInstanceState.
     */
    private void getBundle(Bundle bundle) {
        if (bundle == null) {
            Intent intent = getIntent();
            mUserId = intent.getIntExtra("uid", 0);
        } else {
            mUserId = bundle.getInt("uid");
            mCameraFile = bundle.getString("camera_file");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in getBundle. Without the camera path, an
        // OPEN_PHOTO_CAMERA result after recreation would have no file to clip.
        outState.putInt("uid", mUserId);
        outState.putString("camera_file", mCameraFile);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the call helper to this window each time the page returns to the foreground. It
        // is null only after onDestroy.
        if (mCallAdapter != null) {
            mCallAdapter.window(this);
        }
    }

    private void initView() {
        mSwipeLayout = (XSwipeLayout)findView(R.id.swipe_layout);
        mCoverImageView = (ImageView)findView(R.id.home_page_cover_iv);
        mAvatarImageView = (ImageView)findView(R.id.home_page_avatar_iv);
        mNameTextView = (TextView)findView(R.id.home_page_name_tv);
        mSignatureView = (TextView)findView(R.id.home_page_signature_tv);
        mFlowerTextView = (TextView)findView(R.id.home_page_flower_tv);
        mUnionIdView = (TextView)findView(R.id.home_page_id_tv);
        mNickNameView = (TextView)findView(R.id.home_page_nickname_tv);
        mGenderImageView = (ImageView)findView(R.id.home_page_gender_age_iv);
        mGenderAgeView = (TextView)findView(R.id.home_page_gender_age_tv);
        mLocationView = (TextView)findView(R.id.home_page_location_tv);
        mLevelItemView = findView(R.id.home_page_level_view);
        mLevelTextView = (TextView)findView(R.id.home_page_level_tv);
        mLevelArrowView = findView(R.id.home_page_level_arrow_view);
        mVipItemView = findView(R.id.home_page_vip_view);
        mVipArrowView = findView(R.id.home_page_medal_arrow_view);
        mMedalImageView = (ImageView)findView(R.id.home_page_medal_iv);
        mPlayingView = findView(R.id.home_page_playing_view);
        mPlayStateView = (TextView)findView(R.id.home_page_game_tv);
        mAlbumBlockView = findView(R.id.home_page_album_block_view);
        mAlbumListView = (RecyclerView)findView(R.id.home_page_album_list_rv);
        mAlbumEmptyView = (TextView) findView(R.id.home_page_album_empty_tv);
        mLiveBlockView = findView(R.id.home_page_live_block_view);
        mLiveIconView = (ImageView)findView(R.id.home_page_voice_room_icon_iv);
        mLiveNameView = (TextView)findView(R.id.home_page_voice_room_name_tv);
        mLiveTagView = (TextView)findView(R.id.home_page_voice_room_tag_tv);
        mLiveDescView = (TextView)findView(R.id.home_page_voice_room_desc_tv);
        mLivePeopleView = (TextView)findView(R.id.home_page_voice_room_people_tv);
        mGameBlockView = findView(R.id.home_page_game_block_view);
        mGameListView = (RecyclerView)findView(R.id.home_page_game_list_rv);
        mGameEmptyView = (TextView)findView(R.id.home_page_game_empty_tv);
        mGiftBlockView = findView(R.id.home_page_gift_block_view);
        mGiftArrowView = findView(R.id.home_page_gift_arrow_view);
        mGiftListView = (RecyclerView)findView(R.id.home_page_gift_list_rv);
        mGiftEmptyView = (TextView)findView(R.id.home_page_gift_empty_tv);
        mButtonGroupView = (SinkFloatView)findView(R.id.home_page_btn_group_view);
        mLeftButton = (Button)findView(R.id.home_page_left_btn);
        mRightButton = (Button)findView(R.id.home_page_right_btn);
        mMenuImageView = (ImageView)findView(R.id.home_page_menu_iv);

        // Ties the floating button group to the scrolling of the content, so the buttons react as
        // the page scrolls.
        NestedScrollView mContentView = (NestedScrollView)findView(R.id.swipe_content_view);
        mButtonGroupView.bindNestedScrollView(mContentView);

        mGiftTitleView = (TextView)findView(R.id.home_page_gift_title_view);

        // The home icon is the only registered view whose listener is set inline without keeping a
        // field; onClick handles it by id.
        findView(R.id.home_page_home_iv).setOnClickListener(this);
        mDetailsView = findView(R.id.home_page_details_view);
        mDetailsArrowView = findView(R.id.home_page_details_arrow_view);

        mGiftTitleView.setOnClickListener(this);
        mDetailsView.setOnClickListener(this);
        mLeftButton.setOnClickListener(this);
        mRightButton.setOnClickListener(this);
        mCoverImageView.setOnClickListener(this);
        mAvatarImageView.setOnClickListener(this);
        mMenuImageView.setOnClickListener(this);
        mNameTextView.setOnClickListener(this);
        mSignatureView.setOnClickListener(this);
        mLevelItemView.setOnClickListener(this);
        mVipItemView.setOnClickListener(this);
        // Name and signature have no branch of their own in onClick, so they fall into its final
        // else branch, which opens the info editor for the owner only.
        mLiveBlockView.setOnClickListener(this);
    }

    private void initViewParams() {
        // A negative top margin of 64dp pulls the swipe layout up by that amount. For example, on
        // a 3x screen that is 192px above its laid-out position.
        int extraHeight = ScreenUtils.dipToPx(this, 64);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mSwipeLayout.getLayoutParams();
        params.topMargin = -extraHeight;
        mSwipeLayout.setLayoutParams(params);

        // Refresh and load-more are turned off, while overscroll and overscroll dragging stay on,
        // so the page can still be pulled but never triggers a reload.
        mSwipeLayout.setRefreshEnabled(false);
        mSwipeLayout.setLoadMoreEnabled(false);
        mSwipeLayout.setOverScrollEnabled(true);
        mSwipeLayout.setOverScrollDragEnabled(true);
        mSwipeLayout.setPureModeEnabled(true);

        float width = ScreenUtils.getScreenWidth(this);
        int spacing = ScreenUtils.dipToPx(this,2);
        int margin = ScreenUtils.dipToPx(this, 14);
        int space = ScreenUtils.dipToPx(this, 4);

        // Album row height is one third of the screen width after two gaps. For example, with a
        // 1080px screen and 2dp = 6px: (1080 - 12) / 3 = 356px.
        int height = (int)((width - spacing * 2) / 3);
        ViewTools.setViewHeight(mAlbumListView, height);

        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mAlbumListView.setLayoutManager(manager);
        mAlbumListView.addItemDecoration(new SpacingDecoration(spacing, 0));
        mAlbumListView.setHasFixedSize(true);

        manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mGameListView.setLayoutManager(manager);
        mGameListView.addItemDecoration(new SpacingDecoration(margin, 0));
        mGameListView.setHasFixedSize(true);

        // Gifts use a 5-column grid. Nested scrolling is disabled so the grid moves with the outer
        // NestedScrollView instead of scrolling on its own.
        GridLayoutManager manager2 = new GridLayoutManager(this, 5);
        mGiftListView.setLayoutManager(manager2);
        mGiftListView.addItemDecoration(new GridSpaceDecoration(space));
        mGiftListView.setHasFixedSize(true);
        mGiftListView.setNestedScrollingEnabled(false);
    }

    private void initAlbumAdapter() {
        // Every album item, whatever its position, opens the album screen for the user shown.
        mAlbumAdapter = new UserAlbumAdapter(this, mUserId, position -> Navigation.startDynamicAlbumActivity(this, mUserId));
        mAlbumListView.setAdapter(mAlbumAdapter);
        mAlbumAdapter.notifyDataSetChanged();
    }

    private void initGameAdapter() {
        mGameAdapter = new GameDataAdapter(this, position -> {
            // Negative positions are ignored. For other positions, getItem returns the game id as
            // an int, which is passed on with the user id.
            if (position >= 0) {
                int gid = mGameAdapter.getItem(position);
                Navigation.startGameDataActivity(this, mUserId, gid);
            }
        });
        mGameListView.setAdapter(mGameAdapter);
        mGameAdapter.notifyDataSetChanged();
    }

    private void initGiftAdapter() {
        mGiftAdapter = new GiftListAdapter(this);
        mGiftListView.setAdapter(mGiftAdapter);
        mGiftAdapter.notifyDataSetChanged();
    }

    /**
     * Runs in two phases. First it draws from what is on the device: the cached user, the album
     * and game lists from DiskManager, and no gifts. Then it sends seven requests whose replies
     * redraw the same parts. The live room block is not touched until its reply arrives.
     */
    private void onUserIntent() {
        setViewState();
        setCallManager();

        updateUserData();
        setBasicInfo();
        setDetailsInfo();
        setMenuButton();
        setLeftButton();
        setRightButton();
        updateUserCover();
        // A null response makes updateAlbumList read the disk copy instead. updateGameList does
        // the same.
        updateAlbumList(null);
        updateGameList(null);
        updateGiftList(null);
        updatePlayerState();

        getCoverSetting();
        getUserInfo();
        getAlbumList();
        getGameList();
        getGiftList();
        getLiveRoom();
        getPlayState();
    }

    /**
     * Owners get pressable backgrounds and arrows on the rows that onClick only acts on for the
     * owner (details, level, VIP, gift title). Visitors see flat rows without arrows.
     */
    private void setViewState() {
        if (mUserId != AppData.getUid()) {
            mDetailsView.setBackgroundResource(R.color.transparent);
            mDetailsArrowView.setVisibility(View.GONE);
            mLevelItemView.setBackgroundResource(R.color.transparent);
            mLevelArrowView.setVisibility(View.GONE);
            mVipItemView.setBackgroundResource(R.color.transparent);
            mVipArrowView.setVisibility(View.GONE);
            mPlayingView.setBackgroundResource(R.color.transparent);
            mGiftTitleView.setBackgroundResource(R.color.transparent);
            mGiftArrowView.setVisibility(View.GONE);
        } else {
            mDetailsView.setBackgroundResource(R.drawable.white_transparent_selector);
            mDetailsArrowView.setVisibility(View.VISIBLE);
            mLevelItemView.setBackgroundResource(R.drawable.white_transparent_selector);
            mLevelArrowView.setVisibility(View.VISIBLE);
            mVipItemView.setBackgroundResource(R.drawable.white_transparent_selector);
            mVipArrowView.setVisibility(View.VISIBLE);
            mPlayingView.setBackgroundResource(R.drawable.white_transparent_selector);
            mGiftTitleView.setBackgroundResource(R.drawable.white_transparent_selector);
            mGiftArrowView.setVisibility(View.VISIBLE);
        }
    }

    private void setCallManager() {
        if (mCallAdapter == null) {
            mCallAdapter = new CallAdapter();
        }
        // The chat id is the shown user's uid as a string. Chat type 1 is the same value this page
        // passes to startChatRoomActivity.
        mCallAdapter.setChatId(String.valueOf(mUserId));
        mCallAdapter.setChatType(1);
    }

    private void updateUserData() {
        // Reads the locally cached profile, which is null for a user not yet stored. In that case
        // getUserInfo shows a loading dialog until the funcId 17 reply arrives.
        mUser = Cache.getUserRepository().get(mUserId);
    }

    /**
     * Does nothing when mUser is null. Through this path the null branches of the four setters are
     * not reached; those branches only run when the setters are called on their own, as in the
     * USER_INFO_EDITOR result.
     */
    private void setBasicInfo() {
        if (mUser != null) {
            setUserAvatar();
            setUserName();
            setUserSignature();
            setUserFlower();
        }
    }

    private void setUserAvatar() {
        if (mUser != null) {
            ImageLoader.loadNormal(this, mUser.getAvatarUrl(), mAvatarImageView);
        } else {
            ImageLoader.loadDefaultAvatar(this, mAvatarImageView);
        }
    }

    private void setUserName() {
        if (mUser != null) {
            // On their own page, owners see their nickname. For other users the name comes from
            // Users.getName, and it is redrawn after a USER_REMARK_SETTING result.
            if (mUserId == AppData.getUid()) {
                mNameTextView.setText(mUser.getNickName());
            } else {
                mNameTextView.setText(Users.getName(mUser));
            }
        }
    }

    private void setUserSignature() {
        if (mUser != null) {
            // An empty signature shows the default signature string, so the view stays visible
            // whenever a user is loaded.
            if (StringUtils.isEmpty(mUser.getSignature())) {
                mSignatureView.setText(getString(R.string.default_signature_content));
            } else {
                mSignatureView.setText(mUser.getSignature());
            }
            mSignatureView.setVisibility(View.VISIBLE);
        } else {
            mSignatureView.setVisibility(View.GONE);
        }
    }

    private void setUserFlower() {
        if (mUser != null) {
            // The hit count is formatted with NumUtils.getNumber before it is shown.
            mFlowerTextView.setText(NumUtils.getNumber(mUser.getHits()));
            mFlowerTextView.setVisibility(View.VISIBLE);
        } else {
            mFlowerTextView.setVisibility(View.GONE);
        }
    }

    private void setDetailsInfo() {
        setUserNickName();
        setUserUnionId();
        setUserGenderAge();
        setUserLocation();
        setUserLevel();
        setUseMedal();
    }

    private void setUserNickName() {
        if (mUser != null) {
            mNickNameView.setText(mUser.getNickName());
        } else {
            mNickNameView.setText("");
        }
    }

    private void setUserUnionId() {
        if (mUser != null) {
            // The union id is formatted twice: first into its template, then wrapped by the
            // bracket_text template.
            String id = StringUtils.format(R.string.union_id_template, mUser.getUnionId());
            mUnionIdView.setText(StringUtils.format(R.string.bracket_text, id));
        } else {
            mUnionIdView.setText("");
        }
    }

    private void setUserGenderAge() {
        if (mUser != null) {
            // Only sex == 1 selects the male string. Any other value, for example 0 or 2, selects
            // the female string, and the same value drives the gender icon.
            String gender = getString(mUser.getSex() == 1 ? R.string.gender_male : R.string.gender_female);
            mGenderAgeView.setText(StringUtils.format(R.string.secondary_data,
                    gender, String.valueOf(mUser.getAge())));
            HulaTools.setUserGenderImage2(mGenderImageView, mUser.getSex());
        } else {
            mGenderAgeView.setText("");
        }
    }

    private void setUserLocation() {
        if (mUser != null) {
            // The region is turned into a name by AreaManager. The view is hidden when that name
            // comes back empty.
            String location = AreaManager.getName(mUser.getRegion(), false);
            mLocationView.setText(location);
            mLocationView.setVisibility(StringUtils.isEmpty(location) ? View.GONE : View.VISIBLE);
        } else {
            mLocationView.setVisibility(View.GONE);
        }
    }

    private void setUserLevel() {
        if (mUser != null) {
            mLevelTextView.setText(StringUtils.format(R.string.level_number, mUser.getLevel()));
            mLevelTextView.setVisibility(View.VISIBLE);
        } else {
            // The level view is hidden when mUser is null, and it is made visible again when a
            // user loads later.
            mLevelTextView.setVisibility(View.GONE);
        }
    }

    private void setUseMedal() {
        if (mUser != null) {
            HulaTools.setUserVipMedal(mMedalImageView, mUser.getVip());
            // The medal is shown only when vip is greater than 0. For example, vip 0 hides it even
            // though setUserVipMedal has already been called.
            mMedalImageView.setVisibility(mUser.getVip() > 0 ? View.VISIBLE : View.GONE);
        } else {
            mMedalImageView.setVisibility(View.GONE);
        }
    }

    private void setMenuButton() {
        // The icon matches what onClick does with it: for the owner it opens the cover dialog, for
        // a visitor the more menu.
        if (mUserId == AppData.getUid()) {
            mMenuImageView.setImageResource(R.drawable.menu_camera);
        } else {
            mMenuImageView.setImageResource(R.drawable.menu_more_vert);
        }
    }

    private void setLeftButton() {
        // Hidden for the owner and while no user is loaded. Friends get a call button. Others see
        // "followed" when getFollow() is 1, and "follow" for any other value.
        if (mUserId == AppData.getUid() || mUser == null) {
            mLeftButton.setVisibility(View.GONE);
        } else {
            mLeftButton.setVisibility(View.VISIBLE);
            if (mIsFriends) {
                mLeftButton.setText(R.string.home_call_friend);
            } else {
                if (mUser.getFollow() == 1) {
                    mLeftButton.setText(R.string.followed);
                } else {
                    mLeftButton.setText(R.string.follow);
                }
            }
        }
    }

    private void setRightButton() {
        // Same visibility rule as the left button. Friends get send-message, everyone else gets
        // add-friend.
        if (mUserId == AppData.getUid() || mUser == null) {
            mRightButton.setVisibility(View.GONE);
        } else {
            mRightButton.setVisibility(View.VISIBLE);
            if (mIsFriends) {
                mRightButton.setText(R.string.home_page_send_message);
            } else {
                mRightButton.setText(R.string.home_page_add_friend);
            }
        }
    }

    /**
     * Called only after a successful funcId 17 reply, so the menu icon and the visitor buttons
     * appear only once the profile has loaded.
     */
    private void showButtons() {
        mMenuImageView.setVisibility(View.VISIBLE);
        if (mUserId == AppData.getUid()) {
            mButtonGroupView.setVisibility(View.GONE);
        } else {
            mButtonGroupView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Visitors only, and only once a user is loaded. The window is built once and then reused. Its
     * entries are fixed at that first build: friends get share and note before blacklist and
     * report, and delete after them.
     */
    private void showMenuWindow() {
        if (mUserId == AppData.getUid() || mUser == null) {
            return;
        }

        if (mMenuWindow == null) {
            mMenuWindow = new XMenuWindow(this);
            mMenuWindow.cleanAction();
            if (mIsFriends) {
                mMenuWindow.addAction(new XMenuAction(this, R.string.share_name_card, R.drawable.ico_menu_share));
                mMenuWindow.addAction(new XMenuAction(this, R.string.set_the_note, R.drawable.ico_menu_set_note));
            }
            mMenuWindow.addAction(new XMenuAction(this, R.string.add_to_black_list, R.drawable.ico_menu_black_list));
            mMenuWindow.addAction(new XMenuAction(this, R.string.report, R.drawable.ico_menu_report));
            if (mIsFriends) {
                mMenuWindow.addAction(new XMenuAction(this, R.string.delete_friend, R.drawable.ico_menu_delete));
            }
            mMenuWindow.setItemOnClickListener(this);
        }

        mMenuWindow.show();
    }

    private void updateUserCover() {
        // Returns once the activity is finishing, because this runs from network replies and
        // events that can arrive late.
        if (isFinish() || isFinishing()) {
            return;
        }

        // The cover is read back from the per-user cover store that the funcId 65 reply fills.
        // When it is empty, the view is cleared and the default surface image is loaded.
        String cover = HulaTools.getUserCover(mUserId);
        if (!StringUtils.isEmpty(cover)) {
            ImageLoader.loadCover(this, cover, "_1024x1024", mCoverImageView);
        } else {
            ImageLoader.clear(this, mCoverImageView);
            ImageLoader.loadRes(this, R.drawable.default_image_surface, mCoverImageView);
        }
    }

    /**
     * With a reply, the list comes from it. Without one, the text saved under "album" plus the uid
     * (for example "album42") is parsed through onSetParams, so the last list shows immediately.
     * The funcId 64 reply writes that same key.
     */
    private void updateAlbumList(GetUserAlbumRespData resp) {
        if (resp != null) {
            mAlbumAdapter.updateList(resp.getList());
        } else {
            String params = DiskManager.get("album" + mUserId);
            GetUserAlbumRespData album = new GetUserAlbumRespData();
            album.onSetParams(params);
            mAlbumAdapter.updateList(album.getList());
        }
        mAlbumAdapter.notifyDataSetChanged();

        // Both views depend on the item count. With 0 items the empty text is shown and the block
        // is hidden; with one or more it is the other way round.
        mAlbumEmptyView.setVisibility(mAlbumAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        mAlbumBlockView.setVisibility(mAlbumAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
    }

    private void updateGameList(GetUserGameListRespData resp) {
        if (resp != null) {
            mGameAdapter.updateList(resp.getList());
        } else {
            // Uses the same disk fallback as the album list, under "game_data" plus the uid. The
            // funcId 78 reply keeps this key up to date.
            String params = DiskManager.get("game_data" + mUserId);
            GetUserGameListRespData game = new GetUserGameListRespData();
            game.onSetParams(params);
            mGameAdapter.updateList(game.getList());
        }
        mGameAdapter.notifyDataSetChanged();

        mGameEmptyView.setVisibility(mGameAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        mGameBlockView.setVisibility(mGameAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Gifts have no disk copy. onUserIntent passes null and the funcId -21 reply passes the real
     * list; the two visibilities follow the adapter's resulting count.
     */
    private void updateGiftList(List<UserItemData> list) {
        mGiftAdapter.updateList(list);
        mGiftAdapter.notifyDataSetChanged();

        mGiftEmptyView.setVisibility(mGiftAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        mGiftBlockView.setVisibility(mGiftAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
    }

    private void updateLiveRoom(List<RoomObject> list) {
        // A null or empty list hides the block and returns early, leaving mVoiceRoom unchanged.
        if (list == null || list.isEmpty()) {
            mLiveBlockView.setVisibility(View.GONE);
            return;
        } else {
            mLiveBlockView.setVisibility(View.VISIBLE);
        }

        // Only the first room is shown. It is kept in mVoiceRoom so that enterLiveRoom knows which
        // room to open.
        mVoiceRoom = list.get(0);
        ImageLoader.loadLive(this, mVoiceRoom.getIcon(), "_256x256", mLiveIconView);

        String title = mVoiceRoom.getTitle();
        int[] tags = mVoiceRoom.getTag();
        // Only the first tag is shown, translated through the CONFIG_TAG table. With no tags, the
        // tag view is hidden.
        if (tags != null && tags.length != 0) {
            mLiveTagView.setVisibility(View.VISIBLE);
            mLiveTagView.setText(LanguageManager.getValue(LanguageManager.CONFIG_TAG, String.valueOf(tags[0])));
        } else {
            mLiveTagView.setVisibility(View.GONE);
        }
        // An empty room title falls back to the user's nickname.
        mLiveNameView.setText(StringUtils.isEmpty(title) ? Users.getNickName(mUserId) : title);
        mLiveDescView.setText(mVoiceRoom.getContent());
        mLivePeopleView.setText(String.valueOf(mVoiceRoom.getPeople()));
    }

    private void updatePlayerState() {
        // A room takes priority over a game. A game is shown only if the local game table knows
        // its id, with its name translated. For example, room 0 with game 5 not in the table hides
        // the row.
        if (mRoomId > 0) {
            String type = getString(R.string.home_page_playing_room);
            String state = StringUtils.format(R.string.home_page_playing_state, type);
            mPlayStateView.setText(state);
            mPlayingView.setVisibility(View.VISIBLE);
        } else if (mGameId > 0 && GameDBManager.getInstance().getItem(mGameId) != null){
            String name = GameDBManager.getInstance().getName(mGameId);
            name = LanguageManager.getValue(LanguageManager.CONFIG_GAME, name);
            String state = StringUtils.format(R.string.home_page_playing_state, name);
            mPlayStateView.setText(state);
            mPlayingView.setVisibility(View.VISIBLE);
        }  else {
            mPlayingView.setVisibility(View.GONE);
        }
    }

    private void getUserInfo() {
        // The blocking dialog appears only when there is no cached profile to show in the
        // meantime. Case 17 dismisses it.
        if (mUser == null) {
            showLoadingDialog();
        }

        CommonGeneralReqData data = new CommonGeneralReqData();
        data.putInt("uid", mUserId);
        // The reply arrives in onReceiveResult as funcId 17. Each getter below is paired the same
        // way with the case whose number matches its byte.
        API.userApi(this, (byte) 17, data);
    }

    private void getCoverSetting() {
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.putString("type", "dynamic");
        data.putInt("uid", mUserId);
        // Its reply is handled as funcId 65, which stores the cover and redraws it.
        API.userApi(this, (byte) 65, data);
    }

    private void getAlbumList() {
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.putInt("uid", mUserId);
        API.dynamicApi(this, (byte) 64, data);
    }

    private void getGameList() {
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.putInt("uid", mUserId);
        API.gameApi(this, (byte) 78, data);
    }

    private void getGiftList() {
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.putInt("type", 1);
        data.putInt("uid", mUserId);
        // The byte -21 widens to the int -21 when it becomes funcId, which is why it matches case
        // -21.
        API.userApi(this, (byte) -21, data);
    }

    private void getLiveRoom() {
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.put("uid", mUserId);
        // Built with newInstance() and put(), unlike the getters above. The reply is handled as
        // funcId -53.
        API.liveApi(this, (byte) -53, data);
    }

    private void getPlayState() {
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.put("uid", mUserId);
        // Its reply, funcId -47, also dismisses the loading dialog and shows nothing on failure.
        API.locationApi(this, (byte) -47, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.home_page_home_iv) {
            // Sets RESULT_OK for the caller before the animated finish.
            setResult(RESULT_OK);
            smoothFinish();
        } else if (id == R.id.home_page_menu_iv) {
            if (mUserId == AppData.getUid()) {
                showSurfaceDialog();
            } else {
                showMenuWindow();
            }
        } else if (id == R.id.home_page_avatar_iv) {
            if (mUserId == AppData.getUid()) {
                // USER_AVATAR_EDITOR is handled in onActivityResult by reloading the owner's
                // avatar.
                Navigation.startUserAvatarEditorActivity(this, RequestCode.USER_AVATAR_EDITOR);
            } else if (mUser != null && !StringUtils.isEmpty(mUser.getAvatarUrl())) {
                Navigation.startMediaDisplayActivity(this, "_128x128",
                        ViewTools.getViewRect(mAvatarImageView), mUser.getAvatarUrl());
            }
        } else if (id == R.id.home_page_cover_iv) {
            // The cover opens full screen only when one is stored; the default image is not
            // viewable.
            String cover = HulaTools.getUserCover(mUserId);
            if (!StringUtils.isEmpty(cover)) {
                Navigation.startMediaDisplayActivity(this, "_720x720",
                        ViewTools.getViewRect(mCoverImageView), cover);
            }
        } else if (id == R.id.home_page_details_view) {
            if (mUserId == AppData.getUid()) {
                Navigation.startUserInfoEditorActivity(this, null, RequestCode.USER_INFO_EDITOR);
            }
        } else if (id == R.id.home_page_level_view) {
            if (mUserId == AppData.getUid()) {
                Navigation.startHelpActivity(this);
            }
        } else if (id == R.id.home_page_vip_view) {
            if (mUserId == AppData.getUid()) {
                Navigation.startVipActivity(this);
            }
        } else if (id == R.id.home_page_live_block_view) {
            // If permission 1013 is not yet granted, onRequestPermissionsResult calls
            // enterLiveRoom after the user allows it.
            if (Permissions.check(this, 1013, true)) {
                enterLiveRoom();
            }
        } else if (id == R.id.home_page_gift_title_view) {
            if (mUserId == AppData.getUid()) {
                Navigation.startGiftRecordActivity(this);
            }
        } else if (id == R.id.home_page_left_btn) {
            if (mUserId != AppData.getUid() && mUser != null) {
                if (mIsFriends) {
                    // Friends get a call through the shared call helper.
                    if (mCallAdapter != null) {
                        mCallAdapter.call(this);
                    }
                } else {
                    // Non-friends send the same request whether they are following or not. The
                    // funcId 34 reply flips the local follow flag and relabels the button.
                    showLoadingDialog(R.string.dispose_now);

                    CommonGeneralReqData data = new CommonGeneralReqData();
                    data.putInt("uid", mUserId);
                    API.userApi(this, (byte) 34, data);
                }
            }
        } else if (id == R.id.home_page_right_btn) {
            if (mUserId != AppData.getUid() && mUser != null) {
                if (mIsFriends) {
                    Navigation.startChatRoomActivity(this, String.valueOf(mUserId), 1);
                } else {
                    // Opens the friend request screen with the user's nickname.
                    Navigation.startFriendApplyActivity(this, RequestCode.FRIEND_APPLY, mUserId, mUser.getNickName());
                }
            }
        } else {
            if (mUserId == AppData.getUid()) {
                Navigation.startUserInfoEditorActivity(this, null, RequestCode.USER_INFO_EDITOR);
            }
        }
    }

    @Override
    public void onMenuItemClick(XMenuAction action, int index) {
        if (action.titleId == R.string.share_name_card) {
            ShareInfo share = new ShareInfo();
            share.setType(1);
            share.setUserId(mUserId);
            Navigation.startSelectChatActivity(this, share, RequestCode.SHARE_NAME_CARD);
        } else if (action.titleId == R.string.set_the_note) {
            Navigation.startUserRemarkSettingActivity(this, RequestCode.USER_REMARK_SETTING, mUserId);
        } else if (action.titleId == R.string.add_to_black_list) {
            Navigation.startUserBlackListActivity(this, RequestCode.USER_BLACKLIST, mUserId);
        } else if (action.titleId == R.string.report) {
            Navigation.startUserReportActivity(this, RequestCode.USER_REPORT, mUserId);
        } else if (action.titleId == R.string.delete_friend) {
            showDeleteDialog();
        }
    }

    private void enterLiveRoom() {
        // Nothing happens until a live room reply has stored a room.
        if (mVoiceRoom == null) {
            return;
        }

        // Engine types 1 and 3 block entry, each with its own toast. Any other value opens the
        // room.
        if (RtcManager.getEngineTypo() == 1) {
            showToast(R.string.engine_occupied_tip_call_live);
        } else if (RtcManager.getEngineTypo() == 3) {
            showToast(R.string.engine_occupied_tip_game_live);
        } else {
            Navigation.startVoiceLiveActivity(this, mVoiceRoom.getRid());
        }
    }

    /**
     * Owner-only cover picker. Both choices end up in CLIP_PICTURE: the gallery through
     * MEDIA_GALLERY, the camera through OPEN_PHOTO_CAMERA. A new dialog is created each time.
     */
    public void showSurfaceDialog() {
        int[] values = new int[] { R.string.select_photo, R.string.take_a_photo };
        mSurfaceDialog = new CenterMenuDialog(this, values, (position, text) -> {
            switch (position) {
                case 0:
                    Navigation.startMediaGalleryActivity(this, RequestCode.MEDIA_GALLERY, true);
                    break;
                case 1:
                    // If permission 1010 is missing, onRequestPermissionsResult calls
                    // startCameraActivity once it is granted.
                    if (Permissions.check(this, null, 1010, true)) {
                        startCameraActivity();
                    }
                    break;
            }
        });
        mSurfaceDialog.show();
    }

    private void startCameraActivity() {
        // The output path is kept in mCameraFile so the camera result can find the photo.
        mCameraFile = PathManager.getCameraImagePathName();
        // The same path is handed to the camera, so the OPEN_PHOTO_CAMERA result can find the
        // photo.
        Navigation.openPhotoCamera(this, null, mCameraFile, RequestCode.OPEN_PHOTO_CAMERA);
    }

    /**
     * Dismisses the dialog and drops the reference; it is called from onDestroy.
     */
    private void dismissSurfaceDialog() {
        if (mSurfaceDialog != null) {
            mSurfaceDialog.dismiss();
            mSurfaceDialog = null;
        }
    }

    private void showDeleteDialog() {
        // The dialog is built once and reused. Its confirm listener is attached on every show,
        // outside the null check.
        if (mDeleteDialog == null) {
            mDeleteDialog = new MessageDialog(this);
            mDeleteDialog.setTitleText(R.string.delete_friend);
            mDeleteDialog.setContent(R.string.confirm_delete_friend_tip);
            mDeleteDialog.setConfirmBtn(R.string.delete);
            mDeleteDialog.setCancelBtn(R.string.cancel);
        }
        mDeleteDialog.setOnDialogConfirmListener(() -> {
            showLoadingDialog(R.string.dispose_now);

            CommonGeneralReqData data = new CommonGeneralReqData();
            data.putInt("uid", mUserId);
            // Reply funcId 44 removes the friend's local data and closes the page on success.
            API.userApi(this, (byte) 44, data);
        }).show();
    }

    /**
     * Dismisses the dialog and drops the reference; it is called from onDestroy.
     */
    private void dismissDeleteDialog() {
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
            mDeleteDialog = null;
        }
    }

    @Override
    public void onReceiveResult(int funcId, BaseRespData resp) {
        // Replies can arrive after the user has left the page, so they are ignored once the
        // activity is finishing.
        if (isFinish() || isFinishing()) {
            return;
        }

        switch (funcId) {
            case 17:
                dismissLoadingDialog();
                if (resp.isSuccess()) {
                    dismissLoadingDialog();

                    // A successful reply replaces mUser and the friend flag, and writes the user
                    // back into the repository so the next open draws from it.
                    GetUserDetailsInfoRespData user = (GetUserDetailsInfoRespData)resp;
                    mUser = user.getUserModel();
                    mIsFriends = user.isFriend();
                    Cache.getUserRepository().put(mUser);

                    // When viewing your own page, the global user model and the diamond and gold
                    // amounts are refreshed as well.
                    if (mUser.getUid() == AppData.getUid()) {
                        AppData.setUserModel(mUser);
                        AppData.updateCurrency(user.getDiamond(), user.getGold());
                    }

                    setBasicInfo();
                    setDetailsInfo();
                    setLeftButton();
                    setRightButton();
                    showButtons();

                    // Posts UserEvent 2001 with the user id after the page is redrawn.
                    UserEvent event = new UserEvent();
                    event.setId(2001);
                    event.put("userId", mUserId);
                    EventBus.getDefault().post(event);
                } else {
                    showToast(resp.getDesc());
                }
                break;
            case 65:
                if (resp.isSuccess()) {
                    GetSettingByTypeRespData cover = (GetSettingByTypeRespData)resp;
                    // Stores the returned cover for this uid, which updateUserCover then reads
                    // back.
                    HulaTools.setUserCover(mUserId, cover.getData());
                    updateUserCover();
                } else {
                    showToast(resp.getDesc());
                }
                break;
            case -21:
                if (resp.isSuccess()) {
                    GetUserItemListRespData gifts = (GetUserItemListRespData)resp;
                    updateGiftList(gifts.getList());
                } else {
                    showToast(resp.getDesc());
                }
                break;
            case 64:
                if (resp.isSuccess()) {
                    GetUserAlbumRespData album = (GetUserAlbumRespData)resp;
                    // The raw params are saved first under the key that updateAlbumList falls back
                    // to, then the list is redrawn.
                    DiskManager.put("album" + mUserId, album.getParams());
                    updateAlbumList(album);
                } else {
                    showToast(resp.getDesc());
                }
                break;
            case 78:
                if (resp.isSuccess()) {
                    GetUserGameListRespData game = (GetUserGameListRespData)resp;
                    // Saved under the "game_data" key used by updateGameList, then redrawn.
                    DiskManager.put("game_data" + mUserId, game.getParams());
                    updateGameList(game);
                } else {
                    showToast(resp.getDesc());
                }
                break;
            case -53:
                if (resp.isSuccess()) {
                    GetUserVoiceRoomRespData live = (GetUserVoiceRoomRespData)resp;
                    updateLiveRoom(live.getList());
                } else {
                    showToast(resp.getDesc());
                }
                break;
            case -47:
                dismissLoadingDialog();
                if (resp.isSuccess()) {
                    GetPlayingGameRespData game = (GetPlayingGameRespData)resp;
                    // Both ids are replaced, so a later reply with 0 for both hides the playing
                    // row.
                    mRoomId = game.getRoomId();
                    mGameId = game.getGameId();
                    updatePlayerState();
                }
                break;
            case 34:
                dismissLoadingDialog();
                if (resp.isSuccess()) {
                    ResultRespData result = (ResultRespData)resp;
                    if (result.isResult()) {
                        if (mUser != null) {
                            // Toggles the local flag: 1 becomes 2 and any other value becomes 1,
                            // with a matching toast. The button label is then redrawn.
                            if (mUser.getFollow() == 1) {
                                showToast(R.string.cancel_follow);
                                mUser.setFollow(2);
                            } else {
                                showToast(R.string.followed);
                                mUser.setFollow(1);
                            }
                        }
                        setLeftButton();

                        // UserEvent 2006 carries the user id and whether the user is now followed.
                        UserEvent event = new UserEvent();
                        event.setId(2006);
                        event.put("userId", mUserId);
                        event.put("follow", (mUser.getFollow() == 1));
                        EventBus.getDefault().post(event);
                    } else {
                        showToast(R.string.operation_failed);
                    }
                } else {
                    showToast(resp.getDesc());
                }
                break;
            case 44:
                dismissLoadingDialog();
                if (resp.isSuccess()) {
                    ResultRespData result = (ResultRespData)resp;
                    if (result.isResult()) {
                        // On the server's success, the friend row, the chat and its message
                        // records are removed locally for this owner and uid. FriendEvent 1104 is
                        // posted, and the page closes.
                        FriendDBManager.getInstance().deleteItem(AppData.getUid(), mUserId);
                        IMChatDBManager.getInstance().deleteChat(AppData.getUid(), String.valueOf(mUserId));
                        IMMessageDBManager.getInstance().clearRecord(AppData.getUid(), String.valueOf(mUserId));

                        FriendEvent event = new FriendEvent();
                        event.setId(1104);
                        event.put("userId", mUserId);
                        EventBus.getDefault().post(event);
                        silentlyFinish();
                    } else {
                        showToast(R.string.operation_failed);
                    }
                } else {
                    showToast(resp.getDesc());
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyEvent(ApplyEvent event) {
        // Only ApplyEvent 305 for the user shown here counts. It marks the two as friends, rereads
        // the cached user and relabels both buttons.
        if (event.getId() == 305
                && mUserId == event.getInt("userId")) {
            mIsFriends = true;

            updateUserData();
            setLeftButton();
            setRightButton();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        // DynamicEvent 1005 or 1006 with type 1 refetches the album; other types are ignored.
        switch (event.getId()) {
            case 1005:
            case 1006: {
                int type = event.getInt("type");
                if (type == 1) {
                    getAlbumList();
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        // UserEvent 2005 is posted by doSaveSetting. When it concerns this uid, the cover is
        // redrawn.
        if (event.getId() == 2005
                && mUserId == event.getInt("userId")) {
            updateUserCover();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The call helper sees every result before this page's own codes are handled.
        if (mCallAdapter != null) {
            mCallAdapter.onActivityResult(this, requestCode, resultCode, data);
        }

        switch (requestCode) {
            case RequestCode.USER_AVATAR_EDITOR:
                // This reads the avatar from AppData, because USER_AVATAR_EDITOR is only sent for
                // the owner's own profile.
                ImageLoader.loadNormal(this, AppData.getUserModel().getAvatarUrl(), mAvatarImageView);
                break;
            case RequestCode.USER_INFO_EDITOR:
                // After a successful edit, the profile is reread from the repository and the
                // avatar, name, signature and details are redrawn.
                if (resultCode == RESULT_OK) {
                    updateUserData();
                    setUserAvatar();
                    setUserName();
                    setUserSignature();
                    setDetailsInfo();
                }
                break;
            case RequestCode.CLIP_PICTURE:
                // The clip screen returns a clipped image from either the gallery or the camera.
                // That image is uploaded as the new cover.
                if (resultCode == RESULT_OK && data != null) {
                    String path = data.getStringExtra("image_path");
                    doUploadImage(path);
                }
                break;
            case RequestCode.MEDIA_GALLERY:
                if (resultCode == RESULT_OK && data != null) {
                    // Only the first selected item is used. Its file becomes mCameraFile and goes
                    // to the clip screen with the same arguments as the camera path.
                    ArrayList<MediaInfo> list = (ArrayList<MediaInfo>)data.getSerializableExtra("selected_list");
                    if (list != null && !list.isEmpty()) {
                        mCameraFile = list.get(0).getFile();
                        Navigation.startPictureClipActivity(this, null, RequestCode.CLIP_PICTURE,
                                getString(R.string.clip_image), mCameraFile, 1);
                    }
                }
                break;
            case RequestCode.OPEN_PHOTO_CAMERA:
                // On success the camera has written to mCameraFile. The photo is saved with
                // MediaManager and then sent to the clip screen.
                if (resultCode == RESULT_OK) {
                    MediaManager.saveImage(this, mCameraFile);
                    Navigation.startPictureClipActivity(this, null, RequestCode.CLIP_PICTURE,
                            getString(R.string.clip_image), mCameraFile, 1);
                }
                break;
            case RequestCode.USER_REMARK_SETTING:
                // A changed remark only affects the displayed name, so only the name is redrawn.
                if (resultCode == RESULT_OK) {
                    updateUserData();
                    setUserName();
                }
                break;
        }
    }

    private void doUploadImage(String path) {
        // Uploads the clipped image. The local file is deleted on both success and failure, and
        // the loading dialog shown in onStarted is closed either by onFailed or by the reply in
        // doSaveSetting.
        FileUploader loader = new FileUploader(4);
        loader.setUrl(Server.getFileLoadUrl());
        loader.setFilePath(path);
        loader.setListener(new SimpleFileLoaderListener() {
            @Override
            public void onStarted() {
                showLoadingDialog(R.string.uploading);
            }

            @Override
            public void onSuccess(MFile result) {
                FileUtils.tryDeleteFile(path);
                // The upload's task id becomes the cover value that is saved to the settings.
                doSaveSetting(result.getTaskId());
            }

            @Override
            public void onFailed(int code) {
                FileUtils.tryDeleteFile(path);
                dismissLoadingDialog();
                showToast(R.string.upload_failed);
            }
        });
        loader.start();
    }

    private void doSaveSetting(String cover) {
        // Sends the cover as the "cover" field of a JSON object under the dynamic settings.
        JSONObject object = JsonUtils.buildJson("cover", cover);
        UpdateUserSettingReqData data = new UpdateUserSettingReqData();
        data.setDynamic(object);
        // Uses a lambda receiver, so this reply is handled here and not in onReceiveResult, which
        // has no case 23.
        API.userApi((funcId, resp) -> {
            dismissLoadingDialog();
            if (resp.isSuccess()) {
                ResultRespData result = (ResultRespData) resp;
                if (result.isResult()) {
                    // On success the cover is stored in UserSetting and UserEvent 2005 is posted,
                    // which makes onUserEvent redraw the cover.
                    UserSetting.setDynamic("cover", cover);

                    UserEvent event = new UserEvent();
                    event.setId(2005);
                    event.put("userId", mUserId);
                    EventBus.getDefault().post(event);
                } else {
                    showToast(R.string.set_failed_tip);
                }
            } else {
                showToast(resp.getDesc());
            }
        }, (byte) 23, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The call helper gets every permission result first. Codes 1010 and 1013 then resume the
        // camera or live room action that was waiting on the permission.
        if (mCallAdapter != null) {
            mCallAdapter.onPermissionsResult(this, requestCode, grantResults);
        }

        switch (requestCode) {
            case 1010:
                if (Permissions.granted(grantResults)) {
                    startCameraActivity();
                }
                break;
            case 1013:
                if (Permissions.granted(grantResults)) {
                    enterLiveRoom();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the call helper, closes both dialogs and stops receiving events before the base
        // class tears down.
        if (mCallAdapter != null) {
            mCallAdapter.onDestroy();
            mCallAdapter = null;
        }

        dismissSurfaceDialog();
        dismissDeleteDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
