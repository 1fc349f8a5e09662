/*
 * Lets the user edit their nickname and hands it back to the caller without saving it. The input
 * starts with the cached nickname. The save item is shown only while the trimmed text is non-empty
 * and differs from that starting value, and pressing it returns the trimmed text as the "nickname"
 * extra with RESULT_OK.
 */
package com.zennono.hula.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.xtext.CEditText;
import com.zennono.hula.core.utils.StringUtils;

/**
 * 编辑用户昵称界面
 */
public class UserNicknameEditorActivity extends BaseActivity{

    private CEditText user_nickname_editor_input_et;//昵称输入框
    
    /**
     * Baseline for the change check. initData turns null into "" so the listener always has a
     * value to compare against.
     */
    private String nickname;//原始昵称
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_nickname_editor_layout);
        initView();
        initData();
        initActionBar(true, R.string.nick_name);
        createTextMenu(R.string.save);
    }
    
    private void initView() {
        user_nickname_editor_input_et=findView(R.id.user_nickname_editor_input_et);
        user_nickname_editor_input_et.addTextChangedListener(new SimpleTextChangedListener(){
            
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String newNickname=user_nickname_editor_input_et.getText().toString().trim();
                // Trimming first means a name changed only by surrounding spaces still counts as
                // unchanged.
                if (StringUtils.isNullOrEmpty(newNickname) || newNickname.equals(nickname)) {
                    setMenuVisible(false);
                }else {
                    setMenuVisible(true);
                }
            }
            
        });
    }
    
    private void initData() {
        nickname=AppData.getNickname();
        if (nickname == null) {
            nickname="";
        }
        user_nickname_editor_input_et.setText(nickname);
        // Puts the cursor after the prefilled text.
        user_nickname_editor_input_et.setSelection(user_nickname_editor_input_et.getText().length());
    }
    
    @Override
    public void onMenuItemClick() {
        // Trimmed again so that the returned value is the same text the change check compared.
        String newNickname=user_nickname_editor_input_et.getText().toString().trim();
        Intent intent= new Intent();
        intent.putExtra("nickname", newNickname);
        setResult(RESULT_OK, intent);
        smoothFinish();
    }

    
    
    
    
}
