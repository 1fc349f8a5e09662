/*
 * Drives the one-to-one call screen from the call held by CallManager. onCreate builds the views
 * and calls initViewState, which picks a layout from the call's state and type; type 2 gets the
 * audio layout and any other type the video one. Button clicks and EventBus call events then
 * change the call and redraw the screen. Video layouts are built by clearing the render container,
 * adding RtcManager surfaces and binding local and remote video through setupVideoView, whose
 * choice follows the call's "screen" setting. The avatar, name, description and progress views
 * come from whichever ViewStub is inflated, so they stay null until one is.
 */
package com.zennono.hula.call2.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennono.hula.call.R;
import com.zennono.hula.call2.core.CallManager;
import com.zennono.hula.call2.core.ICall;
import com.zennono.hula.call2.widgets.CallAlertWindow;
import com.zennono.hula.call2.widgets.ViewDragManager;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserRepository;
import com.zennono.hula.core.event.CallEvent;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Sounder;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.TimeUtils;
import com.zennono.hula.rtc.RtcManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音视频通话Activity界面
 */
public class SingleCallActivity extends CallActivity implements View.OnClickListener {
    /**
     * Assigned only in onCreate when a call exists; setUserInfo looks up the peer through it by
     * target id.
     */
    private UserRepository mRepository;

    /**
     * Container for the video surfaces; both add methods insert at index 0, behind the children
     * the layout already declares.
     */
    private ViewGroup mRenderView;
    /**
     * Shown only by the video branch of setCallingState; the other video layouts hide it.
     */
    private View mMaskView;

    private View mHeaderView;
    private View mMinimizeView;

    /**
     * Both stubs inflate the first time a state setter makes them visible, and their inflate
     * listeners in initView then fill the avatar, name, description and progress fields.
     */
    private ViewStub mAudioStub;
    private ViewStub mVideoStub;

    /**
     * The left and right slots are shared: mute and hands-free for audio calls, switch-to-audio
     * and switch-camera for video calls, as drawn by the set*LeftBtn and set*RightBtn methods.
     */
    private View mBottomView;
    private ImageView mLeftImageView;
    private TextView mLeftTextView;
    private ImageView mHangupImageView;
    private TextView mHangupTextView;
    private ImageView mAnswerImageView;
    private TextView mAnswerTextView;
    private ImageView mRightImageView;
    private TextView mRightTextView;

    /**
     * Switch-to-audio control for video calls before the taking layout; setToggleButton moves it
     * between end-aligned and centered.
     */
    private View mToggleView;
    private ImageView mToggleImageView;
    private TextView mToggleTextView;

    /**
     * mCommonTipView is handed to the base class through getTipView, mNetworkTipView follows event
     * 618 and mTimeTipView shows the call time from event 617.
     */
    private View mTextTipsView;
    private TextView mCommonTipView;
    private TextView mNetworkTipView;
    private TextView mTimeTipView;

    /**
     * Filled by whichever stub inflates and null before then, which is why the description setters
     * check mDescView.
     */
    private TextView mDescView;
    private ImageView mAvatarView;
    private TextView mTargetView;
    private TextView mPointView;

    /**
     * Built lazily by showTipsDialog and set back to null by dismissTipsDialog, so the next dialog
     * after a dismiss is a new instance.
     */
    private MessageDialog mTipDialog;

