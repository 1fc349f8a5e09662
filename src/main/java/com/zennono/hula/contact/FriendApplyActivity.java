/*
 * Lets the user write a friend request message and a remark name for the user given by the "uid"
 * extra, then send them. The fields are prefilled from stored preferences. With none stored, the
 * message falls back to a greeting built from the user's own nickname and the remark to the
 * target's nickname. Pressing the send menu stores both values and posts action 36 through
 * API.userApi. onReceiveResult closes with RESULT_OK and the uid when the server answers code 1000
 * with a true result, and mRequesting blocks a second send until an answer arrives.
 */
package com.zennono.hula.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.Relation;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.xtext.CEditText;
import com.zennono.hula.core.utils.StringUtils;

/**
 * 添加好友留言界面。
 */
public class FriendApplyActivity extends BaseActivity implements HttpReceiver {
    private int mUserId;
    private String mNickname;
    private CEditText mContentView;
    private CEditText mRemarkView;
    private boolean mRequesting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_apply_layout);
        getBundle(savedInstanceState);

        initActionBar(true, R.string.apply_for_verification);
        createTextMenu(R.string.send);
        setMenuVisible(true);

        initView();
        initData();
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mUserId = getIntent().getIntExtra("uid", 0);
            mNickname = getIntent().getStringExtra("nickname");
        } else {
            mUserId = savedInstanceState.getInt("uid", 0);
            mNickname = savedInstanceState.getString("nickname");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("uid", mUserId);
        outState.putString("nickname", mNickname);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        mContentView = findView(R.id.friend_apply_content_et);
        mRemarkView = findView(R.id.friend_apply_remark_et);
        // Gaining focus with empty text turns the hint, which holds the suggested remark, into
        // real text so it can be edited.
        mRemarkView.setOnFocusChangeListener((view, hasFocus) -> {
            Editable text = mRemarkView.getText();
            if (hasFocus && text.length() == 0) {
                mRemarkView.setText(mRemarkView.getHint());
            }
        });
        // Clicking the field's drawable clears the hint, so a later focus on empty text no longer
        // restores it.
        mRemarkView.setListener(new CEditText.OnEditTextDrawableEventListener() {
            @Override
            public void onEditTextDrawableClick(View v) {
                mRemarkView.setHint(null);
            }

            @Override
            public void onEditTextDrawableShow(View v) {

            }

            @Override
            public void onEditTextDrawableHide(View v) {

            }
        });
    }

    private void initData() {
        String prefContent = Prefs.getApplyContent();
        // With no stored content, the message is introduce_prefix formatted with the user's own
        // nickname.
        String content = StringUtils.isEmpty(prefContent) ? StringUtils.format(getString(R.string.introduce_prefix), AppData.getNickname()) : prefContent;

        String prefRemark = Prefs.getApplyRemark(mUserId);
        // The remark is stored per target uid and falls back to the target's nickname. It is set
        // as a hint rather than text, so an unfocused, untouched field sends an empty remark.
        String remark = StringUtils.isEmpty(prefRemark) ? mNickname : prefRemark;

        mContentView.setText(content);
        mRemarkView.setHint(remark);

        Editable text = mContentView.getText();
        // Places the cursor after the prefilled message, or at 0 when there is no text.
        mContentView.setSelection(text != null ? text.length() : 0);
    }

    @Override
    public void onMenuItemClick() {
        // Presses are ignored while a send is in flight.
        if (!mRequesting) {
            if (!Relation.isFriend(mUserId)) {
                sendApply();
            } else {
                // If the target is already a friend nothing is sent: a toast is shown and the
                // activity closes with RESULT_OK but no uid extra.
                showToast(R.string.res_code_1121);
                setResult(RESULT_OK);
                smoothFinish();
            }
        }
    }

    private void sendApply() {
        showLoadingDialog(R.string.dispose_now);
        mRequesting = true;

        String content = mContentView.getText().toString().trim();
        String remark = mRemarkView.getText().toString().trim();

        // Both texts are saved before the request, so they are kept for next time even if it
        // fails.
        Prefs.setApplyContent(content);
        Prefs.setApplyRemark(mUserId, remark);
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.putInt("fuid", mUserId);
        data.putString("content", content);
        data.putString("remark", remark);
        API.userApi(this, (byte) 36, data);
    }

    @Override
    public void onReceiveResult(int action, BaseRespData resultData) {
        switch (action) {
            case 36:
                mRequesting = false;
                dismissLoadingDialog();
                // Only code 1000 is read as a result; a false result inside it shows a generic
                // error and leaves the screen open.
                if (resultData.getCode() == 1000) {
                    ResultRespData respData = (ResultRespData) resultData;
                    if (respData.isResult()) {
                        Intent intent = new Intent();
                        intent.putExtra("uid", mUserId);
                        setResult(RESULT_OK, intent);
                        smoothFinish();
                    } else {
                        showToast(R.string.default_error_tip);
                    }
                } else {
                    showToast(resultData.getDesc());
                }
                break;
        }
    }
}
