/*
 * Runs the screen of one voice chat room, whose live state is held by the VoiceLiveManager
 * singleton rather than by this activity. On creation it reads the room id, builds its views,
 * lists and adapters, and then asks the manager to enter or switch rooms, or redraws at once if
 * that room is already active. After that, the screen changes mainly through EventBus events
 * delivered on the main thread: VoiceEvent, ShareEvent and CacheEvent. Each event refreshes
 * adapters, emitters, popup windows or one shared MessageDialog. User actions come through the
 * click, seat, guest, menu and chat-editor callbacks and go back to the manager or the live room,
 * whose results arrive later as further events. Emitter animations follow onStart and onStop, and
 * onDestroy dismisses every window and unregisters from the bus.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Config;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.VoiceRoomInfo;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.db.mgt.ThemeDBManager;
import com.zennono.hula.core.db.model.DyExtend;
import com.zennono.hula.core.db.model.IMExtendS;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.db.model.LiveTheme;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.ShareEvent;
import com.zennono.hula.core.event.VoiceEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.Frequent;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.MoId;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.UserPermission;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.AssetsPromptDialog;
import com.zennono.hula.core.ui.widgets.GlobalWindow;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;
import com.zennono.hula.core.ui.widgets.xview.ALinearLayoutManager;
import com.zennono.hula.core.ui.widgets.xview.ARecyclerView;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.NumUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.LiveActivity;
import com.zennono.hula.live.R;
import com.zennono.hula.live.barrage.BarrageEmitter;
import com.zennono.hula.live.barrage.BarrageItem;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.VoiceLiveMessage;
import com.zennono.hula.live.voiceLive.VoiceRoomApi;
import com.zennono.hula.live.voiceLive.adapter.VoiceRoomGuestAdapter;
import com.zennono.hula.live.voiceLive.adapter.VoiceRoomMessageAdapter;
import com.zennono.hula.live.voiceLive.adapter.VoiceRoomSeatAdapter;
import com.zennono.hula.live.voiceLive.tools.AnimationEmitter;
import com.zennono.hula.live.voiceLive.tools.BubbleEmitter;
import com.zennono.hula.live.voiceLive.tools.RibbonEmitter;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;
import com.zennono.hula.live.voiceLive.window.VoiceRoomGiftWindow;
import com.zennono.hula.live.voiceLive.window.VoiceRoomGuestWindow;
import com.zennono.hula.live.voiceLive.window.VoiceRoomInfoWindow;
import com.zennono.hula.live.voiceLive.window.VoiceRoomMenuWindow;
import com.zennono.hula.live.voiceLive.window.VoiceRoomMusicWindow;
import com.zennono.hula.live.voiceLive.window.VoiceRoomShareWindow;
import com.zennono.hula.live.voiceLive.window.VoiceRoomUserWindow;
import com.zennono.hula.live.widgets.BubbleSurfaceView;
import com.zennono.hula.live.widgets.ChatEditorPanel;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 聊天室的房间
 */
public class VoiceLiveRoomActivity extends LiveActivity implements SimpleViewListener, View.OnClickListener, ChatEditorPanel.ChatEditorListener, VoiceRoomMenuWindow.MenuItemListener, ARecyclerView.OnBlankClickListener {
    /**
     * Room id read from the "id" extra or saved state; it stays 0 when neither bundle has it, and
     * enterVoiceRoom then finishes the screen without entering. It is written back in
     * onSaveInstanceState so a recreated activity enters the same room.
     */
    int mRoomId;//房间ID
    private ImageView mBackgroundView;//背景

    /**
     * The header, user, seat and bottom-bar blocks are hidden together when the chat editor opens
     * and all made visible again in onKeyboardHide, so any new block that should give way to the
     * editor must be added to both places.
     */
    private View mHeaderBlockView;
    private View mUserBlockView;
    private View mSeatBlockView;
    private View mBottomBarView;//底部功能条

    private ImageView mRoomAvatarView;//房间照片
    private ImageView mRoomMuteView;//麦克风静音

    private TextView mRoomNameView;//房间名称
    private TextView mRoomIdView;//房间ID
    private Button mRoomFollowBtn;//关注按钮
    private TextView mRoomCharmView;//魅力值

    /**
     * Shows the guest count from the live room, or 0 when there is no room, formatted by NumUtils.
     */
    private TextView mGuestNumView;//房间内的人数
    private RecyclerView mGuestListView;//房间内的游客列表
    private LinearLayoutManager mGuestManager;//游客列表布局
    private VoiceRoomGuestAdapter mGuestAdapter;

    private RecyclerView mSeatListView;//麦克风
    private VoiceRoomSeatAdapter mSeatAdapter;

    /**
     * Message list whose adapter position 0 is the newest message; the scroll, tip and insert
     * logic below all assume that order.
     */
    private ARecyclerView mMessageListView;//发出的消息
    private LinearLayoutManager mMessageManager;
    private VoiceRoomMessageAdapter mMessageAdapter;
    /**
     * Tip shown when a new message arrives while the user is scrolled away from the newest one. It
     * is hidden by scrollMessageBottom or when scrolling stops at position 0.
     */
    private View mMessageTipView;//新消息提示

    private View mRoomMusicView;//播放音乐按钮
    private View mRoomExitView;//退出面板
    private ChatEditorPanel mChatEditPanel;//消息发送框

    /**
     * The four emitters are created in initViews and started and stopped together in
     * startAnimations and stopAnimations. Events feed them items through post or auto.
     */
    private AnimationEmitter mAnimController;//动画控制器
    private RibbonEmitter mRibbonController;//丝带控制器
    private BarrageEmitter mBarrageEmitter;//弹幕控制器
    private BubbleEmitter mBubbleEmitter;//气泡控制器

    /**
     * Popup windows are created lazily on first show and reused until their dismiss method drops
     * the reference. Each show call replaces the listener, so callbacks capture the current
     * arguments.
     */
    private VoiceRoomMenuWindow mMenuWindow;//菜单界面
    private VoiceRoomShareWindow mShareWindow;//分享界面
    VoiceRoomInfoWindow mInfoWindow;//房间信息
    private VoiceRoomMusicWindow mMusicWindow;//音乐
    private VoiceRoomUserWindow mUserWindow;//用户信息
    private VoiceRoomGiftWindow mGiftWindow;//礼物
    private AssetsPromptDialog mPromptDialog;//提示框
    private VoiceRoomGuestWindow mGuestWindow;//游客

    /**
     * Single MessageDialog shared by every confirm and notice dialog below. newCommonDialog must
     * run before each use so buttons and confirm or cancel listeners from the previous use are
     * reset.
     */
    private MessageDialog mCommonDialog;//通用对话框

    /**
     * Copy menu for long-pressed messages; it is created once with one item, and its listener is
     * replaced on every show so it copies the current message.
     */
    private CenterMenuDialog mCopyDialog;//复制消息对话框

    /**
     * One-based seat number last tapped, set by the seat listener. It is kept in a field because
     * onRequestPermissionsResult needs it to take the same seat after the permission prompt
     * returns.
     */
    private int mSeatId;//用于麦克风

    /**
     * Id generated by MoId for each share action. onShareEvent only reports success when the
     * event's moId equals this value, so completions of other shares are ignored.
     */
    private String mShareId;//分享ID，用于分享回调事件

    /**
     * Rate limiter checked with key 3 before sending both text and image messages, so the two
     * kinds of message share one limit.
     */
    private Frequent mFrequent;//防止刷屏

    /**
     * Negative positions are ignored; any other position opens the profile of the guest the
     * adapter holds at that index.
     */
    private SimpleOnItemClickListener mGuestListener = position -> {
        if (position >= 0) {
            showUserWindow(mGuestAdapter.getItem(position));//显示人的个人信息
        }
    };//游客列表监听器

    /**
     * Decides what a tap on a seat cell does, in a fixed order of checks: the owner's seat shows
     * the owner, an occupied seat shows its user (or offers to leave if it is your own), then the
     * checks for already seated, silenced, locked and limited seats, and finally the permission
     * check before taking the seat. Only the first check that matches runs.
     */
    private SimpleOnItemClickListener mSeatListener = position -> {//麦克风列表监听器
        if (position >= 0) {
            IVoiceLiveRoom room = VoiceLiveManager.getInstance().getLiveRoom();//获取到房间信息
            if (room == null) {
                return;
            }
            // Adapter positions start at 0 and seats at 1. In the four-column grid, tapping the
            // second cell of the second row (position 5) gives seat 6.
            mSeatId = position + 1;
            // The owner check comes before the uid > 0 check, so when the owner taps their own
            // seat they get the profile window, not the leave-seat dialog.
            int uid = room.getSeatUser(mSeatId);//先检测当前操作位置在那个位置上坐下了谁
            //先检测这个位置上的是不是房主
            if (VoiceLiveManager.getInstance().getOwner() == uid) {
                showUserWindow(uid);//显示这个房主的个人信息
                return;
            }

            if (uid > 0) {//此处有人，就查看此处的人
                if (uid != AppData.getUid()) {
                    showUserWindow(uid);//不是自己就查看别人的信息
                } else {
                    showLeaveSeatDialog(mSeatId);//关闭这个坐标，也就是下麦
                }
                return;
            }

            // A user may hold only one seat; any seat number above 0 for yourself blocks taking
            // another.
            if (room.getUserSeat(AppData.getUid()) > 0) {//自己已经在麦位上了就不能再占位了
                showToast(R.string.voice_room_have_seat_tip);
                return;
            }

            // Argument 1 selects the seat-silence text in showSilentTipDialog, not the
            // chat-silence text.
            if (room.isUserSilent(AppData.getUid())) {
                showSilentTipDialog(1);//出现了禁麦就显示不能上麦
                return;
            }

            // A locked seat only shows a toast; there is no way to override the lock from here.
            if (room.isSeatLock(mSeatId)) {
                showToast(StringUtils.format(R.string.voice_room_seat_lock_tip));//这个位置已经被锁
                return;
            }

            // A limited seat returns after the dialog is handled, so the permission check and
            // onTakeSeat below are never reached for it. A mic value of 2 asks the server for the
            // fee. Any other value goes to showSeatLimitDialog, which has its own text only for 3
            // and 4.
            if (room.isSeatLimit()) {
                VoiceRoomInfo info = VoiceLiveManager.getInstance().getRoomInfo();//先判断上麦的限制啊
                if (info != null) {
                    if (info.getMic() == 2) {
                        // When the fee call fails (succ false) nothing is shown. A fee of 0 or
                        // less uses the plain limit1 text with price 0. For example, rs = 50
                        // formats limit2 with 50, and confirming then checks for 50 diamonds.
                        VoiceRoomApi.getRoomFee((succ, rs) -> {
                            if (succ) {//先获取到最新的费用然后显示
                                if (rs <= 0) {
                                    showJoinRoomMemberDialog(R.string.voice_room_seat_member_limit1, 0);
                                } else {
                                    showJoinRoomMemberDialog(R.string.voice_room_seat_member_limit2, rs);
                                }
                            }
                        });
                    } else {//显示一个对话框，上麦需要的要求
                        showSeatLimitDialog(info.getMic());
                    }
                }
                return;
            }

            //检测是不是获取到了上麦所需要的权限
            if (Permissions.check(this, 1013, true)) {
                // When Permissions.check returns false, the seat is not taken here. The permission
                // result arrives in onRequestPermissionsResult under the same request code 1013,
                // which then calls onTakeSeat with the stored mSeatId.
                VoiceLiveManager.getInstance().onTakeSeat(mSeatId);//直接上麦
            }
        }
    };//麦克风列表监听器

