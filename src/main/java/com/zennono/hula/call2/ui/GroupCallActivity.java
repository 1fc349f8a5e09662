/*
 * Runs the group-call screen. On creation it sets up the views only if CallManager holds a call;
 * otherwise it finishes at once. initViewState chooses one of three panel layouts from the call's
 * numeric state. onCallEvent then takes EventBus events on the main thread and updates the timer,
 * video grid, member strip or speaking volume, or tears the screen down. Clicks read and write the
 * shared ICall and the RtcManager audio/video switches, then redraw the matching button. Members
 * are added through a picker activity, and a server member-count check runs before startAddMember.
 */
package com.zennono.hula.call2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.call.R;
import com.zennono.hula.call2.core.CallManager;
import com.zennono.hula.call2.core.ICall;
import com.zennono.hula.call2.widgets.CallAlertWindow;
import com.zennono.hula.call2.widgets.RenderVideoLayout;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.cache.UserRepository;
import com.zennono.hula.core.event.CallEvent;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Sounder;
import com.zennono.hula.core.tools.UserPermission;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.PermissionDialog;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.TimeUtils;
import com.zennono.hula.rtc.RtcManager;
import com.zennono.hula.rtc.SignalManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The base class supplies the tip, progress, audio and finish helpers; getTipView and
 * getProgressView give it mTimeView and mPointView to draw into.
 */
public class GroupCallActivity extends CallActivity implements View.OnClickListener {

    /**
     * Null-checked in updateVideos and the volume event because every view field stays null when
     * onCreate finds no call and skips initView.
     */
    private RenderVideoLayout mRenderLayout;  //视频布局
    /**
     * Assigned only in onCreate's call branch. updateMembers and setUserInfo use it without a null
     * check, so they must not run before that branch.
     */
    private UserRepository mRepository;

    private View mInfoView;
    private ImageView mAvatarView;
    private TextView mTargetView;
    private TextView mDescView;
    private TextView mPointView;

    //顶部按钮
    private View mHeaderView;
    private ImageView mHideView;
    private ImageView mMenuView;

    //底部
    private View mCallView;
    private ImageView mHangupView;
    private ImageView mAnwserView;

    //成员列表
    private View mMemberView;
    private RecyclerView mRecyclerView;
    private GroupMemberAdapter mMemberAdapter;

    //接听布局
    private View mPhoneView;
    private View mOptionsView;
    private ImageView mAudioImageView;
    private TextView mAudioTextView;
    private ImageView mHandsImageView;
    private TextView mHandsTextView;
    private ImageView mVideoImageView;
    private TextView mVideoTextView;
    private ImageView mStopView;
    private ImageView mToggleView;

    //时间布局
    private TextView mTimeView;

