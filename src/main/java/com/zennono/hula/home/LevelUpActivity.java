package com.zennono.hula.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.db.mgt.PermissionDBManager;
import com.zennono.hula.core.tools.UserPermission;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.StringUtils;

import java.util.List;

/**
 * Tells the user they reached a new level ("user_level", from "old_level") and what it unlocks.
 */
public class LevelUpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_up_layout);
        int level = getIntent().getIntExtra("user_level", 0);
        // Missing extras give level 0.
        int old = getIntent().getIntExtra("old_level", 0);

        TextView levelView = findView(R.id.level_up_level_tv);
        levelView.setText(StringUtils.format(R.string.level_number, level));

        StringBuilder text = new StringBuilder();
        // These are the permissions gained from old to level. The result may be null, which leaves
        // the text empty.
        List<Integer> permissions = UserPermission.getNewPermission(old, level);
        if (permissions != null) {
            for (int id : permissions) {
                String name = PermissionDBManager.getInstance().getName(id);
                // One name per line. The final newline is trimmed off below.
                text.append(LanguageManager.getValue(LanguageManager.CONFIG_PERMISSION, name)).append('\n');
            }
        }
        TextView permissionView = findView(R.id.level_up_permission_tv);
        permissionView.setText(text.toString().trim());
        // Hidden when the new level unlocks nothing.
        permissionView.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);

        findView(R.id.level_up_confirm_btn).setOnClickListener(v -> smoothFinish());
    }
}
