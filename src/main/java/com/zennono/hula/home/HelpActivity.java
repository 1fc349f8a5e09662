package com.zennono.hula.home;

import android.os.Bundle;

import com.zennono.hula.app.BrowserActivity;
import com.zennono.hula.core.Server;

/**
 * The help page: the disc_config HELP address, shown as the browser screen shows any page.
 */
public class HelpActivity extends BrowserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are put in before super.onCreate, so they are already in the intent when the
        // browser screen starts.
        getIntent().putExtra("title_text", getString(R.string.help));
        getIntent().putExtra("url", Server.getDiscUrl("HELP"));
        super.onCreate(savedInstanceState);
    }
}