    /**
     * Only the video branch of setTakingState adds mScaleView; the phoning and calling video
     * layouts add just mScreenView. clearRenderView nulls both.
     */
    private SurfaceView mScaleView;
    private SurfaceView mScreenView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setStatusBarColor(this, R.color.black_80);
        // Without a current call the activity closes at once, without inflating its layout or
        // registering for events.
        if (CallManager.getInstance().getCall() != null) {
            mRepository = Cache.getUserRepository();
            setContentView(R.layout.activity_single_call_layout);
            initView();
            initViewState();
            dismissTipsDialog();
            // Registering last means onCallEvent can only run after initView has looked up the
            // views it touches.
            EventBus.getDefault().register(this);
        } else {
            silentlyFinish();
        }
    }

    /**
     * Looks up the fixed views and wires their clicks. The two surfaces get this activity as their
     * click listener when they are added, and the stub-owned fields are filled only when a stub
     * inflates.
     */
    private void initView() {
        mRenderView = findView(R.id.single_call_render_view);
        mMaskView = findView(R.id.single_call_render_mask_view);

        mHeaderView = findView(R.id.single_call_header_view);
        mMinimizeView = findView(R.id.single_call_minimize_iv);

        mAudioStub = findView(R.id.single_call_audio_stub);
        mVideoStub = findView(R.id.single_call_video_stub);

        mBottomView = findView(R.id.single_call_bottom_view);
        mLeftImageView = findView(R.id.single_call_left_btn_iv);
        mLeftTextView = findView(R.id.single_call_left_text_tv);
        mHangupImageView = findView(R.id.single_call_hangup_btn_iv);
        mHangupTextView = findView(R.id.single_call_hangup_text_tv);
        mAnswerImageView = findView(R.id.single_call_answer_btn_iv);
        mAnswerTextView = findView(R.id.single_call_answer_text_tv);
        mRightImageView = findView(R.id.single_call_right_btn_iv);
        mRightTextView = findView(R.id.single_call_right_text_tv);

        mToggleView = findView(R.id.single_call_toggle_view);
        mToggleImageView = findView(R.id.single_call_toggle_audio_iv);
        mToggleTextView = findView(R.id.single_call_toggle_audio_tv);

        mTextTipsView = findView(R.id.single_call_tips_view);
        mCommonTipView = findView(R.id.single_call_tip_tv);
        mNetworkTipView = findView(R.id.single_call_network_tv);
        mTimeTipView = findView(R.id.single_call_time_tv);

        // Whichever stub gets inflated provides the avatar, name, description and progress views
        mAudioStub.setOnInflateListener((stub, inflated) -> {
            mAvatarView = inflated.findViewById(R.id.single_call_audio_avatar_iv);
            mTargetView = inflated.findViewById(R.id.single_call_audio_target_tv);
            mDescView = inflated.findViewById(R.id.single_call_audio_desc_tv);
            mPointView = inflated.findViewById(R.id.single_call_audio_point_tv);
        });
        mVideoStub.setOnInflateListener((stub, inflated) -> {
            mAvatarView = inflated.findViewById(R.id.single_call_video_avatar_iv);
            mTargetView = inflated.findViewById(R.id.single_call_video_target_tv);
            mDescView = inflated.findViewById(R.id.single_call_video_desc_tv);
            mPointView = inflated.findViewById(R.id.single_call_video_point_tv);
        });

        mMinimizeView.setOnClickListener(this);
        mLeftImageView.setOnClickListener(this);
        mHangupImageView.setOnClickListener(this);
        mAnswerImageView.setOnClickListener(this);
        mRightImageView.setOnClickListener(this);
        mToggleImageView.setOnClickListener(this);


        ViewTools.setStatusBarTop(mHeaderView, true);
    }

    /**
     * Dispatches on the clicked view's id. Each branch reads the current call afresh, and most do
     * nothing when it is gone; the minimize branch closes the screen in that case.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.single_call_minimize_iv) {
            ICall call = CallManager.getInstance().getCall();
            if (call != null) {
                int state = call.getState();
                // States 1 and 6 ignore the minimize tap. In any other state the call is handed to
                // the floating alert window and a notification for its type and target is posted
                // before the activity closes.
                if (state != 1 && state != 6) {
                    // Move the call into the floating window and close this screen
                    call.onMinimize();
                    CallAlertWindow.startAlertWindow(this);
                    notifyNotification(call.getType(), call.getTarget());
                    finishActivity();
                }
            } else {
                silentlyFinish();
            }
        } else if (view.getId() == R.id.single_call_left_btn_iv) {
            // Audio call: toggle mute; video call: switch to audio
            ICall call = CallManager.getInstance().getCall();
            if (call != null) {
                if (call.getType() == 2) {
                    call.updateSetting("mute_audio");
                    // The setting is read back after updateSetting, so the engine mutes exactly
                    // when the stored value is 1 and setAudioLeftBtn redraws the icon from that
                    // same value.
                    RtcManager.muteLocalAudio(call.getSetting("mute_audio") == 1);
                    setAudioLeftBtn();
                } else {
                    int state = call.getState();
                    // For video calls the switch to audio is honoured only in states 2, 3 and 4; a
                    // tap in any other state does nothing.
                    switch (state) {
                        case 2:
                        case 3:
                        case 4:
                            call.toggleToAudio(true);
                            break;
                    }
                }
            }
        } else if (view.getId() == R.id.single_call_hangup_btn_iv) {
            // Ringing and vibration are stopped before anything else, so they end even when no
            // call remains, and delayFinish runs whether or not a call was found.
            stopPlayAudio();
            ApolloUtils.stopVibrate();

            ICall call = CallManager.getInstance().getCall();
            if (call != null) {
                call.onHangup();
            }
            delayFinish();
        } else if (view.getId() == R.id.single_call_answer_btn_iv) {
            // The progress indicator stops and the description switches to the connecting text
            // before startAnswer is called.
            stopProgress();

            ICall call = CallManager.getInstance().getCall();
            if (call != null) {
                setConnectingText(call.getType());
                call.startAnswer();
            }
        } else if (view.getId() == R.id.single_call_right_btn_iv) {
            ICall call = CallManager.getInstance().getCall();
            if (call != null) {
                if (call.getType() == 2) {
                    // The speakerphone is flipped from the engine's current state. The icon
                    // refresh is posted to the view, so setAudioRightBtn reads isSpeakerphone on a
                    // later main-thread pass rather than inside this handler.
                    RtcManager.setSpeakerphone(!RtcManager.isSpeakerphone());
                    view.post(SingleCallActivity.this::setAudioRightBtn);
                } else {
                    RtcManager.toggleCamera();
                }
            }
        } else if (view.getId() == R.id.single_call_toggle_audio_iv) {
            ICall call = CallManager.getInstance().getCall();
            if (call != null) {
                call.toggleToAudio(true);
            }
        } else if (view.getId() == R.id.call_screen_render_view) {
            // Tapping the full-screen video shows or hides the controls during a call
            ICall call = CallManager.getInstance().getCall();
            if (call != null) {
                // Only in state 4 does a tap on the full-screen surface show or hide the controls.
                if (call.getState() == 4) {
                    toggleView();
                }
            }
        } else if (view.getId() == R.id.call_scale_render_view) {
            // Tapping the small video swaps local and remote video
            toggleVideo();
        }
    }

    /**
     * Maps the call's state to one of three layout setters, then sets the description, peer info,
     * progress, ringing and vibration to match. For example, state 3 with type 2 gets the audio
     * calling layout with the answer button and the invite text, and it starts progress, audio and
     * vibration. State 5 uses the same layout but the connecting text and no vibration. An
     * unlisted state number changes nothing. Events 614 and 627 rerun this method to redraw after
     * the call changes.
     */
    private void initViewState() {
        ICall call = CallManager.getInstance().getCall();
        if (call != null) {
            int state = call.getState();
            switch (state) {
                case 1:
                case 2:
                    // The state setter runs first because making a stub visible inflates it, which
                    // fills mDescView and mTargetView for the text and user-info calls that
                    // follow; with the order reversed, those calls would see null fields on the
                    // first draw.
                    setPhoningState(call.getType());
                    setPhoningText(call.getType());
                    setUserInfo(call.getTarget());
                    startProgress();
                    startPlayAudio();
                    ApolloUtils.stopVibrate();
                    break;
                case 3:
                    setCallingState(call.getType());
                    setCallingText(call.getType());
                    setUserInfo(call.getTarget());
                    startProgress();
                    startPlayAudio();
                    ApolloUtils.startVibrate(this, 0, 1000L, 1000L);
                    break;
                case 4:
                case 6:
                    // States 4 and 6 share the taking layout and stop progress, ringing and
                    // vibration.
                    setTakingState(call.getType());
                    setUserInfo(call.getTarget());
                    stopProgress();
                    stopPlayAudio();
                    ApolloUtils.stopVibrate();
                    break;
                case 5:
                    setCallingState(call.getType());
                    setConnectingText(call.getType());
                    setUserInfo(call.getTarget());
                    startProgress();
                    startPlayAudio();
                    ApolloUtils.stopVibrate();
                    break;
            }
        } else {
            // onCreate reaches initViewState only with a call, so this branch serves the reruns
            // from onCallEvent after the call is gone, hiding every main section.
            mRenderView.setVisibility(View.GONE);
            mHeaderView.setVisibility(View.GONE);
            mToggleView.setVisibility(View.GONE);
            mTextTipsView.setVisibility(View.GONE);
            mBottomView.setVisibility(View.GONE);
        }
    }

    /**
     * The header's visibility serves as the flag for all four control groups, so they must always
     * be shown and hidden together. Showing them restores a black status bar, and hiding them
     * hides the status bar so the video fills the screen.
     */
    private void toggleView() {
        if (mHeaderView.getVisibility() == View.GONE) {
            mHeaderView.setVisibility(View.VISIBLE);
            mBottomView.setVisibility(View.VISIBLE);
            mToggleView.setVisibility(View.VISIBLE);
            mTextTipsView.setVisibility(View.VISIBLE);
            ScreenUtils.setStatusBarColor(this, R.color.black);
        } else {
            mHeaderView.setVisibility(View.GONE);
            mBottomView.setVisibility(View.GONE);
            mToggleView.setVisibility(View.GONE);
            mTextTipsView.setVisibility(View.GONE);
            ScreenUtils.hideStatusBar(this);
        }
    }

    /**
     * Swaps which video is full screen. The "screen" setting is updated first, because
     * setupVideoView reads it. Preview is stopped before rebinding and restarted afterwards.
     */
    private void toggleVideo() {
        ICall call = CallManager.getInstance().getCall();
        if (call != null) {
            call.updateSetting("screen");

            RtcManager.stopPreview();
            setupVideoView();
            RtcManager.startPreview();
        }
    }

    /**
     * The lookup result arrives through the repository callback. A null user leaves the avatar and
     * name as they are, and mTargetView is checked because it exists only after a stub has
     * inflated.
     */
    private void setUserInfo(int target) {
        mRepository.check((user) -> {
            if (user != null) {
                ImageLoader.loadMedium(this, user.getAvatarUrl(), mAvatarView);
                if (mTargetView != null) {
                    mTargetView.setText(Users.getName(user));
                }
            }
        }, target);
    }

    /**
     * Type 2 picks the audio dial text and any other type the video one; with no stub inflated,
     * nothing is set.
     */
    private void setPhoningText(int type) {
        if (mDescView != null) {
            if (type == 2) {
                mDescView.setText(R.string.call_dial_audio_chat);
            } else {
                mDescView.setText(R.string.call_dial_video_chat);
            }
        }
    }

    /**
     * Same type split as setPhoningText, using the invite texts shown while the answer button is
     * up.
     */
    private void setCallingText(int type) {
        if (mDescView != null) {
            if (type == 2) {
                mDescView.setText(R.string.call_invite_audio_chat);
            } else {
                mDescView.setText(R.string.call_invite_video_chat);
            }
        }
    }

    private void setConnectingText(int type) {
        if (mDescView != null) {
            if (type == 2) {
                mDescView.setText(R.string.call_connecting);
            } else {
                mDescView.setText(R.string.call_connecting);
            }
        }
    }

    /**
     * Audio branch: the audio stub is shown, and therefore inflated. Answer and switch-to-audio
     * are hidden. Mute and both labels are dimmed and disabled while hands-free stays usable. The
     * headset check runs last so it can still disable hands-free. Video branch: only the
     * full-screen surface is added, switch-to-audio is centered, and the preview starts after
     * binding.
     */
    private void setPhoningState(int type) {
        if (type == 2) {
            mRenderView.setVisibility(View.GONE);
            mMaskView.setVisibility(View.GONE);

            mMinimizeView.setVisibility(View.VISIBLE);
            mAudioStub.setVisibility(View.VISIBLE);
            mVideoStub.setVisibility(View.GONE);

            mHangupImageView.setVisibility(View.VISIBLE);
            mHangupTextView.setVisibility(View.VISIBLE);
            mLeftImageView.setVisibility(View.VISIBLE);
            mLeftTextView.setVisibility(View.VISIBLE);
            mRightImageView.setVisibility(View.VISIBLE);
            mRightTextView.setVisibility(View.VISIBLE);

            mAnswerImageView.setVisibility(View.GONE);
            mAnswerTextView.setVisibility(View.GONE);

            mToggleImageView.setVisibility(View.GONE);
            mToggleTextView.setVisibility(View.GONE);

            mTimeTipView.setVisibility(View.GONE);

            setViewEnabled(mLeftImageView, false);
            setViewEnabled(mLeftTextView, false);
            setViewEnabled(mRightImageView, true);
            setViewEnabled(mRightTextView, false);
            setHangupBtnState(false);
            setAudioLeftBtn();
            setAudioRightBtn();
            setAudioHeadset();
        } else {
            mRenderView.setVisibility(View.VISIBLE);
            mMaskView.setVisibility(View.GONE);

            mMinimizeView.setVisibility(View.GONE);
            mAudioStub.setVisibility(View.GONE);
            mVideoStub.setVisibility(View.VISIBLE);

            mHangupImageView.setVisibility(View.VISIBLE);
            mHangupTextView.setVisibility(View.VISIBLE);
            mAnswerImageView.setVisibility(View.GONE);
            mAnswerTextView.setVisibility(View.GONE);

            mLeftImageView.setVisibility(View.GONE);
            mLeftTextView.setVisibility(View.GONE);
            mRightImageView.setVisibility(View.GONE);
            mRightTextView.setVisibility(View.GONE);

            mToggleImageView.setVisibility(View.VISIBLE);
            mToggleTextView.setVisibility(View.VISIBLE);

            mTimeTipView.setVisibility(View.GONE);

            // After removeAllViews, clearRenderView's part here is resetting both surface fields
            // to null, so addScreenRenderView starts from an empty container.
            mRenderView.removeAllViews();

            setHangupBtnState(false);
            setToggleButton(false);

            clearRenderView();
            addScreenRenderView();
            setupVideoView();
            RtcManager.startPreview();
        }
    }

    /**
     * Mirrors setPhoningState, but shows the answer button and moves hangup to the start side. Its
     * video branch also shows the mask and places switch-to-audio at the end side.
     */
    private void setCallingState(int type) {
        if (type == 2) {
            mRenderView.setVisibility(View.GONE);
            mMaskView.setVisibility(View.GONE);

            mMinimizeView.setVisibility(View.VISIBLE);
            mAudioStub.setVisibility(View.VISIBLE);
            mVideoStub.setVisibility(View.GONE);

            mHangupImageView.setVisibility(View.VISIBLE);
            mHangupTextView.setVisibility(View.VISIBLE);
            mLeftImageView.setVisibility(View.GONE);
            mLeftTextView.setVisibility(View.GONE);
            mRightImageView.setVisibility(View.GONE);
            mRightTextView.setVisibility(View.GONE);

            mAnswerImageView.setVisibility(View.VISIBLE);
            mAnswerTextView.setVisibility(View.VISIBLE);

            mToggleImageView.setVisibility(View.GONE);
            mToggleTextView.setVisibility(View.GONE);
            mTimeTipView.setVisibility(View.GONE);

            // The answer button's icon is chosen per call type, because both branches share the
            // same ImageView.
            mAnswerImageView.setImageResource(R.drawable.icon_audio_call_answer_btn);

            setHangupBtnState(true);
        } else {
            mRenderView.setVisibility(View.VISIBLE);
            mMaskView.setVisibility(View.VISIBLE);

            mMinimizeView.setVisibility(View.GONE);
            mAudioStub.setVisibility(View.GONE);
            mVideoStub.setVisibility(View.VISIBLE);

            mHangupImageView.setVisibility(View.VISIBLE);
            mHangupTextView.setVisibility(View.VISIBLE);
            mAnswerImageView.setVisibility(View.VISIBLE);
            mAnswerTextView.setVisibility(View.VISIBLE);

            mLeftImageView.setVisibility(View.GONE);
            mLeftTextView.setVisibility(View.GONE);
            mRightImageView.setVisibility(View.GONE);
            mRightTextView.setVisibility(View.GONE);

            mToggleImageView.setVisibility(View.VISIBLE);
            mToggleTextView.setVisibility(View.VISIBLE);
            mTimeTipView.setVisibility(View.GONE);

            mAnswerImageView.setImageResource(R.drawable.icon_video_call_answer_btn);

            mRenderView.removeAllViews();

            setHangupBtnState(true);
            setToggleButton(true);
            clearRenderView();
            addScreenRenderView();
            setupVideoView();
            RtcManager.startPreview();
        }
    }


    /**
     * Audio branch: mute and hands-free are both enabled, the call timer is shown and the
     * description is cleared. Video branch: neither stub is shown, the mute and hands-free slots
     * become switch-to-audio and switch-camera, and both surfaces are added. Minimize is visible
     * in both branches.
     */
    private void setTakingState(int type) {
        if (type == 2) {
            mRenderView.setVisibility(View.GONE);

            mMinimizeView.setVisibility(View.VISIBLE);
            mAudioStub.setVisibility(View.VISIBLE);
            mVideoStub.setVisibility(View.GONE);

            mHangupImageView.setVisibility(View.VISIBLE);
            mHangupTextView.setVisibility(View.VISIBLE);
            mLeftImageView.setVisibility(View.VISIBLE);
            mLeftTextView.setVisibility(View.VISIBLE);
            mRightImageView.setVisibility(View.VISIBLE);
            mRightTextView.setVisibility(View.VISIBLE);

            mAnswerImageView.setVisibility(View.GONE);
            mAnswerTextView.setVisibility(View.GONE);

            mToggleImageView.setVisibility(View.GONE);
            mToggleTextView.setVisibility(View.GONE);

            mTimeTipView.setVisibility(View.VISIBLE);
            // The description is cleared because the time tip now carries the call status.
            mDescView.setText(null);

            setViewEnabled(mLeftImageView, true);
            setViewEnabled(mLeftTextView, true);
            setViewEnabled(mRightImageView, true);
            setViewEnabled(mRightTextView, true);
            setHangupBtnState(false);
            setAudioLeftBtn();
            setAudioRightBtn();
            setAudioHeadset();
        } else {
            mRenderView.setVisibility(View.VISIBLE);
            mMaskView.setVisibility(View.GONE);
            mMinimizeView.setVisibility(View.VISIBLE);
            mAudioStub.setVisibility(View.GONE);
            mVideoStub.setVisibility(View.GONE);

            mHangupImageView.setVisibility(View.VISIBLE);
            mHangupTextView.setVisibility(View.VISIBLE);
            mAnswerImageView.setVisibility(View.GONE);
            mAnswerTextView.setVisibility(View.GONE);

            mLeftImageView.setVisibility(View.VISIBLE);
            mLeftTextView.setVisibility(View.VISIBLE);
            mRightImageView.setVisibility(View.VISIBLE);
            mRightTextView.setVisibility(View.VISIBLE);

            mToggleImageView.setVisibility(View.GONE);
            mToggleTextView.setVisibility(View.GONE);
            mTimeTipView.setVisibility(View.VISIBLE);

            setViewEnabled(mLeftImageView, true);
            setViewEnabled(mLeftTextView, true);
            setViewEnabled(mRightImageView, true);
            setViewEnabled(mRightTextView, true);
            setHangupBtnState(false);
            setVideoLeftBtn();
            setVideoRightBtn();

            clearRenderView();
            // The scale surface is added first and the screen surface second, both at index 0, so
            // the screen surface ends at index 0 and the scale surface at index 1. setZOrderOnTop
            // on the scale surface also keeps it above the full-screen one.
            addScaleRenderView();
            addScreenRenderView();
            setupVideoView();
            RtcManager.startPreview();
        }
    }

    /**
     * Adds the full-screen video surface behind everything else in the render container.
     */
    private void addScreenRenderView() {
        // The surface is sized to the whole screen in pixels, for example 1080 by 1920.
        mScreenView = RtcManager.getRenderView();
        // onClick matches this id to route taps on the full-screen video to toggleView.
        mScreenView.setId(R.id.call_screen_render_view);
        mScreenView.setZOrderOnTop(false);
        mScreenView.setZOrderMediaOverlay(false);
        int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.getScreenHeight(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        mRenderView.addView(mScreenView, 0, params);
        mScreenView.setOnClickListener(this);
    }

    /**
     * Adds the draggable quarter-size video surface at the top end corner.
     */
    private void addScaleRenderView() {
        // Each side is a quarter of the screen, so on a 1080 by 1920 screen the surface is 270 by
        // 480 pixels. It has a 12dp margin on every side, plus the status bar height on top so it
        // sits below the bar. ViewDragManager.bind receives the same 12dp value.
        mScaleView = RtcManager.getRenderView();
        mScaleView.setZOrderOnTop(true);
        mScaleView.setZOrderMediaOverlay(true);
        // onClick matches this id to route taps on the small video to toggleVideo.
        mScaleView.setId(R.id.call_scale_render_view);

        int width = ScreenUtils.getScreenWidth(this) / 4;
        int height = ScreenUtils.getScreenHeight(this) / 4;
        int dp = ScreenUtils.dipToPx(this, 12);
        int status = ScreenUtils.getStatusBarHeight(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.END;
        params.setMargins(dp, dp + status, dp, dp);
        mRenderView.addView(mScaleView, 0, params);
        mScaleView.setOnClickListener(this);
        ViewDragManager.bind(mScaleView, dp);
    }

    /**
     * Removes each surface that exists and nulls its field, so neither field keeps pointing at a
     * surface removed here.
     */
    private void clearRenderView() {
        if (mScaleView != null) {
            mRenderView.removeView(mScaleView);
            mScaleView = null;
        }
        if (mScreenView != null) {
            mRenderView.removeView(mScreenView);
            mScreenView = null;
        }
    }

    /**
     * Binds remote and local video to the surfaces; the "screen" setting decides which one is full screen.
     */
    private void setupVideoView() {
        // With the "screen" setting at 1, the remote peer fills the screen and local video goes to
        // the small surface; any other value swaps them. Both branches unbind local video before
        // binding again.
        ICall call = CallManager.getInstance().getCall();
        if (call != null) {
            if (call.getSetting("screen") == 1) {
                RtcManager.unBindLocalVideo();
                RtcManager.bindRemoteVideo(mScreenView, call.getTarget());
                RtcManager.bindLocalVideo(mScaleView);
            } else {
                RtcManager.unBindLocalVideo();
                RtcManager.bindRemoteVideo(mScaleView, call.getTarget());
                RtcManager.bindLocalVideo(mScreenView);
            }
        }
    }

    /**
     * Disables the hands-free button while a headset is plugged in.
     */
    private void setAudioHeadset() {
        // When disabled, the button is also forced to the unchecked icon and background,
        // overriding what setAudioRightBtn drew; callers therefore run this after
        // setAudioRightBtn.
        if (ApolloUtils.isHeadsetOn(this)) {
            setViewEnabled(mRightImageView, false);
            mRightImageView.setBackgroundResource(R.drawable.btn_setting_normal);
            mRightImageView.setImageResource(R.drawable.icon_audio_call_freehand_btn);
        } else {
            setViewEnabled(mRightImageView, true);
        }
    }

    /**
     * Shows the checked icon and background when mute_audio is 1 and the normal ones otherwise,
     * with the same label either way. With no call, nothing changes.
     */
    private void setAudioLeftBtn() {
        ICall call = CallManager.getInstance().getCall();
        if (call != null) {
            if (call.getSetting("mute_audio") == 1) {
                mLeftImageView.setImageResource(R.drawable.icon_audio_call_mute_btn_checked);
                mLeftImageView.setBackgroundResource(R.drawable.btn_setting_checked);
                mLeftTextView.setText(R.string.call_mute);
            } else {
                mLeftImageView.setImageResource(R.drawable.icon_audio_call_mute_btn);
                mLeftImageView.setBackgroundResource(R.drawable.btn_setting_normal);
                mLeftTextView.setText(R.string.call_mute);
            }
        }
    }

    /**
     * Reads the speakerphone state from the engine rather than from a stored call setting.
     */
    private void setAudioRightBtn() {
        if (RtcManager.isSpeakerphone()) {
            mRightImageView.setImageResource(R.drawable.icon_audio_call_freehand_btn_checked);
            mRightImageView.setBackgroundResource(R.drawable.btn_setting_checked);
            mRightTextView.setText(R.string.call_hands_free);
        } else {
            mRightImageView.setImageResource(R.drawable.icon_audio_call_freehand_btn);
            mRightImageView.setBackgroundResource(R.drawable.btn_setting_normal);
            mRightTextView.setText(R.string.call_hands_free);
        }
    }

    /**
     * Reuses the mute slot for switch-to-audio; onClick sends left taps on non-audio calls to
     * toggleToAudio in states 2 to 4.
     */
    private void setVideoLeftBtn() {
        mLeftImageView.setImageResource(R.drawable.icon_video_call_toggle_audio_btn);
        mLeftImageView.setBackgroundResource(R.drawable.btn_toggle_selector);
        mLeftTextView.setText(R.string.call_toggle_audio_chat);
    }

    /**
     * Reuses the hands-free slot for switch-camera; onClick sends right taps on non-audio calls to
     * toggleCamera.
     */
    private void setVideoRightBtn() {
        mRightImageView.setImageResource(R.drawable.icon_video_call_toggle_camera_btn);
        mRightImageView.setBackgroundResource(R.drawable.btn_toggle_selector);
        mRightTextView.setText(R.string.call_toggle_camera);
    }


    /**
     * Places the switch-to-audio button either at the end side or centered above the bottom bar.
     *
     * @param alignRight true to align it to the end side
     */
    private void setToggleButton(boolean alignRight) {
        // Fresh LayoutParams are built on each call rather than edited, so a rule from the other
        // placement, such as ALIGN_PARENT_END, does not linger. Both placements keep the control
        // 72dp wide above the bottom bar, and only the end-aligned one has a 24dp end margin.
        if (alignRight) {
            int size = ScreenUtils.dipToPx(this, 72);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ABOVE, R.id.single_call_bottom_view);
            params.setMarginStart(0);
            params.setMarginEnd(ScreenUtils.dipToPx(this, 24));
            mToggleView.setLayoutParams(params);
        } else {
            int size = ScreenUtils.dipToPx(this, 72);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ABOVE, R.id.single_call_bottom_view);
            params.setMarginStart(0);
            params.setMarginEnd(0);
            mToggleView.setLayoutParams(params);
        }
    }

    /**
     * Places the hangup button at the start beside the answer button, or centered.
     *
     * @param answering true while the answer button is shown
     */
    private void setHangupBtnState(boolean answering) {
        // As in setToggleButton, fresh params drop the previous rules. The answering form is 72dp
        // square, pinned to the start with a 42dp start margin; the other form is centered with
        // all margins zeroed.
        if (answering) {
            int size = ScreenUtils.dipToPx(this, 72);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.setMarginStart(ScreenUtils.dipToPx(this, 42));
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            mHangupImageView.setLayoutParams(params);
        } else {
            int size = ScreenUtils.dipToPx(this, 72);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.setMargins(0,0,0,0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            mHangupImageView.setLayoutParams(params);
        }
    }

    /**
     * Enables a view, or disables it and shows it half transparent.
     *
     * @param view    View
     * @param enabled whether the view is enabled
     */
    private void setViewEnabled(View view, boolean enabled) {
        // Disabled views are drawn at half opacity (alpha 0.5) as well as ignoring input, so the
        // dimming always matches the enabled flag.
        if (enabled) {
            view.setAlpha(1.0f);
            view.setEnabled(true);
        } else {
            view.setAlpha(0.5f);
            view.setEnabled(false);
        }
    }

    /**
     * Runs on the main thread. Events that end the call stop sounds through stopAnything, show a
     * tip and then finish; 602 and 603 instead finish when their dialog is dismissed. The
     * remaining events only update tips or redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(CallEvent event) {
        switch (event.getId()) {
            case 601: {
                stopAnything();
                showTipText(R.string.call_msg_user_no_answer, false);
                delayFinish();
                break;
            }
            case 602: {
                stopAnything();
                // The type comes from the event rather than the current call, and getTypeText
                // turns it into the audio or video wording for the message.
                int type = event.getInt("type");
                showTipsDialog(StringUtils.format(R.string.call_msg_not_friends, getTypeText(type)), getString(R.string.confirm), (dialog) -> postFinish());
                break;
            }
            case 603: {
                stopAnything();
                int type = event.getInt("type");
                showTipsDialog(StringUtils.format(R.string.call_msg_in_blacklist, getTypeText(type)), getString(R.string.confirm), (dialog) -> postFinish());
                break;
            }
            case 604: {
                stopAnything();
                showTipText(R.string.call_msg_call_failed, false);
                delayFinish();
                break;
            }
            // 605 and 606 show a tip only for audio calls; for any other type they do nothing.
            case 605:
            case 606: {
                ICall call = CallManager.getInstance().getCall();
                if (call != null) {
                    if (call.getType() == 2) {
                        showTipText(R.string.call_tip_audio_answer, true);
                    }
                }
                break;
            }
            case 607: {
                showTipText(R.string.call_long_time_tip, true);
                break;
            }
            case 618: {
                // INVISIBLE rather than GONE keeps the network tip's space in the layout, so the
                // surrounding tips do not move when it toggles.
                if (event.getBoolean("bad")) {
                    mNetworkTipView.setVisibility(View.VISIBLE);
                } else {
                    mNetworkTipView.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 617: {
                ICall call = CallManager.getInstance().getCall();
                if (call != null) {
                    // Each 617 event reformats the call's own time with TimeUtils; this class
                    // keeps no counter of its own.
                    mTimeTipView.setText(TimeUtils.format(call.getCallTime()));
                }
                break;
            }


            case 608: {
                stopAnything();
                showTipText(R.string.call_tip_self_refuse, false);
                delayFinish();
                break;
            }
            case 609: {
                // Unlike the other closing cases, 609 does nothing when the call is already gone,
                // since it needs the type to pick the message.
                ICall call = CallManager.getInstance().getCall();
                if (call != null) {
                    stopAnything();
                    if (call.getType() == 2) {
                        showTipText(R.string.call_tip_user_refuse_audio_call, false);
                    } else {
                        showTipText(R.string.call_tip_user_refuse_video_call, false);
                    }
                    delayFinish();
                }
                break;
            }
            case 610: {
                stopAnything();
                showTipText(R.string.call_tip_user_handup, false);
                delayFinish();
                break;
            }
            case 611: {
                stopAnything();
                // 611 and 612 also play the hangup sound once after showing their tip.
                showTipText(R.string.call_tip_user_handup, true);
                Sounder.getInstance().playOnce(R.raw.sound_hangup);
                delayFinish();
                break;
            }
            case 612: {
                stopAnything();
                showTipText(R.string.call_tip_call_finish, true);
                Sounder.getInstance().playOnce(R.raw.sound_hangup);
                delayFinish();
                break;
            }
            case 615: {
                stopAnything();
                showTipText(R.string.call_tip_self_cancel, false);
                delayFinish();
                break;
            }


            case 614: {
                // Redraws for the call's new state, then stops vibration and starts a new pattern,
                // so whatever initViewState started is replaced.
                hideTipText();
                initViewState();
                ApolloUtils.stopVibrate();
                ApolloUtils.startVibrate(this, -1, 0L, 100L, 50L, 100L);
                break;
            }
            case 613: {
                stopAnything();
                delayFinish();
                break;
            }

            case 627: {
                if (event.getBoolean("self")) {
                    showTipText(R.string.call_tip_self_toggle_audio, true);
                } else {
                    showTipText(R.string.call_tip_user_toggle_audio, true);
                }

                // The old surfaces are removed and their fields nulled before initViewState builds
                // the layout for the call's new type; the audio layouts only hide the container
                // and would otherwise leave the video surfaces in it.
                clearRenderView();
                initViewState();
                break;
            }
        }
    }


    /**
     * Shows a non-cancelable hint dialog.
     *
     * @param message    dialog content
     * @param buttonText confirm button text
     * @param listener   called when the dialog is dismissed
     */
    private void showTipsDialog(String message, String buttonText, DialogInterface.OnDismissListener listener) {
        // Built once and reused. The content, button text and dismiss listener are replaced on
        // every call, so only the latest listener runs when the dialog closes.
        if (mTipDialog == null) {
            mTipDialog = new MessageDialog(this);

            mTipDialog.setTitleText(R.string.hint);
            mTipDialog.setCancelable(false);
        }
        mTipDialog.setContent(message);
        mTipDialog.setConfirmBtn(buttonText);
        mTipDialog.setOnDismissListener(listener);

        mTipDialog.show();
    }

    /**
     * Nulling the field makes the next showTipsDialog build a new dialog.
     */
    private void dismissTipsDialog() {
        if (mTipDialog != null) {
            mTipDialog.dismiss();
            mTipDialog = null;
        }
    }

    /**
     * Type 2 gives the audio label and any other type the video label, matching the type split
     * used elsewhere in the screen.
     */
    private String getTypeText(int type) {
        if (type == 2) {
            return getString(R.string.audio_chat_option);
        } else {
            return getString(R.string.video_chat_option);
        }
    }

    @Override
    public TextView getTipView() {
        return mCommonTipView;
    }

    @Override
    public TextView getProgressView() {
        // Null until a stub has inflated, since mPointView is set only in the stub inflate
        // listeners.
        return mPointView;
    }

    @Override
    protected void onDestroy() {
        // Stops ringing audio, closes the dialog, stops the preview and vibration, and unregisters
        // from EventBus before the base teardown, so no event reaches the destroyed views.
        stopPlayAudio();
        dismissTipsDialog();
        RtcManager.stopPreview();
        ApolloUtils.stopVibrate();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
