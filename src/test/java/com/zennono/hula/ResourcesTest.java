package com.zennono.hula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The resources that aapt packs (the app's own and the AARs') reach the app under Robolectric
 * through the generated R classes. The manifest's HulaApp is not in the build yet, so a plain
 * Application stands in for it here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void appResourcesAndAarResourcesLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Hula", context.getString(R.string.app_name));

        // The app's theme inherits from the support library's, whose attributes come from the
        // appcompat AAR's res/ and are read back through that AAR's own R class.
        context.setTheme(R.style.AppTheme);
        // The styleable comes from the appcompat AAR's R class, not the app's R, so this also
        // checks that the AAR's ids were generated.
        TypedArray a = context.obtainStyledAttributes(android.support.v7.appcompat.R.styleable.AppCompatTheme);
        assertTrue(a.hasValue(android.support.v7.appcompat.R.styleable.AppCompatTheme_colorAccent));
        // The default here is true, so false can only come from the theme turning the action bar
        // off.
        assertFalse(a.getBoolean(android.support.v7.appcompat.R.styleable.AppCompatTheme_windowActionBar, true));
        // The TypedArray goes back to its pool; it must not be read after this.
        a.recycle();

        // An AppCompat activity, which refuses any other theme, starts with it and no action bar.
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // Null shows that the theme's windowActionBar=false reached the activity.
        assertNull(activity.getSupportActionBar());
    }
}
