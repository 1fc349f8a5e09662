package com.zennono.hula.home;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.Server;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.StringUtils;

/**
 * About the app: its name and version, and the terms and privacy pages of disc_config.
 */
public class AboutAppActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app_layout);
        initActionBar(true, R.string.about_us);

        TextView versionView = findView(R.id.about_app_version_tv);
        PackageInfo info = ApolloUtils.getPackageInfo(this);
        // Without package info or a version name, the layout's own text stays.
        if (info != null && !StringUtils.isEmpty(info.versionName)) {
            versionView.setText(StringUtils.format(R.string.about_version, info.versionName));
        }
        findView(R.id.about_app_terms_rl).setOnClickListener(this);
        findView(R.id.about_app_agreement_rl).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.about_app_terms_rl) {
            // "TERMS" and "AGREEMENT" are the disc_config keys that Server.getDiscUrl looks up.
            Navigation.startBrowserActivity(this, getString(R.string.about_terms), Server.getDiscUrl("TERMS"));
        } else if (v.getId() == R.id.about_app_agreement_rl) {
            Navigation.startBrowserActivity(this, getString(R.string.about_agreement), Server.getDiscUrl("AGREEMENT"));
        }
    }
}
