package com.zennono.hula.core.ui.widgets;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The floating window (a minimised voice room) follows the user from screen to screen: it is
 * attached to each screen that comes to the front, and only that screen's detach takes it off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloatingWindowTest {

    @Test
    public void windowMovesToTheScreenInFrontAndLeavesOnlyWithIt() {
        Activity first = Robolectric.setupActivity(Activity.class);
        Activity second = Robolectric.setupActivity(Activity.class);
        ViewGroup firstContent = first.findViewById(android.R.id.content);
        ViewGroup secondContent = second.findViewById(android.R.id.content);
        // Built with the first screen, but on no screen until attachWindow.
        GlobalWindow window = new GlobalWindow(first);

        window.attachWindow(first);
        assertSame(firstContent, window.getParent());

        // A view has one parent: attaching to the second screen must take it off the first.
        window.attachWindow(second);
        assertSame(secondContent, window.getParent());
        // -1: the first screen no longer holds it.
        assertSame(-1, firstContent.indexOfChild(window));

        // The screen behind pausing late must not take the window off the one in front.
        window.detachWindow(first);
        assertSame(secondContent, window.getParent());

        window.detachWindow(second);
        assertNull(window.getParent());

        window.attachWindow(first);
        // closeWindow takes it off whichever screen holds it.
        window.closeWindow();
        assertNull(window.getParent());
    }
}
