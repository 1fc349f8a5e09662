/*
 * Runs the chat input bar as a small state machine over the InputState modes: normal, text with
 * keyboard, audio recording, smilies panel and more-options panel. Clicks on the switch icons, a
 * touch on the text field, back presses and onStop all go through setInputState. That method sets
 * the icons, shows either the text field or the record button, asks the adapter to show or hide
 * the smilies and option views, and tells the KeyboardManager to show or hide the keyboard and
 * panel. A text watcher reports single-character growth to the adapter and keeps the send button
 * and the more switch in step with the text. Both bind and setAdapter must be called before the
 * first state change, because every state's branch uses the adapter and the keyboard manager.
 */
package com.zennono.hula.message.chat2.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.KeyboardManager;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.ChatAt;
import com.zennono.hula.message.chat2.IChatRoomView;
import com.zennono.hula.message.chat2.IChatRoomViewAdapter;

public class ChatRoomInputView extends LinearLayout
        implements IChatRoomView, View.OnClickListener, View.OnTouchListener {

    // 语音模式
    private ImageView mAudioSwitch;
    // 输入表情模式
    private ImageView mSmilieSwitch;
    // 更多
    private ImageView mMoreSwitch;
    // 发送按钮
    private TextView mSendBtn;
    // 输入框
    private EditText mInputView;
    // 录音按钮
    private TextView mRecordBtn;

    /**
     * Created in bind; it is null until then.
     */
    private KeyboardManager mKeyboardManager;
    // 当前模式
    private int mCurrentState;

    private IChatRoomViewAdapter mAdapter;

    public ChatRoomInputView(Context context) {
        super(context);
    }

    public ChatRoomInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRoomInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ChatRoomInputView(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAudioSwitch = findViewById(R.id.chat_audio_switch_iv);
        mSmilieSwitch = findViewById(R.id.chat_smilies_switch_iv);
        mMoreSwitch = findViewById(R.id.chat_more_switch_iv);
        mSendBtn = findViewById(R.id.chat_message_send_tv);
        mInputView = findViewById(R.id.chat_message_input_et);
        mRecordBtn = findViewById(R.id.chat_audio_record_tv);

        mAudioSwitch.setOnClickListener(this);
        mSmilieSwitch.setOnClickListener(this);
        mMoreSwitch.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);
        mInputView.setOnTouchListener(this);

        mInputView.addTextChangedListener(mTextChangedListener);
    }

    @Override
    public void setAdapter(IChatRoomViewAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void onStop() {
        setNormalState();
    }

    /**
     * 设置默认输入模式
     */
    public boolean setNormalState() {
        if (mCurrentState == InputState.NORMAL || mCurrentState == InputState.AUDIO) {
            return true;
        }
        setInputState(InputState.NORMAL);
        return false;
    }

    /**
     * 绑定键盘管理器
     */
    public void bind(Activity activity, View contentView, View emptyView) {
        mKeyboardManager = new KeyboardManager(activity);
        mKeyboardManager.bind(contentView, emptyView, mInputView);
    }

    public TextView getRecordBtn() {
        return mRecordBtn;
    }

    /**
     * Returns the field's own Editable, which keeps changing as the user edits.
     */
    public CharSequence getInputText() {
        return mInputView.getText();
    }

    public EditText getInputView() {
        return mInputView;
    }

    /**
     * 插入选择的@结果
     */
    public void inputAtResult(int uid, String name) {
        CharSequence sequence = ChatAt.at(mInputView, name, uid);
        mInputView.setText(sequence);
        mInputView.setSelection(mInputView.getText().length());
        mInputView.post(() -> setInputState(InputState.TEXT));
    }

    /**
     * 输入预先设置文本
     */
    public void inputText(CharSequence text) {
        // Null or empty text leaves the field untouched and only drops back to NORMAL. Any other
        // text is handled like inputAtResult, but with the given text.
        if (text == null || text.length() == 0) {
            setInputState(InputState.NORMAL);
        } else {
            mInputView.setText(text);
            mInputView.setSelection(mInputView.getText().length());
            mInputView.post(() -> setInputState(InputState.TEXT));
        }
    }

    @Override
    public boolean onKeyBack() {
        // Back closes only the two panel states and returns false. In NORMAL, TEXT and AUDIO it
        // returns true without changing state.
        if (mCurrentState == InputState.SMILIE
                || mCurrentState == InputState.MORE) {
            // 收起面板
            setInputState(InputState.NORMAL);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 语/文 切换
        if (id == R.id.chat_audio_switch_iv) {
            // 录音状态下 转为输入文本模式
            if (mCurrentState == InputState.AUDIO) {
                setInputState(InputState.TEXT);
                return;
            }
            // 其他状态下 转为语音模式
            setInputState(InputState.AUDIO);
        // 表情/文字
        } else if (id == R.id.chat_smilies_switch_iv) {
            // 锁定最后一条消息
            mAdapter.scrollToBottom();

            // A second tap on the smilies switch goes to TEXT, which shows the keyboard again,
            // rather than to NORMAL.
            if (mCurrentState == InputState.SMILIE) {
                setInputState(InputState.TEXT);
                return;
            }
            setInputState(InputState.SMILIE);
        } else if (id == R.id.chat_more_switch_iv) {
            // 锁定最后一条消息
            mAdapter.scrollToBottom();

            // This is the same toggle as the smilies switch: a second tap returns to TEXT.
            if (mCurrentState == InputState.MORE) {
                setInputState(InputState.TEXT);
                return;
            }
            setInputState(InputState.MORE);
        } else if (id == R.id.chat_message_send_tv) {
            // 发送消息回调
            mAdapter.onSendButtonClick(mInputView.getEditableText());
            // The adapter receives the field's Editable before the field is cleared. Clearing then
            // fires the text watcher, which rechecks the send button.
            mInputView.setText("");
        }
    }

    /**
     * 触摸输入框 切换到文本输入模式
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN switches to TEXT, so moves and releases do not repeat it. Returning
        // false in every case lets the EditText's own touch handling, such as cursor placement,
        // still run.
        if (v.getId() == R.id.chat_message_input_et) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // 锁定最后一条消息
                mAdapter.scrollToBottom();

                setInputState(InputState.TEXT);
                return false;
            }
        }
        return false;
    }

    /**
     * 改变输入模式
     * InputState
     */
    private void setInputState(int state) {
        if (mCurrentState == state) {
            return;
        }

        switch (state) {
            case InputState.NORMAL:
                mAudioSwitch.setImageResource(R.drawable.icon_chat_audio_btn);
                mSmilieSwitch.setImageResource(R.drawable.icon_chat_smilies_btn);
                mRecordBtn.setVisibility(GONE);
                mInputView.setVisibility(VISIBLE);
                // 隐藏选项
                mAdapter.showOptionView(false);
                // 隐藏表情
                mAdapter.showSmiliesView(false);

                // With touch-mode focusability off, a tap does not focus the field by itself.
                // onTouch instead moves the bar to TEXT, whose branch turns focusability back on
                // and requests focus.
                mInputView.setFocusableInTouchMode(false);
                mInputView.clearFocus();

                mKeyboardManager.hidePanelView();
                mKeyboardManager.hideKeyboard();

                break;
            case InputState.AUDIO:
                mAudioSwitch.setImageResource(R.drawable.icon_chat_keyboard_btn);
                mSmilieSwitch.setImageResource(R.drawable.icon_chat_smilies_btn);
                // 显示录音
                mRecordBtn.setVisibility(VISIBLE);
                mInputView.setVisibility(GONE);
                // 隐藏选项
                mAdapter.showOptionView(false);
                // 隐藏表情
                mAdapter.showSmiliesView(false);

                mInputView.setFocusableInTouchMode(false);
                mInputView.clearFocus();

                mKeyboardManager.hidePanelView();
                mKeyboardManager.hideKeyboard();

                // AUDIO hides the send button and shows the more switch, whatever text is in the
                // field.
                setShowSendBtn(false);

                break;
            case InputState.TEXT:
                mAudioSwitch.setImageResource(R.drawable.icon_chat_audio_btn);
                mSmilieSwitch.setImageResource(R.drawable.icon_chat_smilies_btn);
                mRecordBtn.setVisibility(GONE);
                mInputView.setVisibility(VISIBLE);
                // 隐藏选项
                mAdapter.showOptionView(false);
                // 隐藏表情
                mAdapter.showSmiliesView(false);

                // In touch mode a view can take focus only when it is focusable in touch mode, so
                // this flag is set before the requestFocus below.
                mInputView.setFocusableInTouchMode(true);
                mKeyboardManager.showKeyboard();
                // 获取焦点
                mInputView.requestFocus();

                // Restores the send button from the current text, since AUDIO may have hidden it.
                checkShowSendBtn();

                break;
            // SMILIE and MORE leave the send button and the more switch as they were.
            case InputState.SMILIE:
                mAudioSwitch.setImageResource(R.drawable.icon_chat_audio_btn);
                mSmilieSwitch.setImageResource(R.drawable.icon_chat_keyboard_btn);
                mRecordBtn.setVisibility(GONE);
                mInputView.setVisibility(VISIBLE);
                // 显示表情
                mAdapter.showSmiliesView(true);
                // 隐藏选项
                mAdapter.showOptionView(false);

                mInputView.setFocusableInTouchMode(false);
                mKeyboardManager.showPanelView();
                mInputView.requestFocus();
                break;
            case InputState.MORE:
                mAudioSwitch.setImageResource(R.drawable.icon_chat_audio_btn);
                mSmilieSwitch.setImageResource(R.drawable.icon_chat_smilies_btn);
                mRecordBtn.setVisibility(GONE);
                mInputView.setVisibility(VISIBLE);
                // 隐藏表情
                mAdapter.showSmiliesView(false);
                // 显示选项
                mAdapter.showOptionView(true);

                mInputView.setFocusableInTouchMode(false);
                mKeyboardManager.showPanelView();
                mInputView.clearFocus();
                break;
            default:
                break;
        }

        mCurrentState = state;
    }

    /**
     * Shows the send button when StringUtils.isEmpty reports StringUtils.trimEnd of the text as
     * non-empty; otherwise it shows the more switch.
     */
    private void checkShowSendBtn() {
        if (StringUtils.isEmpty(StringUtils.trimEnd(mInputView.getText().toString()))) {
            setShowSendBtn(false);
        } else {
            setShowSendBtn(true);
        }
    }

    /**
     * Keeps send and the more switch mutually exclusive: after any call, exactly one of them is
     * visible.
     */
    private void setShowSendBtn(boolean enable) {
        if (enable) {
            mSendBtn.setVisibility(VISIBLE);
            mMoreSwitch.setVisibility(GONE);

        } else {
            mSendBtn.setVisibility(GONE);
            mMoreSwitch.setVisibility(VISIBLE);
        }
    }

    private SimpleTextChangedListener mTextChangedListener = new SimpleTextChangedListener() {
        // Fires only when the text grew by exactly one, and reports the count new characters
        // starting at start. Typing 'a' at offset 3 gives start 3, before 0 and count 1, so insert
        // is 'a'. Pasting 'yz' over one character gives before 1 and count 2, so insert is 'yz'.
        // Deletions and larger pastes are not reported.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            /*
             * onTextChanged
             * 改变 edittext 当前值后 回调
             * @param s           changed string
             * @param start       insert 开始位置 insert
             * @param before      被替换 字符串 长度 default 0
             *                    ======> string substring(start, start + before)
             * @param count       新字符串 长度
             *                    ======> string substring(start, start + count)
             */
            if ((count - before) == 1) {
                // 仅仅输入一个字符
                String insert = s.toString().substring(start, start + count);
                mAdapter.onInputTextChanged(start, insert);
            }
        }

        // Runs after every edit, including setText calls from this class, so the send button
        // follows the text.
        @Override
        public void afterTextChanged(Editable editable) {
            checkShowSendBtn();
        }
    };
}
