/*
 * Comment input panel that pairs a message editor bar with a smilies panel and switches between
 * the soft keyboard and the smilies view through a KeyboardManager. onFinishInflate wires up the
 * editor once the child views exist. init must then be called before any method that shows or
 * hides the keyboard, because those methods use the manager that init creates. Callers set the
 * did, tid, rid and target values beforehand, and pressing send passes them, together with the
 * typed text, to the CommentPanelListener.
 */
package com.zennono.hula.discover.core.widgets;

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
import com.zennono.hula.discover.R;
import com.zennono.hula.smilies.tools.SmiliesFilter;
import com.zennono.hula.smilies.view.SmiliesLayout;

/**
 * 评论面板
 */
public class CommentPanel2 extends LinearLayout implements MessageEditorBar.MessageEditListener {

    /**
     * Receives the values set on the panel unchanged, plus the typed text, which is never empty.
     */
    public interface CommentPanelListener {
        void onAddComment(String did, String tid, String rid, int target, String content);
    }

    /**
     * These four values are not cleared after a send, so consecutive comments reuse them until the
     * caller changes them.
     */
    private String mDid;
    private String mTid;
    private String mRid;
    private int mTarget;
    private MessageEditorBar mEditorBar;              // 输入栏
    private SmiliesLayout mSmiliesView;               // 表情视图
    private KeyboardManager mKeyboardManager;         // 键盘管理器
    private CommentPanelListener mListener;              // 监听器

    public CommentPanel2(Context context) {
        super(context);
    }

    public CommentPanel2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentPanel2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CommentPanel2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEditorBar = findViewById(R.id.comment_message_editor_bar);
        mSmiliesView = findViewById(R.id.comment_panel_smilies_view);

        // 初始化消息编辑
        EditText editView = mEditorBar.getEditView();
        // Requires both child views to be in the inflated layout; setFilters replaces any filters
        // the edit field already had.
        editView.setFilters(new InputFilter[]{new SmiliesFilter(512)});
        mSmiliesView.init(editView, 18, true);
        mEditorBar.setListener(this);
    }

    /**
     * Must run after inflation, because it hands the keyboard manager the smilies view and edit
     * field found in onFinishInflate.
     */
    public void init(Activity activity, View rootView) {
        // 初始化键盘管理器
        mKeyboardManager = new KeyboardManager(activity);
        mKeyboardManager.bind(rootView, mSmiliesView, mEditorBar.getEditView());
    }

    @Override
    public void onTouchInputView() {
        mEditorBar.setImageResource(R.drawable.icon_chat_smilies_btn);
        mKeyboardManager.showKeyboard();
    }

    @Override
    public void onClickSmiliesView() {
        // The button icon shows the mode a tap would switch to. While the smilies view is visible,
        // a tap returns to the keyboard and shows the smilies icon; otherwise it opens the panel
        // and shows the keyboard icon.
        if (mSmiliesView.getVisibility() == VISIBLE) {
            mEditorBar.setImageResource(R.drawable.icon_chat_smilies_btn);
            mKeyboardManager.showKeyboard();
        } else {
            mEditorBar.setImageResource(R.drawable.icon_chat_keyboard_btn);
            mKeyboardManager.showPanelView();
        }
    }

    @Override
    public void onClickSendButton() {
        String content = mEditorBar.getText();
        // Nothing is sent when the text is empty or no listener is set. The field is cleared only
        // after a send, so typed text stays in place while no listener is attached.
        if (!StringUtils.isEmpty(content) && mListener != null) {
            // 添加评论
            mListener.onAddComment(mDid, mTid, mRid, mTarget, content);
            mEditorBar.setText("");
        }
    }

    public void setDid(String did) {
        mDid = did;
    }

    public boolean isDid(String did) {
        // Returns false whenever no did has been set, even when the argument is null as well.
        return mDid != null && mDid.equals(did);
    }

    public String did() {
        return mDid;
    }

    public void setTid(String tid) {
        mTid = tid;
    }

    public void setRid(String rid) {
        mRid = rid;
    }

    public void setTarget(int target, String nickname) {
        // The target is stored even when the nickname is empty, and in that case the hint is
        // cleared; otherwise the hint is the reply string followed by the nickname and a colon.
        mTarget = target;
        if (StringUtils.isEmpty(nickname)) {
            mEditorBar.setHint("");
        } else {
            mEditorBar.setHint(getContext().getString(R.string.reply) + nickname + ":");
        }
    }

    public void setText(String text) {
        mEditorBar.setText(text);
    }

    public String text() {
        return mEditorBar.getText();
    }

    /**
     * 设置可见，不弹出键盘
     *
     * @return CommentPanel2
     */
    public CommentPanel2 visible() {
        // Unlike normal, show and hide, this leaves both the keyboard and the smilies view alone,
        // and returns the panel so calls can be chained.
        setVisibility(VISIBLE);
        return this;
    }

    /**
     * 是否显示中
     *
     * @return 显示返回true
     */
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * 正常显示
     */
    public void normal() {
        // Resting state: the panel is shown with the smilies view hidden, the icon reset and the
        // keyboard closed.
        setVisibility(VISIBLE);
        mSmiliesView.setVisibility(GONE);
        mEditorBar.setImageResource(R.drawable.icon_chat_smilies_btn);
        mKeyboardManager.hideKeyboard();
    }

    /**
     * 显示评论面板
     */
    public void show() {
        // Same as normal, except that it opens the keyboard for typing straight away.
        setVisibility(VISIBLE);
        mSmiliesView.setVisibility(GONE);
        mEditorBar.setImageResource(R.drawable.icon_chat_smilies_btn);
        mKeyboardManager.showKeyboard();
    }

    /**
     * 隐藏评论面板
     */
    public void hide() {
        // Hides the whole panel and resets the smilies view and icon, so the next show starts in
        // keyboard mode.
        setVisibility(GONE);
        mSmiliesView.setVisibility(GONE);
        mEditorBar.setImageResource(R.drawable.icon_chat_smilies_btn);
        mKeyboardManager.hideKeyboard();
    }

    public void setListener(CommentPanelListener listener) {
        mListener = listener;
    }
}
