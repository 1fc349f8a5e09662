package backend;

import com.zennono.hula.core.TestApp;
import com.zennono.hula.core.db.model.IMMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App as the tests run it (TestApp), keeping the channel messages its socket service hands it,
 * which HulaApp would pass on to the channel handlers of their msgType.
 */
public class RecordingApp extends TestApp {

    /**
     * Static, shared across tests and cleared before each; copy-on-write lets tests read while
     * messages arrive.
     */
    static final List<IMMessage> MESSAGES = new CopyOnWriteArrayList<>();

    @Override
    public void onChannelMessage(boolean reconnection, IMMessage message) {
        MESSAGES.add(message);
    }
}
