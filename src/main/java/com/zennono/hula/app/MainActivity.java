package com.zennono.hula.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.zennono.hula.R;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen that a log-in ends on: it hosts the app's tab pages. The lobby, contacts,
 * discover and personal pages are added here as each joins the build.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_layout);
        List<Fragment> pages = new ArrayList<>();
        ViewPager pager = findView(R.id.main_pager_vp);
        pager.setAdapter(new BaseFragmentAdapter<>(getSupportFragmentManager(), pages));
    }
}