    // 对话框取消监听器
    private DialogInterface.OnCancelListener mLoadingCancelListener = dialog -> {
        //如果当前的这个live还没有被激活
        if (!VoiceLiveManager.getInstance().isActivated()) {
            // Cancelling the loading dialog leaves the room only if the manager is not yet
            // activated. Once it is active, cancelling just closes the dialog and the room stays
            // open.
            VoiceLiveManager.getInstance().exitLiveRoom();//退出聊天室
            smoothFinish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps run in this order: the floating window is removed, the room id is read, the layout
        // and adapters are built, and only then is the room entered. The already-active branch of
        // enterVoiceRoom fills those views at once.
        super.onCreate(savedInstanceState);
        // Removes the floating room window, which the keep button creates when the screen is
        // minimised, so the room is not shown twice.
        App.removeFloatingWindow(this);//先移除漂浮窗口
        // Must run before enterVoiceRoom, which reads mRoomId and finishes when it is 0.
        getBundle(savedInstanceState);//获取房间信息
        setContentView(R.layout.activity_voice_room_layout);//设置对应的界面

        // The initialisation order matters: initListViews needs the list views found by initViews,
        // and initAdapters attaches adapters to the layout managers already set.
        initViews();//初始化各种控件
        initListViews();
        initAdapters();
        initFrequent();

        enterVoiceRoom();//开始进入聊天室

        // Registering last means every event handler finds the views, adapters and emitters
        // already created.
        EventBus.getDefault().register(this);
    }

    //获取到房间的信息
    private void getBundle(Bundle savedInstanceState) {
        // Saved state takes priority over the intent extras. onNewIntent passes null so the new
        // intent is read. When both are null, mRoomId keeps its previous value.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        if (bundle != null) {
            mRoomId = bundle.getInt("id");//获取到房间ID
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Key "id" matches the key getBundle reads, so a recreated activity returns to the same
        // room.
        outState.putInt("id", mRoomId);//存储房间ID
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before getBundle(null), which reads getIntent(); without it the old
        // room id would be used again.
        setIntent(intent);
        getBundle(null);//获取房间信息
        startAnimations();//重新开始动画
        enterVoiceRoom();//开始进入聊天室
    }

    @Override
    protected void onStart() {
        // Emitters run only while the activity is visible: they start here and stop in onStop.
        super.onStart();
        startAnimations();//打开界面时的动画
    }

    @Override
    protected void onStop() {
        // Stopping on onStop pauses ribbon, animation and bubble playback while the screen is
        // hidden. The barrage emitter and the gift button drawable are not touched here.
        super.onStop();
        stopAnimations();//停止一些动画
    }

    /**
     * 开始各种动画
     */
    private void startAnimations() {
        // Each emitter is null-checked, so this is harmless if called before initViews has created
        // them.
        if (mRibbonController != null) {
            mRibbonController.onStarted();
        }
        if (mAnimController != null) {
            mAnimController.onStarted();
        }
        if (mBubbleEmitter != null) {
            mBubbleEmitter.onStarted();
        }
    }

    /**
     * 停止各种动画
     */
    private void stopAnimations() {
        if (mRibbonController != null) {
            mRibbonController.onStopped();
        }
        if (mAnimController != null) {
            mAnimController.onStopped();
        }
        if (mBubbleEmitter != null) {
            mBubbleEmitter.onStopped();
        }
    }

    /**
     * 初始化各种控件
     */
    private void initViews() {
        // The root content view gets status-bar top spacing and a click listener. A tap on it
        // hides the chat editor through onClick.
        View viewContent = findView(R.id.voice_room_content_view);
        ViewTools.setStatusBarTop(viewContent, true);
        viewContent.setOnClickListener(this);


        mHeaderBlockView = findView(R.id.voice_room_header_block_view);
        mUserBlockView = findView(R.id.voice_room_user_block_view);
        mSeatBlockView = findView(R.id.voice_room_seat_block_view);

        mBackgroundView = (ImageView) findView(R.id.voice_room_background_view);
        mRoomAvatarView = (ImageView) findView(R.id.voice_room_info_avatar_view);
        mRoomMuteView = (ImageView) findView(R.id.voice_room_mute_mark_view);
        mRoomNameView = (TextView) findView(R.id.voice_room_info_name_view);
        mRoomIdView = (TextView) findView(R.id.voice_room_info_id_view);
        mRoomFollowBtn = (Button) findView(R.id.voice_room_follow_btn);

        mRoomCharmView = (TextView) findView(R.id.voice_room_charm_tv);

        mGuestListView = (RecyclerView) findView(R.id.voice_room_guest_list_view);
        mGuestNumView = (TextView) findView(R.id.voice_room_guest_number_view);
        mSeatListView = (RecyclerView) findView(R.id.voice_room_seat_view);
        mMessageListView = (ARecyclerView) findView(R.id.voice_room_message_view);

        mMessageTipView = findView(R.id.voice_room_new_message_view);
        mRoomMusicView = findView(R.id.voice_room_music_btn);
        mRoomExitView = findView(R.id.voice_room_exit_panel_view);
        mChatEditPanel = (ChatEditorPanel) findView(R.id.voice_room_chat_panel_view);
        mBottomBarView = findView(R.id.voice_room_bottom_view);

        // Every click below goes to this activity's onClick, which dispatches on the view id.
        findView(R.id.voice_room_info_view).setOnClickListener(this);
        findView(R.id.voice_room_exit_view).setOnClickListener(this);
        findView(R.id.voice_room_menu_view).setOnClickListener(this);
        findView(R.id.voice_room_ranking_btn).setOnClickListener(this);
        findView(R.id.voice_room_guest_btn).setOnClickListener(this);
        findView(R.id.voice_room_message_nav_btn).setOnClickListener(this);
        findView(R.id.voice_room_picture_nav_btn).setOnClickListener(this);
        findView(R.id.voice_room_gift_nav_btn).setOnClickListener(this);
        findView(R.id.voice_room_packet_nav_btn).setOnClickListener(this);//红包
        findView(R.id.voice_room_share_nav_btn).setOnClickListener(this);
        findView(R.id.voice_room_keep_button_view).setOnClickListener(this);
        findView(R.id.voice_room_exit_button_view).setOnClickListener(this);

        mMessageTipView.setOnClickListener(this);
        mRoomFollowBtn.setOnClickListener(this);
        mRoomExitView.setOnClickListener(this);
        mRoomMusicView.setOnClickListener(this);

        // The editor panel is given the content block view and reports sends and keyboard changes
        // back through onSendTextMessage, onKeyboardShow and onKeyboardHide.
        mChatEditPanel.init(this, findView(R.id.voice_room_content_block_view));
        mChatEditPanel.setListener(this);

        // Each emitter is bound to its own container view; the animation emitter gets an SVGA view
        // for playback and a separate box view for gifts.
        mRibbonController = new RibbonEmitter();
        mRibbonController.init((ViewGroup) findView(R.id.voice_room_ribbon_view));

        mAnimController = new AnimationEmitter();
        mAnimController.init((SVGAImageView) findView(R.id.voice_room_animation_view));
        mAnimController.setBox((ViewGroup) findView(R.id.voice_room_gift_view));

        mBarrageEmitter = new BarrageEmitter();
        mBarrageEmitter.init((ViewGroup) findView(R.id.voice_room_barrage_view));

        // The bubble view is also clickable; onClick either hides the open editor or posts one
        // bubble.
        BubbleSurfaceView bubbleView = (BubbleSurfaceView) findView(R.id.voice_room_bubble_view);
        mBubbleEmitter = new BubbleEmitter();
        mBubbleEmitter.init(bubbleView);
        bubbleView.setOnClickListener(this);

        // The gift button's background frame animation is started once here and is not stopped in
        // stopAnimations.
        AnimationDrawable anim = (AnimationDrawable) findView(R.id.voice_room_gift_nav_anim_view).getBackground();
        anim.start();
    }

    /**
     * 初始化列表view
     */
    private void initListViews() {
        //游客指示器设置，使用横向排列的横向滚动的
        mGuestManager = new ALinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        // The guest list is horizontal with its third argument true; refreshGuestAdapter scrolls
        // it to position 0 after a full refresh.
        mGuestListView.setLayoutManager(mGuestManager);
        // 2 dp between guests, converted to pixels for the current screen density.
        int itemSpacing = ScreenUtils.dipToPx(this, 2.0f);
        //设置每个游客的距离
        mGuestListView.addItemDecoration(new SpacingDecoration(itemSpacing, 0));
        //设置动画器
        mGuestListView.setItemAnimator(new DefaultItemAnimator());
        // Fixed size lets RecyclerView skip relayout of the list itself when only item contents
        // change.
        mGuestListView.setHasFixedSize(true);
        //麦克风
        mSeatListView.setLayoutManager(new GridLayoutManager(this, 4));
        // The seat grid has four columns, filled row by row, so the seat number maps to position +
        // 1 in that order.
        mSeatListView.setItemAnimator(new DefaultItemAnimator());
        mSeatListView.setHasFixedSize(true);
        //此处是接收消息列表设置，反向排列，最新的消息在底部
        mMessageManager = new ALinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        // Stacking from the end keeps a short message list against the bottom edge, next to the
        // newest item at position 0.
        mMessageManager.setStackFromEnd(true);
        mMessageListView.setLayoutManager(mMessageManager);
        mMessageListView.setItemAnimator(new DefaultItemAnimator());
        mMessageListView.setHasFixedSize(true);
        // The same variable is reused for 4 dp spacing between messages.
        itemSpacing = ScreenUtils.dipToPx(this, 4.0f);
        mMessageListView.addItemDecoration(new SpacingDecoration(itemSpacing, 1, true, true));
        mMessageListView.setOnBlankClickListener(this);
        // When scrolling stops with position 0, the newest message, as the first visible item, the
        // new-message tip is hidden because the user has caught up.
        mMessageListView.addOnScrollListener(new RecyclerView.OnScrollListener() {//出现滚动时的监听器
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mMessageManager.findFirstVisibleItemPosition() == 0) {
                    mMessageTipView.setVisibility(View.GONE);//停了就把底部的按钮隐藏掉
                }
            }
        });
    }

    /**
     * 初始化适配器
     */
    private void initAdapters() {
        // Adapters are created with the listeners above. The message adapter gets this activity as
        // its SimpleViewListener, so long presses and taps on messages arrive in onAction.
        mGuestAdapter = new VoiceRoomGuestAdapter(mGuestListener);//游客列表
        mGuestListView.setAdapter(mGuestAdapter);

        mSeatAdapter = new VoiceRoomSeatAdapter(mSeatListener);//语音麦克风列表
        mSeatListView.setAdapter(mSeatAdapter);

        // The message adapter is passed this activity twice: once as its context and once as the
        // listener for message actions.
        mMessageAdapter = new VoiceRoomMessageAdapter(this, this);//接收到的语音消息列表
        mMessageListView.setAdapter(mMessageAdapter);
    }

    private void initFrequent() {
        mFrequent = new Frequent();
        // Registers the rule stored under key 3 with these parameters; onSendTextMessage and the
        // picture button both ask isFrequent(3) before sending.
        mFrequent.add(3, 1000L, 60000L, 40);
    }

    private void enterVoiceRoom() {
        // Without a room id there is nothing to enter, so the screen closes silently and no
        // manager call is made.
        if (mRoomId == 0) {
            silentlyFinish();
            return;
        }

        // Compares the manager's current room with the requested one to choose one of four cases.
        // For example, manager rid 0 enters room 15; rid 12 with mRoomId 15 switches; rid 15 but
        // not activated enters again; rid 15 and activated redraws at once.
        int liveRid = VoiceLiveManager.getInstance().getRid();//获取的当前的live的Rid
        if (liveRid == 0) {
            //进入房间
            showLoadingDialog(true, false, R.string.loading_now, mLoadingCancelListener);
            // The result arrives later as a VoiceEvent; the loading dialog stays up until one of
            // the event cases dismisses it.
            VoiceLiveManager.getInstance().enterLiveRoom(mRoomId);
        } else if (liveRid != mRoomId) {
            //切换房间
            showLoadingDialog(true, false, R.string.loading_now, mLoadingCancelListener);
            // A different room is already held by the manager, so it switches instead of entering.
            // A failed switch comes back as event 2142 with a retry dialog.
            VoiceLiveManager.getInstance().switchLiveRoom(mRoomId);
        } else if (!VoiceLiveManager.getInstance().isActivated()) {
            // Same room but not active, as after a failed connect; this path is also reached
            // through the retry buttons of the connect dialogs, which call enterVoiceRoom again.
            showLoadingDialog(true, false, R.string.loading_now, mLoadingCancelListener);
            VoiceLiveManager.getInstance().enterLiveRoom(mRoomId);
        } else {
            // The room is already live, so every view is filled from the manager's current state
            // without a server round trip. scrollMessageBottom comes last so it runs after the
            // message adapter has been refreshed.
            initBackground();//初始化背景
            initVoiceRoomInfo();//初始化房间信息
            updateAudioState();//更新音频状态
            updateFollowState();//随后是关注和跟随
            updateGuestNumber();//更新游客数量
            updateRoomHints();//更新魅力值
            updateGuestAdapter();//游客
            updateSeatAdapter();//麦克风
            updateMessageAdapter();//语音消息列表
            scrollMessageBottom();//设置会自动滚动到对应的位置
        }
    }

    private void initBackground() {
        // Nothing changes when the manager has no room info yet.
        VoiceRoomInfo info = VoiceLiveManager.getInstance().getRoomInfo();
        if (info != null) {
            // Theme id 1 uses the built-in default picture. Any other id is looked up in the local
            // theme table, and the default drawable is also passed as the placeholder while the
            // theme icon loads.
            if (info.getThemeId() != 1) {//不是1的情况下
                //说明存在一个主题，然后根据主题加载图片啊
                LiveTheme theme = ThemeDBManager.getInstance().getItem(info.getThemeId());
                // A theme id missing from the table leaves the current background unchanged.
                if (theme != null) {
                    ImageLoader.loadLiveTheme(this, theme.getIcon(), R.drawable.default_live_background, mBackgroundView);
                }
            } else {
                mBackgroundView.setImageResource(R.drawable.default_live_background);//直接设置背景图
            }
        }
    }

    /**
     * 房间信息显示
     */
    private void initVoiceRoomInfo() {
        // Shows the room's icon, title and id. Event 2127 calls it again when room info changes.
        VoiceRoomInfo info = VoiceLiveManager.getInstance().getRoomInfo();
        if (info != null) {
            //进行一些基础信息的设置
            ImageLoader.loadLive(this, info.getIcon(),
                    "_256x256", mRoomAvatarView);
            // The title is set from both the owner and the title text, as VoiceRoomViews formats
            // them together.
            VoiceRoomViews.setVoiceRoomTitle(mRoomNameView,
                    info.getOwner(), info.getTitle());
            VoiceRoomViews.setVoiceRoomId(mRoomIdView, info.getRoomId());
        }
    }

    /**
     * 更新魅力值
     */
    private void updateRoomHints() {
        IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
        if (liveRoom != null) {
            // Shows getRankingHints2, formatted by NumUtils. Event 2137 calls this again when the
            // value changes.
            mRoomCharmView.setText(NumUtils.getNumber(liveRoom.getRankingHints2()));//设置魅力值
        }
    }

    /**
     * 更新所有麦克风位的静音状态
     */
    private void updateAudioState() {
        // A null room counts as audio enabled and hides the mute mark.
        IVoiceLiveRoom room = VoiceLiveManager.getInstance().getLiveRoom();
        if (room != null && room.isDisableAudio()) {
            mRoomMuteView.setVisibility(View.VISIBLE);//房间内所有麦克风都被静音了
        } else {
            mRoomMuteView.setVisibility(View.GONE);//房间内所有麦克风都开了
        }
    }

    /**
     * 设置跟随按钮状态
     */
    private void updateFollowState() {
        VoiceRoomInfo info = VoiceLiveManager.getInstance().getRoomInfo();
        if (info != null) {
            // Visible only for users who are not the owner, have not joined and do not follow the
            // room. For example, a joined member who does not follow still sees no button.
            boolean follow = info.getOwner() != AppData.getUid()
                    && info.isJoin() == false && info.isFollow() == false;
            mRoomFollowBtn.setVisibility(follow ? View.VISIBLE : View.GONE);//获取到信息在判断是否是跟随
        } else {
            mRoomFollowBtn.setVisibility(View.GONE);//房间消失了那么就直接隐藏
        }
    }

    /**
     * 更新游客数量
     */
    private void updateGuestNumber() {
        IVoiceLiveRoom room = VoiceLiveManager.getInstance().getLiveRoom();
        // A null room shows 0 instead of leaving the old count on screen.
        int number = room == null ? 0 : room.getGuestNum();
        mGuestNumView.setText(NumUtils.getNumber(number));//设置房间游客人数
    }

    /**
     * 滚动到最下方
     */
    private void scrollMessageBottom() {
        // Posting defers the scroll until after the layout pass queued by a preceding
        // notifyDataSetChanged. Otherwise scrollToPositionWithOffset could run against stale item
        // positions.
        mMessageListView.post(() -> {
            mMessageTipView.setVisibility(View.GONE);
            mMessageManager.scrollToPositionWithOffset(0, 0);//滚动到最新的消息
        });
    }

    /**
     * 更新麦位适配器
     */
    private void updateSeatAdapter() {
        // Only notifies; unlike the guest and message adapters it calls no updateData first.
        if (mSeatAdapter != null) {
            mSeatAdapter.notifyDataSetChanged();//直接更新
        }
    }

    /**
     * 更新游客适配器
     */
    private void updateGuestAdapter() {
        if (mGuestAdapter != null) {
            // updateData must run before notify so the item count RecyclerView reads matches the
            // new data.
            mGuestAdapter.updateData();
            mGuestAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新消息适配器
     */
    private void updateMessageAdapter() {
        if (mMessageAdapter != null) {
            mMessageAdapter.updateData();
            mMessageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新游客数据
     */
    private void refreshGuestAdapter() {
        // Unlike updateGuestAdapter, this chooses between a full refresh and a single insert
        // depending on how far the list is scrolled.
        if (mGuestAdapter != null) {
            mGuestAdapter.updateData();
            // Two below the new count. For example, with 10 guests after updateData, position is
            // 8; a last visible position of 8 or more triggers a full refresh and scroll to 0, and
            // a last visible position of 5 notifies an insert at 9.
            int position = mGuestAdapter.getItemCount() - 2;//末尾
            if (mGuestManager.findLastVisibleItemPosition() >= position) {
                mGuestAdapter.notifyDataSetChanged();
                mGuestListView.post(() -> mGuestManager.scrollToPositionWithOffset(0, 0));//开始滚动
            } else {
                // Inserting just the last item keeps the current scroll position when the user has
                // scrolled away from the end.
                mGuestAdapter.notifyItemInserted(position + 1);
            }
        }
    }

    /**
     * 更新语音消息
     */
    private void refreshMessageAdapter() {
        // Own messages always jump to the newest one. Other users' messages jump only if the
        // newest is already in view. Otherwise the tip is shown and a single insert at 0 keeps the
        // reader's place.
        if (mMessageAdapter != null) {
            mMessageAdapter.updateData();//更新所有消息
            // Position 0 is the newest message after updateData, so getFirst is the message that
            // caused this refresh.
            VoiceLiveMessage message = mMessageAdapter.getFirst();//获取到第一个消息
            if (message.getFrom() == AppData.getUid()) {//如果是自己发送消息那么就直接更新
                mMessageAdapter.notifyDataSetChanged();
                scrollMessageBottom();
            } else {
                // First visible position 0 means the user is already at the newest message, so
                // following the new one does not pull them away from older text.
                if (mMessageManager.findFirstVisibleItemPosition() == 0) {
                    mMessageAdapter.notifyDataSetChanged();
                    scrollMessageBottom();
                } else {
                    // Shows the new-message tip; tapping it calls scrollMessageBottom, and
                    // scrolling back to position 0 hides it.
                    mMessageTipView.setVisibility(View.VISIBLE);
                    mMessageAdapter.notifyItemInserted(0);
                }
            }
        }
    }

    /**
     * 更新游客窗口数据
     */
    private void refreshGuestWindow() {
        // Refreshes only a window that exists and is showing; a hidden window gets fresh data from
        // updateInfo on its next show.
        if (mGuestWindow != null && mGuestWindow.isShowing()) {
            mGuestWindow.updateAdapter();
        }
    }

    /**
     * 更新礼物窗口数据
     */
    private void refreshGiftWindow() {
        if (mGiftWindow != null && mGiftWindow.isShowing()) {
            mGiftWindow.updateTargetAdapter();
        }
    }

    /**
     * 显示角色变化的提示
     */
    private void showNewRoleTip(int role) {
        // Only roles 0, 2 and 4 have a toast; any other value is silently ignored.
        switch (role) {
            case 0:
                showToast(R.string.voice_room_role_become_guest);
                break;
            case 2:
                showToast(R.string.voice_room_role_become_admin);
                break;
            case 4:
                showToast(R.string.voice_room_role_become_member);
                break;
            default:
                break;
        }
    }

    /**
     * 准备通用对话框
     */
    private void newCommonDialog() {
        // The dialog is created once as non-cancelable, with no dismissal on outside touch. Each
        // call restores the default confirm and cancel texts and clears both listeners, so one
        // caller's actions cannot run for the next.
        if (mCommonDialog == null) {
            mCommonDialog = new MessageDialog(this);
            mCommonDialog.setCanceledOnTouchOutside(false);
            mCommonDialog.setCancelable(false);
        }
        mCommonDialog.setConfirmBtn(R.string.confirm);
        mCommonDialog.setCancelBtn(R.string.cancel);
        // Callers set their own confirm listener after this; if they do not, confirm only closes
        // the dialog.
        mCommonDialog.setOnDialogConfirmListener(null);
        mCommonDialog.setOnDialogCancelListener(null);
    }

    private void dismissCommonDialog() {
        // Dropping the reference means the next newCommonDialog builds a fresh dialog.
        if (mCommonDialog != null) {
            mCommonDialog.dismiss();
            mCommonDialog = null;
        }
    }

    /**
     * 显示对应的麦位上麦权限要求
     */
    private void showSeatLimitDialog(int type) {
        // Type 3 shows the admin-only text and type 4 the owner-only text; the other mic values
        // reach here only through the seat listener's non-2 branch.
        newCommonDialog();
        switch (type) {
            case 3:
                mCommonDialog.setContent(R.string.voice_room_seat_admin_limit);
                break;
            case 4:
                mCommonDialog.setContent(R.string.voice_room_seat_owner_limit);
                break;
            default:
                break;
        }
        mCommonDialog.setOnDialogConfirmListener(null);
        mCommonDialog.show();
    }

    /**
     * 显示下麦对话框
     */
    private void showLeaveSeatDialog(int seatId) {
        // The seat id is captured by the lambda, so confirming leaves the seat that was tapped
        // even if mSeatId changes later. The outcome arrives as event 2123.
        newCommonDialog();
        mCommonDialog.setContent(R.string.voice_room_leave_seat_tip);
        mCommonDialog.setOnDialogConfirmListener(() -> {
            VoiceLiveManager.getInstance().onLeftSeat(seatId);
        });
        mCommonDialog.show();
    }

    /**
     * 成员加入房间
     */
    final void showJoinRoomMemberDialog(int string, int price) {
        // Used both by the seat-limit path and by the info window's join button, each passing its
        // own text and the fee from getRoomFee.
        newCommonDialog();
        // A price of 0 uses the string as is. Any other price fills it in with StringUtils.format,
        // e.g. price 50 formats the pay text with 50.
        mCommonDialog.setContent(price == 0 ? getString(string) : StringUtils.format(string, price));
        mCommonDialog.setOnDialogConfirmListener(() -> {
            // Diamonds are checked only when the user confirms. A shortfall opens the asset prompt
            // with type 2; otherwise the join result arrives as event 2132.
            if (AppData.isEnoughDiamond(price)) {//查看当前是不是有足够的的钻石来加入
                showLoadingDialog(R.string.voice_room_join_loading);//显示加载中
                VoiceLiveManager.getInstance().joinLiveRoom();//加入Live
            } else {
                showPromptDialog(2);//钻石不足
            }
        });
        mCommonDialog.show();
    }

    /**
     * 显示退出房间
     */
    final void showQuitRoomMemberDialog() {
        // Confirming shows a loading dialog and asks the manager to quit. Event 2121 dismisses the
        // loading dialog and reports the result.
        newCommonDialog();
        mCommonDialog.setContent(R.string.voice_room_quit_room_tip);//退出房间
        mCommonDialog.setOnDialogConfirmListener(() -> {
            showLoadingDialog(R.string.voice_room_quit_loading);//退出房间提示框
            VoiceLiveManager.getInstance().quitLiveRoom();//退出房间
        });
        mCommonDialog.show();
    }

    /**
     * 邀请上麦提示对话框
     */
    private void showInviteSeatDialog(int uid) {
        // The seat and silence checks run again inside the confirm listener, so they use the room
        // state at the moment of confirming, not when the dialog opened.
        newCommonDialog();
        mCommonDialog.setContent(R.string.voice_room_invite_sure_tip);//邀请此人上麦提示的对话框
        // A null room at confirm time closes the dialog without sending anything.
        mCommonDialog.setOnDialogConfirmListener(() -> {
            IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
            if (liveRoom != null) {
                if (liveRoom.getUserSeat(uid) > 0) {
                    showToast(R.string.voice_room_invite_inseat_tip);//此人已经在麦位上了
                } else if (liveRoom.isUserSilent(uid)) {
                    showToast(R.string.voice_room_invite_silent_tip);//禁麦
                } else {
                    liveRoom.inviteToSeat(uid);//发送一个邀请给这个人
                    showToast(R.string.voice_room_invite_send_tip);//发送邀请已经发出了
                }
            }
        });
        mCommonDialog.show();
    }

    /**
     * 显示邀请上麦提示框
     */
    private void showInviteSeatMessageDialog(UserObject user) {
        // Shown when another user invites you (event 2118). The user model is resolved from the
        // cache first so the dialog can show their name.
        newCommonDialog();
        mCommonDialog.setContent(StringUtils.format(R.string.voice_room_invite_inseat_msg,
                Users.getName(user)));//邀请这个人上麦需要的邀请提示
        mCommonDialog.setOnDialogConfirmListener(() -> {
            IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
            if (liveRoom != null) {
                if (liveRoom.isSeatFull()) {
                    showToast(R.string.voice_room_invite_seat_full);
                } else {
                    // Takes the first free seat reported by the room. A non-positive result is
                    // treated the same as a full room.
                    int seatId = liveRoom.getFreeSeat();
                    if (seatId > 0) {
                        VoiceLiveManager.getInstance().onTakeSeat(seatId);
                    } else {
                        showToast(R.string.voice_room_invite_seat_full);
                    }
                }
            }
        });
        mCommonDialog.show();
    }

    /**
     * 只是提示小卡，提示该用户是禁麦还是禁言状态
     *
     * @param type 1 禁麦 2 禁言
     */
    private void showSilentTipDialog(int type) {
        // Type 1 uses the seat-silence text; every other value uses the chat-silence text.
        newCommonDialog();
        if (type == 1) {
            mCommonDialog.setContent(R.string.voice_room_seat_silent_tip);
        } else {
            mCommonDialog.setContent(R.string.voice_room_chat_silent_tip);
        }
        // With the cancel button removed, confirm is the only way to close this notice.
        mCommonDialog.setCancelBtn(null);
        mCommonDialog.setOnDialogConfirmListener(null);
        mCommonDialog.show();
    }

    /**
     * 显示禁言对话框
     */
    private void showSilentUserDialog(int uid, boolean flag) {
        // The flag is the target's current silence state: true asks to lift it, false asks to
        // apply it. Both confirm with the same setUserSilent call, and the outcome comes back as
        // event 2138.
        newCommonDialog();
        if (flag) {
            mCommonDialog.setContent(R.string.voice_room_cancel_silent_sure_tip);
        } else {
            mCommonDialog.setContent(R.string.voice_room_confirm_silent_sure_tip);
        }
        mCommonDialog.setOnDialogConfirmListener(() -> {
            VoiceLiveManager.getInstance().setUserSilent(uid);
        });
        mCommonDialog.show();
    }

    /**
     * 显示踢下麦对话框
     */
    private void showKickSeatDialog(int uid) {
        // Confirming asks the manager to remove the user from their seat; nothing is shown here on
        // success.
        newCommonDialog();
        mCommonDialog.setContent(R.string.voice_room_kick_seat_sure_tip);
        mCommonDialog.setOnDialogConfirmListener(() -> VoiceLiveManager.getInstance().kickOutSeat(uid));//踢人方法
        mCommonDialog.show();
    }

    /**
     * 显示踢人消息对话框
     */
    private void showKickSeatMessageDialog(UserObject user) {
        // Notice for being removed from a seat (event 2119), naming the user resolved from the
        // cache; confirm only closes it.
        newCommonDialog();
        mCommonDialog.setContent(StringUtils.format(R.string.voice_room_kick_seat_msg,
                Users.getName(user)));
        mCommonDialog.setOnDialogConfirmListener(null);
        // Made non-cancelable and without a cancel button, so the user must press confirm to
        // acknowledge it.
        mCommonDialog.setCancelable(false);
        mCommonDialog.setCancelBtn(null);
        mCommonDialog.show();
    }

    /**
     * 踢人对话框
     */
    private void showKickRoomDialog(int uid) {
        newCommonDialog();
        mCommonDialog.setContent(R.string.voice_room_kick_room_sure_tip);
        mCommonDialog.setOnDialogConfirmListener(() -> VoiceLiveManager.getInstance().kickOutRoom(uid));
        mCommonDialog.show();
    }

    /**
     * 踢用户消息提示
     */
    private void showKickRoomMessageDialog(UserObject user) {
        // Notice for being removed from the room (event 2120). Because the room is already lost,
        // closing it always exits.
        newCommonDialog();
        mCommonDialog.setContent(StringUtils.format(R.string.voice_room_kick_room_msg,
                Users.getName(user)));
        mCommonDialog.setCancelable(false);
        mCommonDialog.setCancelBtn(null);
        // The exit is attached to dismissal rather than to confirm, so every way the dialog closes
        // leads to exitLiveRoom and finishing the screen.
        mCommonDialog.setOnDismissListener(dialog -> {//对话框消失的监听
            VoiceLiveManager.getInstance().exitLiveRoom();//退出房间
            smoothFinish();
        });
        mCommonDialog.show();
    }

    /**
     * 连接到房间
     */
    private void showConnectRoomDialog() {
        // Shown when event 2109 reports a failed connect. Confirm retries the whole enter decision
        // through enterVoiceRoom, and cancel exits the room and finishes.
        newCommonDialog();
        mCommonDialog.setContent(R.string.voice_room_connect_failed_msg);
        mCommonDialog.setCancelable(false);
        mCommonDialog.setConfirmBtn(R.string.voice_room_connect_dialog_btn);
        mCommonDialog.setCancelBtn(R.string.voice_room_exit_dialog_btn);
        mCommonDialog.setOnDialogConfirmListener(() -> enterVoiceRoom());
        mCommonDialog.setOnDialogCancelListener(() -> {
            VoiceLiveManager.getInstance().exitLiveRoom();
            smoothFinish();
        });
        mCommonDialog.show();
    }

    /**
     * Same text and actions as showConnectRoomDialog, reached from event 2110.
     */
    private void showReconnectRoomDialog() {
        newCommonDialog();
        mCommonDialog.setContent(R.string.voice_room_connect_failed_msg);
        mCommonDialog.setCancelable(false);
        mCommonDialog.setConfirmBtn(R.string.voice_room_connect_dialog_btn);
        mCommonDialog.setCancelBtn(R.string.voice_room_exit_dialog_btn);
        mCommonDialog.setOnDialogConfirmListener(() -> enterVoiceRoom());
        mCommonDialog.setOnDialogCancelListener(() -> {
            VoiceLiveManager.getInstance().exitLiveRoom();
            smoothFinish();
        });
        mCommonDialog.show();
    }

    /**
     * 进入房间
     */
    private void showEnterRoomDialog(String message) {
        // Shown when entering fails (event 2105 false) with the server message or a default text.
        newCommonDialog();
        mCommonDialog.setContent(message);
        mCommonDialog.setCancelable(false);
        mCommonDialog.setCancelBtn("");
        // Confirm finishes the screen without calling exitLiveRoom, unlike the connect-failure
        // dialogs.
        mCommonDialog.setOnDialogConfirmListener(() -> {//点击确定
            smoothFinish();
        });
        mCommonDialog.show();
    }

    /**
     * 进入频道
     */
    private void showEnterChannelDialog(int code) {
        // Used for event 2106; the numeric code is appended straight after the failure text, so
        // code 7 shows the message followed by 7.
        newCommonDialog();
        mCommonDialog.setContent(getString(R.string.voice_room_connect_failed_msg) + code);
        mCommonDialog.setCancelable(false);
        mCommonDialog.setConfirmBtn(R.string.voice_room_connect_dialog_btn);
        mCommonDialog.setCancelBtn(R.string.voice_room_exit_dialog_btn);
        mCommonDialog.setOnDialogConfirmListener(() -> enterVoiceRoom());//重新进入房间
        mCommonDialog.setOnDialogCancelListener(() -> {
            VoiceLiveManager.getInstance().exitLiveRoom();
            smoothFinish();
        });
        mCommonDialog.show();
    }

    /**
     * 切换房间失败
     */
    private void showSwitchRoomDialog() {
        // Used for event 2142, after a failed switchLiveRoom; confirm retries through
        // enterVoiceRoom, which switches again because the manager still holds another rid.
        newCommonDialog();
        mCommonDialog.setContent(R.string.voice_room_connect_failed_msg);
        mCommonDialog.setCancelable(false);
        mCommonDialog.setConfirmBtn(R.string.voice_room_connect_dialog_btn);
        mCommonDialog.setCancelBtn(R.string.voice_room_exit_dialog_btn);
        mCommonDialog.setOnDialogConfirmListener(() -> enterVoiceRoom());
        mCommonDialog.setOnDialogCancelListener(() -> {
            //都关闭
            VoiceLiveManager.getInstance().exitLiveRoom();
            smoothFinish();
        });
        mCommonDialog.show();
    }

    /**
     * 显示菜单窗口
     */
    private void showMenuWindow() {
        // updateList runs on every show so the menu reflects the current room and role state.
        if (mMenuWindow == null) {
            mMenuWindow = new VoiceRoomMenuWindow(this, this);
        }
        mMenuWindow.updateList();//更新菜单列表
        mMenuWindow.show();
    }

    private void dismissMenuWindow() {
        if (mMenuWindow != null) {
            mMenuWindow.dismiss();
            mMenuWindow = null;
        }
    }

    //打开房间信息窗口
    private void showRoomWindow() {
        // The listener is replaced on each show; the join button's fee flow mirrors the seat-limit
        // flow but uses the join texts.
        if (mInfoWindow == null) {
            mInfoWindow = new VoiceRoomInfoWindow(this);
        }
        //房间信息窗口的监听器
        mInfoWindow.setListener(new VoiceRoomInfoWindow.WindowListener() {
            @Override
            public void onAvatarButtonClick(View view) {
                // The full-size viewer opens only when the room has an icon, starting its
                // animation from the tapped avatar's on-screen bounds.
                VoiceRoomInfo info = VoiceLiveManager.getInstance().getRoomInfo();
                if (info != null && !StringUtils.isEmpty(info.getIcon())) {
                    Rect startBounds = ViewTools.getViewRect(view);
                    Navigation.startMediaDisplayActivity(VoiceLiveRoomActivity.this,
                            "_256x256", startBounds, info.getIcon());//查看房间头像大图
                }
            }

            @Override
            public void onSettingButtonClick() {
                Navigation.startVoiceRoomSettingActivity(VoiceLiveRoomActivity.this, mRoomId);
            }

            @Override
            public void onFollowButtonClick() {
                // Follow result arrives as event 2131, which dismisses this window and updates the
                // follow button on success.
                showLoadingDialog(R.string.dispose_now);
                VoiceLiveManager.getInstance().followLiveRoom();
            }

            @Override
            public void onJoinButtonClick() {
                VoiceRoomInfo info = VoiceLiveManager.getInstance().getRoomInfo();
                if (info != null) {
                    // The same button toggles by membership: non-members go to the fee and join
                    // dialog, members to the quit dialog. The window is closed first in both
                    // cases.
                    if (!info.isJoin()) {
                        mInfoWindow.dismiss();
                        // A failed fee request shows nothing. A fee of 0 or less gives the free
                        // join text; otherwise the pay text with the fee.
                        VoiceRoomApi.getRoomFee((succ, rs) -> {
                            if (succ) {
                                if (rs <= 0) {
                                    showJoinRoomMemberDialog(R.string.voice_room_join_room_tip, 0);//直接加入房间
                                } else {
                                    showJoinRoomMemberDialog(R.string.voice_room_join_room_pay_tip, rs);//加入房间需要付出rs的费用
                                }
                            }
                        });
                    } else {
                        mInfoWindow.dismiss();
                        showQuitRoomMemberDialog();//退出房间
                    }
                }
            }
        });
        // updateInfo refreshes the window's content before it is shown.
        mInfoWindow.updateInfo();//更新信息
        mInfoWindow.show();//显示
    }

    //关闭房间信息窗口
    private void dismissRoomWindow() {
        if (mInfoWindow != null) {
            mInfoWindow.dismiss();
            mInfoWindow = null;
        }
    }

    /**
     * 显示一个用户的个人信息
     */
    private void showUserWindow(int uid) {
        // The window instance is reused, but its listener is replaced on each call so every
        // callback captures this uid.
        if (mUserWindow == null) {
            mUserWindow = new VoiceRoomUserWindow(this);
        }
        mUserWindow.setListener(new VoiceRoomUserWindow.WindowListener() {
            @Override
            public void onAristocracyViewClick() {
                Navigation.startVipActivity(VoiceLiveRoomActivity.this);//跳转到贵族界面
            }

            @Override
            public void onAvatarViewClick() {
                mUserWindow.dismiss();
                Navigation.startHomePageActivity(VoiceLiveRoomActivity.this,
                        RequestCode.HOME_PAGE, uid);//导航到这个人的主页
            }

            @Override
            public void onActionGiftViewClick() {
                // showGiftWindow must come first because it creates mGiftWindow when it is null;
                // setSendTarget then preselects this user as the recipient.
                showGiftWindow();//打开礼物窗口
                mGiftWindow.setSendTarget(uid);//送礼的目标用户
                mUserWindow.dismiss();
            }

            @Override
            public void onActionFriendsViewClick() {
                showLoadingDialog(R.string.sending_now);
                // The friend request result arrives as event 2134, which dismisses the loading
                // dialog shown just before.
                VoiceLiveManager.getInstance().makeFriends(uid);//用户添加为好友
                mUserWindow.dismiss();
            }

            @Override
            public void onActionChatViewClick() {
                Navigation.startChatRoomActivity(VoiceLiveRoomActivity.this, String.valueOf(uid), 1);
                mUserWindow.dismiss();
            }

            @Override
            public void onActionMuteViewClick() {
                // Muting affects only the room object; the seat adapter is notified directly so
                // the mute state redraws without waiting for an event.
                IVoiceLiveRoom room = VoiceLiveManager.getInstance().getLiveRoom();
                if (room != null) {
                    room.setMuteAudio(uid);
                    mSeatAdapter.notifyDataSetChanged();
                }
                mUserWindow.dismiss();
            }

            @Override
            public void onOperationTakeSeat() {
                // The checks here only decide whether to offer the invite dialog, which repeats
                // them when the user confirms.
                IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
                if (liveRoom != null) {
                    if (liveRoom.getUserSeat(uid) > 0) {
                        showToast(R.string.voice_room_invite_inseat_tip);//此人已经在麦位上了
                    } else if (liveRoom.isUserSilent(uid)) {
                        showToast(R.string.voice_room_invite_silent_tip);//这个人禁麦啊
                    } else {
                        showInviteSeatDialog(uid);//邀请此人上麦
                    }
                }
            }

            @Override
            public void onOperationLeftSeat() {
                // A user with no seat (seat 0 or less) cannot be removed from one, so only the
                // toast is shown.
                IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
                if (liveRoom != null) {
                    if (liveRoom.getUserSeat(uid) <= 0) {
                        showToast(R.string.voice_room_kick_not_seat_tip);
                    } else {
                        showKickSeatDialog(uid);//踢人
                    }
                }
            }

            @Override
            public void onOperationMuteAudio() {
                IVoiceLiveRoom room = VoiceLiveManager.getInstance().getLiveRoom();
                if (room != null) {
                    // Passes the user's current silence state so the dialog asks the matching
                    // question.
                    showSilentUserDialog(uid, room.isUserSilent(uid));
                }
            }

            @Override
            public void onOperationKickOut() {
                // The user window is closed right after opening the kick dialog, which then owns
                // the confirmation.
                showKickRoomDialog(uid);
                mUserWindow.dismiss();
            }
        });
        // Loads this uid's data into the window before showing it.
        mUserWindow.updateInfo(uid);//显示当前用户的信息
        mUserWindow.show();
    }

    private void dismissUserWindow() {
        if (mUserWindow != null) {
            mUserWindow.dismiss();
            mUserWindow = null;
        }
    }

    private void showGiftWindow() {
        // The window is reused, but its listener and contents are refreshed on every show.
        if (mGiftWindow == null) {
            mGiftWindow = new VoiceRoomGiftWindow(this);
        }
        mGiftWindow.setListener(new VoiceRoomGiftWindow.WindowListener() {
            @Override
            public void onSendButtonClick(int sendTarget, int sendGift, int sendCount) {
                // The window closes before validation, so a rejected send needs the window to be
                // reopened.
                mGiftWindow.dismiss();
                // A target of 0 means no recipient was chosen in the window.
                if (sendTarget == 0) {
                    //未指定的用户，选择不了用户
                    showToast(R.string.voice_room_select_target_tip);
                    return;
                }

                if (AppData.getUid() == sendTarget) {
                    //自己不能给自己送礼物
                    showToast(R.string.voice_room_send_self_tip);
                    return;
                }

                // A gift id not found in the local item table does nothing.
                Item gift = ItemDBManager.getInstance().getItem(sendGift);
                if (gift != null) {
                    // The gift's price is stored as JSON: its "type" field picks the currency, and
                    // getTotalPrice scales the cost by the count. For example, a count of 3 of a
                    // type 2 gift checks for three times its diamond price.
                    JSONObject price = JsonUtils.parseJsonObj(gift.getPrice());//礼物的价格信息
                    int totalCost = HulaTools.getTotalPrice(price, sendCount);//统计他所需要的钻石金币数量
                    int currency = price.optInt("type");//用于获取到当前礼物所需要的类型
                    // Type 1 checks gold and type 2 diamonds; any other type sends nothing. When
                    // funds are short, the currency value is passed on as the prompt type.
                    switch (currency) {
                        case 1:
                            //检测是否有这么多的金币来购买这个东西
                            if (AppData.isEnoughGold(totalCost)) {
                                showLoadingDialog(R.string.sending_gift);
                                VoiceLiveManager.getInstance().sendGift(sendTarget, gift.getIid(), sendCount);
                            } else {
                                //金币不足啊
                                showPromptDialog(currency);
                            }
                            break;
                        case 2:
                            //同样的道理，需要检测钻石
                            if (AppData.isEnoughDiamond(totalCost)) {
                                showLoadingDialog(R.string.sending_gift);
                                VoiceLiveManager.getInstance().sendGift(sendTarget, gift.getIid(), sendCount);
                            } else {
                                showPromptDialog(currency);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onRechargeButtonClick() {
                //显示充值界面
                Navigation.startStoreActivity(VoiceLiveRoomActivity.this);
            }
        });
        // updateInfo refreshes the window's content before showing; event 2133 reports only failed
        // sends.
        mGiftWindow.updateInfo();
        mGiftWindow.show();
    }

    private void dismissGiftWindow() {
        if (mGiftWindow != null) {
            mGiftWindow.dismiss();
            mGiftWindow = null;
        }
    }

    private void showPromptDialog(int type) {
        // The prompt is reused; setContentTip picks its text from the type passed in (1 or 2 by
        // the callers here).
        if (mPromptDialog == null) {
            mPromptDialog = new AssetsPromptDialog(this);
        }
        mPromptDialog.setContentTip(type);
        // Choice 0 opens the task list; any other choice opens the store.
        mPromptDialog.setListener(position -> {
            if (position == 0) {
                Navigation.startTaskListActivity(this);//获取任务
            } else {
                Navigation.startStoreActivity(this);//直接充值
            }
        });
        mPromptDialog.show();
    }

    private void dismissPromptDialog() {
        if (mPromptDialog != null) {
            mPromptDialog.dismiss();
            mPromptDialog = null;
        }
    }

    /**
     * 顯示游客列表
     */
    private void showGuestWindow() {
        // Tapping a guest in the full list opens the same user window as the bar of guests above.
        if (mGuestWindow == null) {
            mGuestWindow = new VoiceRoomGuestWindow(this);
        }
        mGuestWindow.setListener(uid -> showUserWindow(uid));//显示这个用户的用户信息
        mGuestWindow.updateInfo();
        mGuestWindow.show();
    }

    //关闭游客窗口
    private void dismissGuestWindow() {
        if (mGuestWindow != null) {
            mGuestWindow.dismiss();
            mGuestWindow = null;
        }
    }

    /**
     * 显示音乐播放
     */
    private void showMusicWindow() {
        if (mMusicWindow == null) {
            mMusicWindow = new VoiceRoomMusicWindow(this);
        }
        // The window's info, play state and volume are refreshed before it is shown, so a reused
        // window does not show stale track data.
        mMusicWindow.updateMusicInfo();//音乐信息显示
        mMusicWindow.updateMusicState();//音乐显示状态
        mMusicWindow.updateMusicVolume();//音量显示状态
        // Each button acts on the live room and then redraws the window itself. A null room makes
        // every button do nothing.
        mMusicWindow.setListener(new VoiceRoomMusicWindow.WindowListener() {
            @Override
            public void onStopButtonClick() {
                IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
                if (liveRoom != null) {
                    liveRoom.stopPlayMusic();
                    mMusicWindow.updateMusicState();
                }
            }

            @Override
            public void onMenuButtonClick() {
                // Opened for result; onActivityResult starts playback when the list returns
                // RESULT_OK.
                Navigation.startVoiceRoomMusicListActivity(VoiceLiveRoomActivity.this, RequestCode.VOICE_ROOM_MUSIC_LIST);
            }

            @Override
            public void onLeftButtonClick() {
                IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
                if (liveRoom != null) {
                    liveRoom.playPrevMusic();
                    mMusicWindow.updateMusicInfo();
                    mMusicWindow.updateMusicState();
                }
            }

            @Override
            public void onCenterButtonClick() {
                IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
                if (liveRoom != null) {
                    liveRoom.togglePlayMusic();
                    mMusicWindow.updateMusicInfo();
                    mMusicWindow.updateMusicState();
                }
            }

            @Override
            public void onRightButtonClick() {
                IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
                if (liveRoom != null) {
                    liveRoom.playNextMusic();
                    mMusicWindow.updateMusicInfo();
                    mMusicWindow.updateMusicState();
                }
            }

            @Override
            public void onSeekBarChanged(int progress) {
                IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
                if (liveRoom != null) {
                    // Moving the slider changes only the room volume; the window is not redrawn
                    // here.
                    liveRoom.setMusicVolume(progress);
                }
            }
        });
        mMusicWindow.show();
    }

    private void dismissMusicWindow() {
        if (mMusicWindow != null) {
            mMusicWindow.dismiss();
            mMusicWindow = null;
        }
    }

    private void showShareWindow() {
        if (mShareWindow == null) {
            mShareWindow = new VoiceRoomShareWindow(this);
        }
        // Every share target gets a new mShareId, so only the most recent share can produce the
        // success toast in onShareEvent.
        mShareWindow.setListener(type -> {
            VoiceRoomInfo info = VoiceLiveManager.getInstance().getRoomInfo();
            if (info != null) {
                // Nothing is shared when the manager has no room info.
                mShareId = MoId.get();
                MediaInfo mediaInfo = new MediaInfo();
                mediaInfo.setType(1);
                mediaInfo.setUrl(info.getIcon());

                ShareInfo shareInfo = new ShareInfo();
                shareInfo.setId(mShareId);
                shareInfo.setType(2);
                shareInfo.setSubclass(2);
                shareInfo.setMediaInfo(mediaInfo);//设置图片

                // Type 1 shares to a chat with an IM extension carrying the room's rid. Types 2
                // and 3 post a dynamic with the rid as its extra id; type 3 adds the room subject
                // for the current language. Other types do nothing.
                switch (type) {
                    case 1://分享到聊天，携带了分享的消息
                        // The title shows getRoomId while the extension carries getRid, so the two
                        // room values must both stay set.
                        shareInfo.setTitle(StringUtils.format(R.string.voice_room_share_title, info.getRoomId()));
                        IMExtendS imExt = new IMExtendS();
                        imExt.setRoomId(info.getRid());
                        imExt.setDesc(getString(R.string.voice_room_share_content));
                        shareInfo.setIMExtend(imExt);
                        // This class does not handle the chat-share picker's result.
                        Navigation.startSelectChatActivity(this, shareInfo, RequestCode.SELECT_CHAT);
                        break;
                    case 2:
                        shareInfo.setContent(StringUtils.format(
                                R.string.voice_room_share_dynamic, info.getRoomId()));
                        DyExtend dyExt = new DyExtend();
                        dyExt.setExtraId(String.valueOf(info.getRid()));
                        shareInfo.setDyExtend(dyExt);
                        Navigation.startDynamicPostActivity(this, shareInfo);
                        break;
                    case 3://作为一个话题分享发布
                        shareInfo.setContent(StringUtils.format(R.string.voice_room_share_dynamic, info.getRoomId()));
                        DyExtend ext = new DyExtend();
                        ext.setExtraId(String.valueOf(info.getRid()));
                        shareInfo.setDyExtend(ext);
                        Navigation.startTopicPostActivity(this,
                                Config.getLiveRoomSubject(Language.getLanguage()), shareInfo);
                        break;
                    default:
                        break;
                }
            }
        });
        mShareWindow.show();
    }

    private void dismissShareWindow() {
        if (mShareWindow != null) {
            mShareWindow.dismiss();
            mShareWindow = null;
        }
    }

    /**
     * 显示消息复制窗口
     */
    private void showCopyDialog(String message) {
        // The menu has one entry, so the listener ignores the position and always copies.
        if (mCopyDialog == null) {
            int[] items = {R.string.mm_item_copy};
            mCopyDialog = new CenterMenuDialog(this, items);
        }
        mCopyDialog.setListener((position, stringId) -> {
            ClipboardManager mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (mClipboard != null) {
                // Copies the message as plain text labelled with the app name string; a null
                // clipboard service skips the copy and the toast.
                ClipData clip = ClipData.newPlainText(getString(R.string.hula_label), message);
                mClipboard.setPrimaryClip(clip);
                showToast(R.string.copy_ok);
            }
        });
        mCopyDialog.show();
    }

    private void dismissCopyDialog() {
        if (mCopyDialog != null) {
            mCopyDialog.dismiss();
            mCopyDialog = null;
        }
    }

    /**
     * 接收到语音房间的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceEvent(VoiceEvent event) {
        // Each case redraws only the parts its event affects; ids without a case are ignored.
        // Results of actions this screen started usually dismiss the loading dialog before showing
        // their outcome.
        switch (event.getId()) {
            // The success branch redraws the room but leaves any loading dialog open. The failure
            // branch dismisses it and offers only to close, using the server's message when it is
            // not empty.
            case 2105://进入房间的结果
                if (event.getBoolean("result")) {
                    initBackground();
                    initVoiceRoomInfo();
                    updateFollowState();
                    updateRoomHints();
                    updateGuestAdapter();
                    updateMessageAdapter();
                    scrollMessageBottom();
                } else {
                    dismissLoadingDialog();
                    String msg = event.getString("msg");
                    showEnterRoomDialog(StringUtils.isEmpty(msg) ? getString(R.string.voice_room_enter_failed) : msg);
                }
                break;
            // Carries a numeric code that showEnterChannelDialog appends to the failure text.
            case 2106:
                int code = event.getInt("code");
                dismissLoadingDialog();
                showEnterChannelDialog(code);
                break;
            // Dismisses loading, refreshes seats and messages, and plays the ribbon for the
            // current user.
            case 2107:
                dismissLoadingDialog();
                updateSeatAdapter();
                updateMessageAdapter();
                scrollMessageBottom();//滚动到底部消息
                if (mRibbonController != null) {
                    mRibbonController.post(AppData.getUid());
                }
                break;
            // Shows a loading dialog with the connect text while the seat grid is refreshed.
            case 2108:
                showLoadingDialog(false, R.string.voice_room_connect_loading);
                updateSeatAdapter();
                break;
            // A true result closes the loading dialog and refreshes seats; false offers the retry
            // dialog.
            case 2109:
                if (event.getBoolean("result")) {
                    dismissLoadingDialog();
                    updateSeatAdapter();
                } else {
                    dismissLoadingDialog();
                    showConnectRoomDialog();
                }
                break;
            // Ids 2111, 2115, 2124 and 2140 refresh the guest count and lists with full updates,
            // unlike 2114 below.
            case 2110:
                dismissLoadingDialog();
                showReconnectRoomDialog();
                break;
            case 2111:
                updateGuestNumber();//更新游客数量
                updateGuestAdapter();//更新游客列表
                break;
            case 2112:
                updateSeatAdapter();
                break;
            // The adapter's volume data is updated before the notify so the grid redraws with the
            // new levels.
            case 2113:
                mSeatAdapter.updateVolume();
                updateSeatAdapter();
                break;
            // Uses the incremental refreshGuestAdapter and plays the ribbon for the user id
            // carried by the event.
            case 2114:
                updateSeatAdapter();
                updateGuestNumber();
                refreshGuestAdapter();
                if (mRibbonController != null) {
                    mRibbonController.post(event.getInt("userId"));
                }
                break;
            case 2115:
                updateGuestNumber();//更新游客数量
                updateGuestAdapter();
                updateSeatAdapter();
                break;
            // New chat message; refreshMessageAdapter decides whether to follow it or show the
            // tip.
            case 2116://获取到消息
                refreshMessageAdapter();
                break;
            // The event object is cast to VoiceLiveMessage and handed to the animation emitter.
            case 2117:
                VoiceLiveMessage message = (VoiceLiveMessage) event.getObj();
                if (mAnimController != null) {
                    mAnimController.post(message);
                }
                break;
            // Cases 2118 to 2120 resolve the sender through the user cache and open their dialog
            // in its callback, so the dialog shows the sender's name.
            case 2118:
                dismissLoadingDialog();
                int uid = event.getInt("from");
                Cache.getUserRepository().check(model -> {
                    showInviteSeatMessageDialog(model);
                }, uid);
                break;
            case 2119:
                dismissLoadingDialog();
                uid = event.getInt("from");
                Cache.getUserRepository().check(model -> {
                    showKickSeatMessageDialog(model);
                }, uid);
                break;
            case 2120:
                dismissLoadingDialog();
                uid = event.getInt("from");
                Cache.getUserRepository().check(model -> {
                    showKickRoomMessageDialog(model);
                }, uid);
                break;
            case 2121:
                //退出房间的结果
                dismissLoadingDialog();
                if (event.getBoolean("result")) {
                    showToast(R.string.voice_room_quit_success);
                    updateFollowState();
                } else {
                    String msg = event.getString("msg");
                    showToast(StringUtils.isEmpty(msg) ? getString(R.string.voice_room_quit_failed) : msg);
                }
                break;
            // Cases 2122, 2123, 2143 and 2144 follow one pattern: dismiss loading, refresh on
            // success, otherwise toast the server message or a default text.
            case 2122://上麦的结果
                dismissLoadingDialog();
                if (event.getBoolean("result")) {
                    updateSeatAdapter();
                } else {
                    String msg = event.getString("msg");
                    showToast(StringUtils.isEmpty(msg) ? getString(R.string.voice_room_take_seat_failed) : msg);
                }
                break;
            case 2123:
                dismissLoadingDialog();
                if (event.getBoolean("result")) {
                    updateSeatAdapter();
                } else {
                    String msg = event.getString("msg");
                    showToast(StringUtils.isEmpty(msg) ? getString(R.string.voice_room_leave_seat_failed) : msg);
                }
                break;
            case 2124:
                updateGuestNumber();//更新游客人数
                break;
            case 2125:
                updateAudioState();//更新静音状态
                updateSeatAdapter();//更新状态
                break;
            // Shows the role toast and rechecks the follow button, whose rule depends on
            // membership.
            case 2126:
                showNewRoleTip(event.getInt("role"));
                updateFollowState();
                break;
            case 2127:
                initVoiceRoomInfo();
                break;
            case 2128:
                initBackground();
                break;
            case 2129:
                showToast(R.string.voice_room_music_play_failed);
                break;
            // Redraws the music window only if it exists and is showing.
            case 2130:
                if (mMusicWindow != null && mMusicWindow.isShowing()) {
                    mMusicWindow.updateMusicInfo();
                    mMusicWindow.updateMusicState();
                }
                break;
            // On success the info window is closed and the follow button rechecked; on failure the
            // server message is shown as is.
            case 2131:
                //关注的结果
                dismissLoadingDialog();
                if (event.getBoolean("result")) {
                    dismissRoomWindow();
                    updateFollowState();
                } else {
                    showToast(event.getString("msg"));
                }
                break;
            // A successful join shows a toast and rechecks the follow button, which hides for
            // members.
            case 2132:
                dismissLoadingDialog();
                if (event.getBoolean("result")) {
                    //加入房间成功
                    showToast(R.string.voice_room_join_success);
                    updateFollowState();
                } else {
                    String msg = event.getString("msg");
                    showToast(StringUtils.isEmpty(msg) ? getString(R.string.voice_room_join_failed) : msg);
                }
                break;
            // Gift sends report only failure; success shows nothing here beyond closing the
            // loading dialog.
            case 2133:
                dismissLoadingDialog();
                if (event.getBoolean("result") == false) {
                    String msg = event.getString("msg");
                    showToast(StringUtils.isEmpty(msg) ? getString(R.string.voice_room_send_gift_failed) : msg);
                }
                break;
            case 2134:
                //加好友的结果
                dismissLoadingDialog();
                if (event.getBoolean("result")) {
                    showToast(R.string.voice_room_add_friend_tip);
                } else {
                    String msg = event.getString("msg");
                    showToast(StringUtils.isEmpty(msg) ? getString(R.string.add_failed) : msg);
                }
                break;
            // Starts the bubble emitter's automatic playback.
            case 2135:
                //播放气泡动画
                if (mBubbleEmitter != null) {
                    mBubbleEmitter.auto();
                }
                break;
            // Cases 2136 and 2141 build a barrage item: type 1 carries only vip and uid, while
            // type 2 also carries the gift target, rid, gift id and count.
            case 2136:
                if (mBarrageEmitter != null) {
                    BarrageItem barrage = new BarrageItem();
                    barrage.setVip(event.getInt("vip"));
                    barrage.setUid(event.getInt("uid"));
                    barrage.setType(1);
                    mBarrageEmitter.post(barrage);
                }
                break;
            case 2137:
                //获取到当前最新的房间贡献数值
                updateRoomHints();
                break;
            // Refreshes the charm value through updateRoomHints.
            case 2138:
                //禁言或者取消禁言的结果
                if (event.getBoolean("result")) {
                    updateSeatAdapter();
                    updateGuestAdapter();
                } else {
                    String msg = event.getString("msg");
                    showToast(StringUtils.isEmpty(msg) ? getString(R.string.voice_room_silent_failed_tip) : msg);
                }
                break;
            // Silence changed: an open editor is closed first so a newly silenced user cannot keep
            // typing.
            case 2139://更新禁言提示
                if (mChatEditPanel.getVisibility() == View.VISIBLE) {
                    mChatEditPanel.hide();
                }
                updateSeatAdapter();
                updateGuestAdapter();

                uid = event.getInt("from");
                Cache.getUserRepository().check(model -> {
                    // A state above 0 shows the silenced text; 0 or less shows the lifted text,
                    // both with the name of the user from "from".
                    if (event.getInt("state") > 0) {
                        showToast(StringUtils.format(R.string.voice_room_confirm_silent_tip, Users.getName(model)));
                    } else {
                        showToast(StringUtils.format(R.string.voice_room_cancel_silent_tip, Users.getName(model)));
                    }
                }, uid);
                break;
            case 2140:
                updateSeatAdapter();
                updateGuestAdapter();
                break;
            case 2141:
                if (mBarrageEmitter != null) {//礼物弹幕
                    BarrageItem barrage = new BarrageItem();
                    barrage.setUid(event.getInt("uid"));
                    barrage.setTarget(event.getInt("target"));
                    barrage.setRid(event.getInt("rid"));
                    barrage.setGift(event.getInt("iid"));
                    barrage.setCount(event.getInt("count"));//礼物的数量
                    barrage.setType(2);
                    mBarrageEmitter.post(barrage);
                }
                break;
            // A failed switch offers retry or exit through showSwitchRoomDialog.
            case 2142:
                dismissLoadingDialog();
                showSwitchRoomDialog();
                break;
            case 2143:
                dismissLoadingDialog();
                if (event.getBoolean("result")) {
                    updateSeatAdapter();
                } else {
                    String msg = event.getString("msg");
                    showToast(StringUtils.isEmpty(msg) ? getString(R.string.operation_failed) : msg);
                }
                break;
            case 2144:
                dismissLoadingDialog();
                if (event.getBoolean("result")) {
                    updateSeatAdapter();
                    updateGuestAdapter();
                } else {
                    String msg = event.getString("msg");
                    showToast(StringUtils.isEmpty(msg) ? getString(R.string.operation_failed) : msg);
                }
                break;
        }
    }

    /**
     * 分享回调的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareEvent(ShareEvent event) {
        // Only id 1701 is handled. Code 1 and a moId equal to mShareId are both needed for the
        // success toast.
        switch (event.getId()) {
            case 1701://分享完成的一个事件回调
                String moId = event.getString("moId");
                int code = event.getInt("code");
                if (StringUtils.equals(moId, mShareId) && code == 1) {
                    showToast(R.string.share_success);
                }
                break;
        }
    }

    /**
     * 缓存更新的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        // On id 501, which follows a cache update, every user-facing list and any open guest or
        // gift window is redrawn so names and avatars update.
        switch (event.getId()) {
            case 501:
                updateSeatAdapter();
                updateGuestAdapter();
                updateMessageAdapter();
                refreshGuestWindow();
                refreshGiftWindow();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches on the clicked view's id; an id with no branch does nothing.
        if (id == R.id.voice_room_info_view) {
            showRoomWindow();//显示聊天室消息
        } else if (id == R.id.voice_room_exit_view) {
            mRoomExitView.setVisibility(View.VISIBLE);
        } else if (id == R.id.voice_room_menu_view) {
            showMenuWindow();
        } else if (id == R.id.voice_room_ranking_btn) {
            Navigation.startVoiceRoomRankingActivity(this);
        } else if (id == R.id.voice_room_guest_btn) {
            showGuestWindow();
        } else if (id == R.id.voice_room_message_nav_btn) {
            //聊天框按钮
            IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
            // The chat button does nothing when there is no live room, and shows the chat-silence
            // tip if the user is silenced.
            if (liveRoom != null) {
                if (liveRoom.isUserSilent(AppData.getUid())) {
                    showSilentTipDialog(2);
                } else {
                    if (mHeaderBlockView != null) {
                        mHeaderBlockView.setVisibility(View.GONE);
                    }
                    if (mUserBlockView != null) {
                        mUserBlockView.setVisibility(View.GONE);
                    }
                    if (mSeatBlockView != null) {
                        mSeatBlockView.setVisibility(View.GONE);
                    }
                    if (mBottomBarView != null) {
                        mBottomBarView.setVisibility(View.GONE);
                    }
                    if (mRoomMusicView != null) {
                        mRoomMusicView.setVisibility(View.INVISIBLE);
                    }
                    // The editor is shown in a posted runnable, after the blocks above have been
                    // hidden; onKeyboardHide later restores those blocks.
                    if (mChatEditPanel != null) {
                        mChatEditPanel.post(() -> {
                            if (mChatEditPanel != null) {
                                mChatEditPanel.show();
                            }
                        });
                    }
                }
            }
        } else if (id == R.id.voice_room_picture_nav_btn) {//发送图片
            // The picture button checks, in order: the lock from UserPermission, chat silence,
            // then the rate limit, before opening the gallery.
            IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
            if (liveRoom != null) {
                // With no lock object for action 1, sending images is not gated by vip or level.
                JSONObject action = UserPermission.getLock(1);
                if (action != null) {
                    int vip = action.optInt("vip");
                    int level = action.optInt("level");//获取对应的信息
                    UserObject model = AppData.getUserModel();
                    // The user is blocked only when below both thresholds, so meeting either one
                    // is enough. For example, a lock of vip 2 and level 10 lets a user with vip 0
                    // and level 12 through.
                    if (model.getVip() < vip && model.getLevel() < level) {//检测当前用户是否有这个权限
                        //不解锁提示当前用户不能发送图片
                        showToast(StringUtils.format(R.string.voice_room_permission_send_image, level, vip));
                        return;
                    }
                }

                if (liveRoom.isUserSilent(AppData.getUid())) {//自己是不是被禁言了
                    showSilentTipDialog(2);//状态是禁言，不让说啊
                } else {
                    // Uses the same key 3 as text messages, so images and text count against one
                    // limit.
                    if (mFrequent.isFrequent(3)) {//发送信息的频率问题
                        showToast(R.string.voice_room_chat_frequent_tip);
                    } else {
                        // The gallery result is handled in onActivityResult, and only the first
                        // selected image is sent.
                        Navigation.startMediaGalleryActivity(this, RequestCode.MEDIA_GALLERY, false);//假如正常了启动相册
                    }
                }
            }
        } else if (id == R.id.voice_room_gift_nav_btn) {
            //送礼物
            showGiftWindow();
        } else if (id == R.id.voice_room_packet_nav_btn) {
            //直接进入VIP
            Navigation.startVipActivity(this);
        } else if (id == R.id.voice_room_share_nav_btn) {//分享
            showShareWindow();
        } else if (id == R.id.voice_room_exit_panel_view) {
            //隐藏退出按钮
            mRoomExitView.setVisibility(View.GONE);
        } else if (id == R.id.voice_room_keep_button_view) {
            // Minimising keeps the live room running in the manager. The screen finishes only if
            // GlobalWindow.create returns a window; otherwise it stays open.
            VoiceLiveManager.getInstance().onMinimize();//最小化当前的Live界面
            GlobalWindow window = GlobalWindow.create(this, R.layout.window_voice_room_floating_layout);
            if (window != null) {
                //窗口创立，将窗体添加进去
                App.addFloatingWindow(this, window);
                Intent intent = new Intent();
                // The floating window gets the room id under "rid", unlike the "id" key this
                // activity reads.
                intent.putExtra("rid", mRoomId);//这里是传的一个id信息
                window.bindData(intent);
                silentlyFinish();//最小化，不结束live
            }
        } else if (id == R.id.voice_room_exit_button_view) {
            mRoomExitView.setVisibility(View.GONE);
            // Exiting the room and finishing the screen go together; the keep button above
            // finishes without exiting.
            VoiceLiveManager.getInstance().exitLiveRoom();//退出live界面
            smoothFinish();
        } else if (id == R.id.voice_room_follow_btn) {
            // Same follow flow as the info window's follow button; the result arrives as event
            // 2131.
            showLoadingDialog(R.string.dispose_now);
            VoiceLiveManager.getInstance().followLiveRoom();
        } else if (id == R.id.voice_room_content_view) {
            // A tap on the room's background hides the chat editor.
            mChatEditPanel.hide();
        } else if (id == R.id.voice_room_new_message_view) {
            scrollMessageBottom();
        } else if (id == R.id.voice_room_music_btn) {
            showMusicWindow();//显示音乐详情
        } else if (id == R.id.voice_room_bubble_view) {
            //气泡播报
            if (mChatEditPanel.getVisibility() == View.VISIBLE) {//如果你当前发送评论表情等是显示出来的，那么就先隐藏它
                // A bubble-area tap first closes an open editor; a bubble is posted only when the
                // editor is already closed.
                mChatEditPanel.hide();
            } else {
                mBubbleEmitter.post();
            }
        }
    }

    /**
     * 空白处的点击事件
     */
    @Override
    public void onBlankClick() {
        // Same rule as the bubble view: close an open editor, otherwise post a bubble.
        if (mChatEditPanel != null) {
            if (mChatEditPanel.getVisibility() == View.VISIBLE) {
                mChatEditPanel.hide();
            } else {
                mBubbleEmitter.post();
            }
        }
    }

    /**
     * 点击菜单
     */
    @Override
    public void onMenuItemClick(int itemId) {
        // Menu items are identified by their string resource ids. Sound off and on call
        // disableAudio, and event 2125 later updates the mute mark.
        if (itemId == R.string.voice_room_menu_setting) {
            Navigation.startVoiceRoomSettingActivity(this, mRoomId);
        } else if (itemId == R.string.voice_room_menu_member) {
            VoiceRoomInfo info = VoiceLiveManager.getInstance().getRoomInfo();
            if (info != null) {
                Navigation.startVoiceRoomMemberActivity(this, info.getRid(),
                        info.getDecorId(), info.getOwner());
            }
        } else if (itemId == R.string.voice_room_menu_themes) {
            VoiceRoomInfo info = VoiceLiveManager.getInstance().getRoomInfo();
            if (info != null) {
                Navigation.startVoiceRoomThemesActivity(this, info.getRid(), info.getThemeId());
            }
        } else if (itemId == R.string.voice_room_menu_upgrade) {
            VoiceRoomInfo info = VoiceLiveManager.getInstance().getRoomInfo();
            if (info != null) {
                Navigation.startUpdateVoiceRoomActivity(this, info.getRid(), info.getDecorId());
            }
        } else if (itemId == R.string.voice_room_menu_sound_off) {
            IVoiceLiveRoom room = VoiceLiveManager.getInstance().getLiveRoom();
            if (room != null) {
                room.disableAudio(true);
            }
        } else if (itemId == R.string.voice_room_menu_sound_on) {
            IVoiceLiveRoom room = VoiceLiveManager.getInstance().getLiveRoom();
            if (room != null) {
                room.disableAudio(false);
            }
        }
    }

    /**
     * 发送消息
     */
    @Override
    public void onSendTextMessage(String message) {
        // The rate limit is checked before the room and silence checks, so a rejected message is
        // never sent.
        if (mFrequent.isFrequent(3)) {
            showToast(R.string.voice_room_chat_frequent_tip);
        } else {
            IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
            if (liveRoom != null) {
                // The silence check is repeated at send time, since silence can change while the
                // editor is open.
                if (liveRoom.isUserSilent(AppData.getUid())) {
                    showSilentTipDialog(2);
                } else {
                    liveRoom.sendTextMessage(message);//文字
                }
            }
        }
    }

    @Override
    public void onKeyboardShow() {
        // Keeps the newest message in view as the keyboard changes the list's height.
        scrollMessageBottom();
    }

    @Override
    public void onKeyboardHide() {
        // Restores the blocks hidden when the editor opened; onClick hid the music view as
        // INVISIBLE, and here it becomes VISIBLE again.
        scrollMessageBottom();
        mHeaderBlockView.setVisibility(View.VISIBLE);
        mUserBlockView.setVisibility(View.VISIBLE);
        mSeatBlockView.setVisibility(View.VISIBLE);
        mBottomBarView.setVisibility(View.VISIBLE);
        mRoomMusicView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAction(int action, int position, View view, Object... sender) {
        // Action 1 copies, 2 opens the sender's profile, 3 opens an image, and 4 closes the
        // editor. Actions 1 to 3 first check the position is inside the adapter's range.
        if (action == 1) {//长按消息
            if (position >= 0 && position < mMessageAdapter.getItemCount()) {
                showCopyDialog(mMessageAdapter.getItem(position).getContent());
            }
        } else if (action == 2) {//点击头像
            if (position >= 0 && position < mMessageAdapter.getItemCount()) {
                showUserWindow(mMessageAdapter.getItem(position).getFrom());
            }
        } else if (action == 3) {//点击图片
            if (position >= 0 && position < mMessageAdapter.getItemCount()) {
                // For images, sender[0] is the tapped view, whose on-screen bounds start the
                // viewer's transition.
                View imageView = (View) (sender[0]);
                Rect startBounds = ViewTools.getViewRect(imageView);
                VoiceLiveMessage message = mMessageAdapter.getItem(position);
                // Width and height come from the message's extend JSON, and the image URL is the
                // message content.
                int width = JsonUtils.getInt(message.getExtend(), "width");
                int height = JsonUtils.getInt(message.getExtend(), "height");
                MediaInfo mediaInfo = new MediaInfo();
                mediaInfo.setType(1);
                mediaInfo.setWidth(width);
                mediaInfo.setHeight(height);
                mediaInfo.setUrl(message.getContent());
                Navigation.startMediaDisplayActivity(this, "_256x256", startBounds, mediaInfo);
            }
        } else if (action == 4) {//空白的点击
            if (mChatEditPanel.getVisibility() == View.VISIBLE) {
                mChatEditPanel.hide();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1013, the seat request, is handled here; it retries onTakeSeat with
        // the stored mSeatId.
        if (requestCode == 1013) {
            if (Permissions.granted(grantResults)) {
                //上麦的一个请求权限
                VoiceLiveManager.getInstance().onTakeSeat(mSeatId);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // On OK from the music list, playback starts and an open music window is refreshed.
            case RequestCode.VOICE_ROOM_MUSIC_LIST:
                // A music list result other than RESULT_OK leaves playback unchanged.
                if (resultCode == RESULT_OK) {
                    IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
                    if (liveRoom != null) {
                        liveRoom.startPlayMusic();
                        if (mMusicWindow != null && mMusicWindow.isShowing()) {
                            mMusicWindow.updateMusicInfo();
                            mMusicWindow.updateMusicState();
                        }
                    }
                }
                break;
            case RequestCode.MEDIA_GALLERY:
                // The gallery was opened from the picture button; a cancelled pick or missing data
                // sends nothing.
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<MediaInfo> selectedList =
                            (ArrayList<MediaInfo>) data.getSerializableExtra("selected_list");
                    // A null or empty selection list sends nothing.
                    if (selectedList != null && selectedList.isEmpty() == false) {
                        IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
                        if (liveRoom != null) {
                            liveRoom.sendImageMessage(selectedList.get(0));
                        }
                    }
                }
                break;
        }
    }

    /**
     * 防止返回界面的默认操作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open editor. Otherwise, whenever mRoomExitView exists, back toggles
        // the exit panel and returns true, so the default back action does not run.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mChatEditPanel != null && mChatEditPanel.getVisibility() == View.VISIBLE) {
                mChatEditPanel.hide();
                return true;
            } else if (mRoomExitView != null) {
                if (mRoomExitView.getVisibility() == View.VISIBLE) {
                    mRoomExitView.setVisibility(View.GONE);
                    return true;
                } else {
                    mRoomExitView.setVisibility(View.VISIBLE);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Every window and dialog is dismissed and its reference dropped before the activity goes
        // away.
        dismissShareWindow();
        dismissMenuWindow();
        dismissGiftWindow();
        dismissGuestWindow();
        dismissRoomWindow();
        dismissMusicWindow();
        dismissUserWindow();
        dismissCopyDialog();
        dismissPromptDialog();
        dismissCommonDialog();

        // Nulling the adapters makes the update methods' null checks skip them if they are still
        // reached.
        mMessageAdapter = null;
        mGuestAdapter = null;
        mSeatAdapter = null;

        // Unregistering here matches the register call in onCreate, so no more events reach this
        // destroyed screen.
        EventBus.getDefault().unregister(this);

        System.gc();

        super.onDestroy();
    }
}
