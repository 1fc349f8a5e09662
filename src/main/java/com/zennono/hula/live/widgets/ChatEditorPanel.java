/*
 * A chat input panel that combines a message editor bar with a smilies picker and switches between
 * the soft keyboard and the picker through a KeyboardManager. onFinishInflate wires up the child
 * views. init must then be called with the activity and panel view before show, hide or any editor
 * callback, because they all use the manager. Sent text and keyboard show and hide events go to
 * the ChatEditorListener when one is set.
 */
package com.zennono.hula.live.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zennono.hula.core.tools.KeyboardManager;
import com.zennono.hula.core.ui.widgets.MessageEditorBar;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.smilies.tools.SmiliesFilter;
import com.zennono.hula.smilies.view.SmiliesLayout;

public class ChatEditorPanel extends LinearLayout implements MessageEditorBar.MessageEditListener, KeyboardManager.KeyboardListener {

    private MessageEditorBar mEditorBar;
    private SmiliesLayout mSmiliesView;
    private KeyboardManager mKeyboardManager;
    private ChatEditorListener mListener;

    public ChatEditorPanel(Context context) {
        super(context);
    }

    public ChatEditorPanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatEditorPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ChatEditorPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The inflated layout must contain both ids; otherwise the calls on mEditorBar or mSmiliesView
     * throw.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEditorBar = findViewById(R.id.voice_room_message_editor_bar);
        mSmiliesView = findViewById(R.id.voice_room_message_smilies_view);
        // 输入框
        EditText editText = mEditorBar.getEditView();
        // 设置表情转换的过滤器
        editText.setFilters(new InputFilter[]{new SmiliesFilter(256)});
        // 表情选择布局
        mSmiliesView.init(editText, 18, true);
        // 事件监听
        mEditorBar.setListener(this);
    }

    /**
     * Must run after inflation, because it reads mSmiliesView and the editor's EditText.
     */
    public void init(Activity activity, View panelView) {
        mKeyboardManager = new KeyboardManager(activity);
        mKeyboardManager.bind(panelView, mSmiliesView, mEditorBar.getEditView());
        mKeyboardManager.setListener(this);
    }

    public void setListener(ChatEditorListener listener) {
        this.mListener = listener;
    }

    // 触摸输入框
    @Override
    public void onTouchInputView() {
        mEditorBar.setImageResource(R.drawable.icon_chat_smilies_btn);
        mKeyboardManager.showKeyboard();
    }

    // 点击表情按钮
    @Override
    public void onClickSmiliesView() {
        // The button icon always shows the mode the next tap opens: the smilies icon while the
        // picker is up, and the keyboard icon while the keyboard is up.
        if (mSmiliesView.getVisibility() == VISIBLE) {
            mEditorBar.setImageResource(R.drawable.icon_chat_smilies_btn);
            mKeyboardManager.showKeyboard();
        } else {
            mEditorBar.setImageResource(R.drawable.icon_chat_keyboard_btn);
            mKeyboardManager.showPanelView();
        }
    }

    // 点击发送按钮
    @Override
    public void onClickSendButton() {
        // When the text is empty by StringUtils.isEmpty, or no listener is set, nothing is sent
        // and the text stays in the box.
        String text = mEditorBar.getText();
        if (!StringUtils.isEmpty(text) && mListener != null) {
            mListener.onSendTextMessage(text);
            mEditorBar.setText("");
        }
    }

    /**
     * The picker is hidden first, so the panel always opens in keyboard mode.
     */
    public void show() {
        setVisibility(VISIBLE);
        mSmiliesView.setVisibility(GONE);
        mEditorBar.setImageResource(R.drawable.icon_chat_smilies_btn);
        mKeyboardManager.showKeyboard();
    }

    /**
     * With the picker open, the listener is told here directly. In the keyboard branch only the
     * keyboard is hidden, and any listener call comes through onKeyboardHide if the manager
     * reports it.
     */
    public void hide() {
        if (mSmiliesView.getVisibility() == VISIBLE) {
            setVisibility(GONE);
            mKeyboardManager.hidePanelView();
            if (mListener != null) {
                mListener.onKeyboardHide();
            }
        } else {
            mKeyboardManager.hideKeyboard();
            setVisibility(GONE);
        }
    }

    @Override
    public void onKeyboardShow() {
        if (mListener != null) {
            mListener.onKeyboardShow();
        }
    }

    /**
     * A keyboard hide while the picker is visible is a switch to the picker, so the panel stays
     * open and the listener is not told.
     */
    @Override
    public void onKeyboardHide() {
        if (mSmiliesView.getVisibility() == GONE) {
            setVisibility(GONE);
            // 监听回调
            if (mListener != null) {
                mListener.onKeyboardHide();
            }
        }
    }

    public interface ChatEditorListener {
        void onSendTextMessage(String text);
        void onKeyboardShow();
        void onKeyboardHide();
    }
}
