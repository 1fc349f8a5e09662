package com.zennono.hula;

import static org.junit.Assert.assertEquals;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.Calls;

import backend.BackendServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * What a test of the app's jobs runs in: the stand-in server on the port the app's settings name,
 * for the whole class, and the screens of each test closed after it, as the app's process would
 * end, so that App's screen list starts empty for the next test; the second users (Peers) a test
 * made are closed with them.
 */
public abstract class JobsTest {

    protected static BackendServer server;
    protected Screens screens;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server for all the tests of the class.
        server = BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The app logs in as the user (whose session there ends), its socket bound; gives the uid. */
    protected int logInAs(Peer user) {
        // The sign-in code is read from the server, as the phone's SMS would show it.
        screens = Screens.launch().logIn(user.mobile(), server::sentCode);
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        // Waits until the socket is connected, so that pushes reach the app.
        Calls.await(App::isConnected);
        return AppData.getUid();
    }

    @After
    public void closeScreens() {
        if (screens != null) {
            screens.closeAll();
        }
        // Peers are closed even when no screens were opened.
        Peer.closeAll();
    }
}