    private PermissionDialog mPermissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.hideStatusBar(this);
        // Without a call the layout is never inflated, no view is looked up and the EventBus
        // registration is skipped.
        if (CallManager.getInstance().getCall() != null) {
            mRepository = Cache.getUserRepository();
            setContentView(R.layout.activity_group_call_layout);

            // Order matters: initView must fill the view fields before initViewState and the three
            // button-state methods touch them.
            initView();
            initViewState();
            updateVideos();
            setSpeakerphone();
            setMuteAudio();
            setMuteVideo();

            // Registered last so no event can reach onCallEvent before the views and the initial
            // state are in place. onDestroy unregisters it.
            EventBus.getDefault().register(this);
        } else {
            silentlyFinish();
        }
    }

    private void initView() {
        mRenderLayout = findView(R.id.group_call_render_rv);

        //邀请界面，底部
        mInfoView = findView(R.id.group_call_target_view);
        mAvatarView = findView(R.id.group_call_avatar_iv);
        mTargetView = findView(R.id.group_call_target_tv);
        mDescView = findView(R.id.group_call_desc_tv);
        mPointView = findView(R.id.group_call_point_tv);

        //顶部布局
        mHeaderView = findView(R.id.group_call_top_view);
        mHideView = findView(R.id.group_call_hide_iv);
        mMenuView = findView(R.id.group_call_menu_iv);

        //底部布局
        mCallView = findView(R.id.group_call_calling_view);
        mHangupView = findView(R.id.group_call_hangup_iv);
        mAnwserView = findView(R.id.group_call_answer_iv);

        //成员列表
        mMemberView = findView(R.id.group_call_member_view);
        mRecyclerView = findView(R.id.group_call_member_rv);

        //接听选项布局
        mPhoneView = findView(R.id.group_call_phoning_view);
        mOptionsView = findView(R.id.group_call_option_view);
        mAudioImageView = findView(R.id.group_call_toggle_mute_iv);
        mAudioTextView = findView(R.id.group_call_toggle_mute_tv);
        mHandsImageView = findView(R.id.group_call_hands_free_iv);
        mHandsTextView = findView(R.id.group_call_hands_free_tv);
        mVideoImageView = findView(R.id.group_call_open_camera_iv);
        mVideoTextView = findView(R.id.group_call_open_camera_tv);
        mStopView = findView(R.id.group_call_stop_iv);
        mToggleView = findView(R.id.group_call_toggle_camera_iv);

        //时间布局
        mTimeView = findView(R.id.group_call_time_tv);

        mHideView.setOnClickListener(this);
        mMenuView.setOnClickListener(this);
        mHangupView.setOnClickListener(this);
        mAnwserView.setOnClickListener(this);
        mAudioImageView.setOnClickListener(this);
        mHandsImageView.setOnClickListener(this);
        mVideoImageView.setOnClickListener(this);
        mStopView.setOnClickListener(this);
        mToggleView.setOnClickListener(this);

        // Fixed size lets the list skip re-measuring itself when the avatar data changes.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        // 6 dp is converted to pixels for the current screen density, so the gap between avatars
        // looks the same on any screen.
        SpacingDecoration decoration = new SpacingDecoration(ScreenUtils.dipToPx(this, 6), 0);
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setLayoutManager(layoutManager);

        mMemberAdapter = new GroupMemberAdapter();
        mRecyclerView.setAdapter(mMemberAdapter);
    }

    /**
     * Maps the call's state number to a layout. States 1 and 2 show the video grid and option
     * buttons, start audio, and stop progress and vibration. State 3 shows the target's avatar and
     * name, the member strip and the answer/hang-up buttons, and starts audio, progress and a
     * repeating vibration. States 4 and 5 use the same panels as 1 and 2 but stop audio. Any other
     * state, 6 included, leaves the views unchanged. Event 614 calls this again to switch layouts.
     */
    private void initViewState() {
        ICall call = CallManager.getInstance().getCall();
        if (call != null) {
            switch (call.getState()) {
                case 1:
                case 2: {
                    setPhoningState();
                    startPlayAudio();
                    stopProgress();
                    ApolloUtils.stopVibrate();
                    break;
                }
                case 3: {
                    setUserInfo(call.getTarget());
                    setCallingState();
                    updateMembers();
                    startPlayAudio();
                    startProgress();
                    ApolloUtils.startVibrate(this, 0, 1000L, 1000L);
                    break;
                }

                case 4:
                case 5: {
                    setTalkingState();
                    stopPlayAudio();
                    stopProgress();
                    ApolloUtils.stopVibrate();
                    break;
                }

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(CallEvent event) {
        // Events 612, 628, 613, 626, 615, 608, 610, 601 and 604 all end in delayFinish. Event 609
        // ends the screen only when its "finish" flag is set.
        switch (event.getId()) {
            case 617: {
                ICall call = CallManager.getInstance().getCall();
                if (call != null) {
                    // Event 617 redraws the elapsed time from the call's own counter, so the value
                    // stays right even if some ticks were missed.
                    mTimeView.setText(TimeUtils.format(call.getCallTime()));
                }
                break;
            }

            case 612:
            case 628: {
                // The finish tip is shown and the hang-up sound plays only after stopAnything has
                // run.
                stopAnything();
                showTipText(R.string.call_tip_call_finish, true);
                Sounder.getInstance().playOnce(R.raw.sound_hangup);
                delayFinish();
                break;
            }

            case 613: {
                stopAnything();
                delayFinish();
                break;
            }

            case 616: {
                ICall call = CallManager.getInstance().getCall();
                // State 6 is ignored. In state 3 only the avatar strip is visible, so it is
                // refreshed. In every other state the video grid is refreshed.
                if (call != null && call.getState() != 6) {
                    if (call.getState() == 3) {
                        updateMembers();
                    } else {
                        updateVideos();
                    }
                }
                break;
            }

            case 619: {
                if (mRenderLayout != null) {
                    // The volume payload is keyed by "userId" and passed on per user, so the
                    // render layout can mark whoever is speaking.
                    int uid = event.getInt("userId");
                    int volume = event.getInt("volume");
                    mRenderLayout.updateVolume(uid, volume);
                }
                break;
            }
            case 626: {
                stopAnything();
                showTipText(R.string.call_group_full_member, true);
                delayFinish();
                break;
            }

            case 602:
            case 603: {
                int uid = event.getInt("uid");
                // A uid of 0 gives no toast. Otherwise the failure message includes the user's
                // display name.
                if (uid != 0) {
                    String format = StringUtils.format(R.string.call_tip_call_failed, Users.getName(uid));
                    showToast(format);
                }
                break;
            }

            case 614: {
                hideTipText();
                // Re-runs the state mapping so the layout follows the new call state. The current
                // vibration is stopped before the short pattern starts.
                initViewState();
                ApolloUtils.stopVibrate();
                ApolloUtils.startVibrate(this, -1, 0L, 100L, 50L, 100L);
                break;
            }

            case 615: {
                stopAnything();
                showTipText(R.string.call_tip_self_cancel, false);
                delayFinish();
                break;
            }

            case 608: {
                stopAnything();
                showTipText(R.string.call_tip_self_refuse, false);
                delayFinish();
                break;
            }

            case 609: {
                int error = event.getInt("code");
                // Only error code 4 gives the busy toast. Here the uid is read as a string, unlike
                // the int "uid" used for events 602 and 603.
                if (error == 4) {
                    String uid = event.getString("uid");
                    String format = StringUtils.format(R.string.call_tip_group_member_busy, uid);
                    showToast(format);
                }
                boolean isEmpty = event.getBoolean("finish");
                // A true "finish" flag closes the screen. Otherwise the video grid is rebuilt for
                // the members that remain.
                if (isEmpty) {
                    stopAnything();
                    delayFinish();
                } else {
                    updateVideos();
                }
                break;
            }

            case 610: {
                stopAnything();
                showTipText(R.string.call_tip_user_handup, false);
                delayFinish();
                break;
            }
            case 601: {
                stopAnything();
                showTipText(R.string.call_msg_user_no_answer, false);
                delayFinish();
                break;
            }
            case 604: {
                stopAnything();
                showTipText(R.string.call_msg_call_failed, false);
                delayFinish();
                break;
            }
        }
    }

    /**
     * Copies the call's member list into the adapter and redraws at once with whatever users are
     * already cached. checkList then calls back after the repository has checked those ids, and
     * the callback redraws again whatever isOk is. Each rebind reads the cache again, so avatars
     * loaded in the meantime appear on the second pass. The null check inside the callback covers
     * the adapter being gone by then.
     */
    private void updateMembers() {
        ICall call = CallManager.getInstance().getCall();
        if (call != null && mMemberAdapter != null) {
            List<Integer> members = call.getMemberList();
            mMemberAdapter.setMembers(members);
            mMemberAdapter.notifyDataSetChanged();
            mRepository.checkList((isOk) -> {
                if (mMemberAdapter != null) {
                    mMemberAdapter.notifyDataSetChanged();
                }
            }, members);
        }
    }

    private void updateVideos() {
        if (mRenderLayout != null) {
            mRenderLayout.updateVideo();
        }
    }

    /**
     * Asynchronous: the avatar and name fill in when the repository answers. A null user leaves
     * both views as they were.
     */
    private void setUserInfo(int uid) {
        mRepository.check((user) -> {
            if (user != null) {
                ImageLoader.loadMedium(this, user.getAvatarUrl(), mAvatarView);
                mTargetView.setText(Users.getName(user));
            }
        }, uid);
    }

    /**
     * A "mute_audio" setting of 1 shows the checked icon on the highlight background. Any other
     * value, 0 included, shows the plain icon on a transparent background.
     */
    private void setMuteAudio() {
        ICall call = CallManager.getInstance().getCall();
        if (call != null) {
            int videoSetting = call.getSetting("mute_audio");
            if (videoSetting == 1) {
                mAudioImageView.setImageResource(R.drawable.icon_group_call_mute_btn_checked);
                mAudioImageView.setBackgroundResource(R.drawable.btn_setting_checked);
            } else {
                mAudioImageView.setImageResource(R.drawable.icon_group_call_mute_btn);
                mAudioImageView.setBackgroundResource(R.color.transparent);
            }
        }
    }

    /**
     * Reads the video state for the local uid. A value of 1 also shows the switch-camera button,
     * since switching only matters while the local camera sends.
     */
    private void setMuteVideo() {
        ICall call = CallManager.getInstance().getCall();
        if (call != null) {
            int videoState = call.getVideoState(AppData.getUid());
            if (videoState == 1) {
                mVideoImageView.setImageResource(R.drawable.icon_group_call_open_camera_btn_checked);
                mVideoImageView.setBackgroundResource(R.drawable.btn_setting_checked);
                mToggleView.setVisibility(View.VISIBLE);
            } else {
                mVideoImageView.setImageResource(R.drawable.icon_group_call_open_camera_btn);
                mVideoImageView.setBackgroundResource(R.color.transparent);
                mToggleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the live speaker state from RtcManager rather than a stored call setting.
     */
    private void setSpeakerphone() {
        if (RtcManager.isSpeakerphone()) {
            mHandsImageView.setImageResource(R.drawable.icon_group_call_freehand_btn_checked);
            mHandsImageView.setBackgroundResource(R.drawable.btn_setting_checked);
        } else {
            mHandsImageView.setImageResource(R.drawable.icon_group_call_freehand_btn);
            mHandsImageView.setBackgroundResource(R.color.transparent);
        }
    }

    private void setPhoningState() {
        mRenderLayout.setVisibility(View.VISIBLE);
        mHeaderView.setVisibility(View.VISIBLE);
        mInfoView.setVisibility(View.GONE);
        mMemberView.setVisibility(View.GONE);
        mCallView.setVisibility(View.GONE);
        mPhoneView.setVisibility(View.VISIBLE);

        mTimeView.setText(R.string.call_waiting);
        mDescView.setText(R.string.call_invite_audio_chat);
    }


    /**
     * Hides the video grid and header and shows the target info, member strip and answer/hang-up
     * buttons. The time text is cleared because no call time exists yet.
     */
    private void setCallingState() {
        mRenderLayout.setVisibility(View.GONE);
        mHeaderView.setVisibility(View.GONE);
        mInfoView.setVisibility(View.VISIBLE);
        mMemberView.setVisibility(View.VISIBLE);
        mCallView.setVisibility(View.VISIBLE);
        mPhoneView.setVisibility(View.GONE);

        mTimeView.setText("");
        mDescView.setText(R.string.call_invite_audio_chat);
    }

    private void setTalkingState() {
        mRenderLayout.setVisibility(View.VISIBLE);
        mHeaderView.setVisibility(View.VISIBLE);
        mInfoView.setVisibility(View.GONE);
        mMemberView.setVisibility(View.GONE);
        mCallView.setVisibility(View.GONE);
        mPhoneView.setVisibility(View.VISIBLE);

        mTimeView.setText(R.string.call_waiting);
        mDescView.setText(R.string.call_invite_audio_chat);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.group_call_hide_iv) {
            ICall call = CallManager.getInstance().getCall();
            if (call != null) {
                // Minimizing is ignored in states 1 and 6. Otherwise the call is minimized, the
                // floating window and notification are started, and only then is the activity
                // finished.
                if (call.getState() != 1
                        && call.getState() != 6) {
                    call.onMinimize();
                    CallAlertWindow.startAlertWindow(this);
                    notifyNotification(call.getType(), call.getTarget());
                    finishActivity();
                }
            } else {
                silentlyFinish();
            }
        } else if (id == R.id.group_call_menu_iv) {
            // Permission 3 gates inviting members. Without it the dialog offers other pages
            // instead of the picker.
            if (!UserPermission.check(3)) {
                showPermissionDialog(3);
            } else {
                ICall call = CallManager.getInstance().getCall();
                if (call != null) {
                    String chatId = call.getChatId();
                    List<Integer> members = call.getMemberList();
                    // The picker gets the chat id and the current members. Its choice comes back
                    // in onActivityResult under CHAT_SELECT_MEMBER.
                    Navigation.startSelectGroupMemberActivity(this, chatId, false, members, RequestCode.CHAT_SELECT_MEMBER);
                }
            }
        } else if (id == R.id.group_call_hangup_iv
                || id == R.id.group_call_stop_iv) {
            // Hang-up and stop share this path. Only onHangup is sent here; the screen is closed
            // by the events handled in onCallEvent, not by this click.
            stopPlayAudio();
            ApolloUtils.stopVibrate();
            ICall call = CallManager.getInstance().getCall();
            if (call != null) {
                call.onHangup();
            }
        } else if (id == R.id.group_call_answer_iv) {
            stopProgress();
            ICall call = CallManager.getInstance().getCall();
            if (call != null) {
                // "Connecting" is shown before startAnswer, so the text is already in place if the
                // state event arrives quickly.
                mDescView.setText(R.string.call_connecting);
                call.startAnswer();
            }
        } else if (id == R.id.group_call_toggle_mute_iv) {
            ICall call = CallManager.getInstance().getCall();
            if (call != null) {
                // Flips the stored setting, for example 1 to 0, which unmutes the RTC audio. The
                // button is then redrawn from the stored value, so the icon always matches the
                // call's setting.
                int setting = call.getSetting("mute_audio");
                if (setting == 1) {
                    call.setSetting("mute_audio", 0);
                    RtcManager.muteLocalAudio(false);
                } else {
                    call.setSetting("mute_audio", 1);
                    RtcManager.muteLocalAudio(true);
                }
                setMuteAudio();
            }
        } else if (id == R.id.group_call_hands_free_iv) {
            ICall call = CallManager.getInstance().getCall();
            if (call != null) {
                boolean speakerphone = RtcManager.isSpeakerphone();
                RtcManager.setSpeakerphone(!speakerphone);
                // Posted to the view so setSpeakerphone reads RtcManager's state after this click
                // handler returns, not in the middle of the switch.
                view.post(() -> {
                    setSpeakerphone();
                });
            }
        } else if (id == R.id.group_call_open_camera_iv) {
            ICall call = CallManager.getInstance().getCall();
            if (call != null) {
                int videoState = call.getVideoState(AppData.getUid());
                // For example, state 1 becomes 0 and the local video is muted; any other state
                // becomes 1 and it is unmuted.
                if (videoState == 1) {
                    call.setVideoState(AppData.getUid(), 0);
                    RtcManager.muteLocalVideo(true);
                    //如果是开启中的视频，关闭后将视频设置为0
                    if (call.getSetting("video") == AppData.getUid()) {
                        call.setSetting("video", 0);
                    }
                } else {
                    call.setVideoState(AppData.getUid(), 1);
                    RtcManager.muteLocalVideo(false);
                }
                // Redraws the button and the switch-camera visibility first, then rebuilds the
                // grid so the local tile shows the new state.
                setMuteVideo();
                updateVideos();
            }
        } else if (id == R.id.group_call_toggle_camera_iv) {
            RtcManager.toggleCamera();
        }
    }

    /**
     * One dialog is created and reused. Its listener is set again on each call: type 0 opens the
     * task list, and any other type opens the VIP page.
     */
    private void showPermissionDialog(int permission) {
        if (mPermissionDialog == null) {
            mPermissionDialog = new PermissionDialog(GroupCallActivity.this);
        }
        mPermissionDialog.setListener((type) -> {
            if (type == 0) {
                Navigation.startTaskListActivity(GroupCallActivity.this);
            } else {
                Navigation.startVipActivity(GroupCallActivity.this);
            }
        });
        mPermissionDialog.setPermission(permission);
        mPermissionDialog.show();
    }

    /**
     * The reference is cleared so the next showPermissionDialog builds a new dialog.
     */
    private void dismissPermissionDialog() {
        if (mPermissionDialog != null) {
            mPermissionDialog.dismiss();
            mPermissionDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed picker result with data is handled. The list is applied only while the
        // call exists and is not in state 6.
        if (requestCode == RequestCode.CHAT_SELECT_MEMBER && resultCode == RESULT_OK && data != null) {
            List<Integer> members = data.getIntegerArrayListExtra("result");
            ICall call = CallManager.getInstance().getCall();
            if (call != null && call.getState() != 6) {
                // The member count is fetched from the server asynchronously, and the callback
                // holds the call and the list read above. For example, a count of 8 passes the
                // check and the selected members are added, while 9 or more shows the
                // maximum-members toast.
                SignalManager.getInstance().queryMemberNum((error, reason, data1) -> {
                    int memberNum = SignalManager.parseMemberNum(data1);
                    if (memberNum < 9) {
                        call.startAddMember(members);
                    } else {
                        showToast(R.string.call_group_max_member);
                    }
                });
            }
        }
    }

    @Override
    public TextView getTipView() {
        return mTimeView;
    }

    @Override
    public TextView getProgressView() {
        return mPointView;
    }

    /**
     * Dismisses the dialog, stops audio, preview and vibration, and unregisters from EventBus
     * before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        dismissPermissionDialog();
        stopPlayAudio();
        RtcManager.stopPreview();
        ApolloUtils.stopVibrate();
        EventBus.getDefault().unregister(GroupCallActivity.this);
        super.onDestroy();
    }

    /**
     * Shows member avatars in a horizontal strip. Its list is filled only through setMembers from
     * updateMembers.
     */
    private class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberViewHolder> {

        private List<Integer> mMembers = new ArrayList<>();

        /**
         * A null or empty input keeps the previous list. Otherwise the contents are replaced by
         * copying, so later changes to the call's list are not seen until the next call.
         */
        void setMembers(List<Integer> members) {
            if (members != null && !members.isEmpty()) {
                mMembers.clear();
                mMembers.addAll(members);
            }
        }

        @NonNull
        @Override
        public GroupMemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_group_call_member_layout, parent, false);
            return new GroupMemberViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull GroupMemberViewHolder holder, int position) {
            // Positions come straight from the copied list, so getItemCount must stay in step with
            // it between notifyDataSetChanged calls.
            holder.bind(mMembers.get(position));
        }

        @Override
        public int getItemCount() {
            return mMembers == null ? 0 : mMembers.size();
        }
    }

    /**
     * The item layout's root is the ImageView itself. The constructor's cast depends on that.
     */
    private class GroupMemberViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv;

        GroupMemberViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView;
        }

        /**
         * A synchronous cache lookup. A uid that is not cached yet loads no image here;
         * updateMembers' second redraw after checkList covers that case.
         */
        public void bind(int uid) {
            UserObject user = Cache.getUserRepository().get(uid);
            if (user != null) {
                ImageLoader.loadNormal(iv.getContext(), user.getAvatarUrl(), iv);
            }
        }
    }


}
