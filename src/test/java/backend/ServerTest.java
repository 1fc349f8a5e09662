package backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * A test class run against the stand-in server, started with fresh state on the port
 * app_config.json names before its tests and stopped after them.
 */
public abstract class ServerTest {

    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
