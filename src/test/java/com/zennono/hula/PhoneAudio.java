package com.zennono.hula;

import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone's microphone and speaker, which Robolectric lacks: its MediaRecorder writes no file and
 * its MediaPlayer plays only what it is told of. Here a recording is an AMR-NB file (12.2 kbit/s, a
 * 32-byte frame each 20 ms) of silence, as long as the recorder ran, and such a file plays for as
 * long as its frames last. Robolectric takes this recorder from robolectric.properties;
 * Screens.launch sets the player.
 */
@Implements(MediaRecorder.class)
public class PhoneAudio extends ShadowMediaRecorder {

    private static final byte[] HEADER = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);
    private static final int FRAME = 32;
    private static final int FRAME_MS = 20;

    private long mStarted;

    @Override
    @Implementation
    protected void start() {
        super.start();
        // Start and stop both read the real clock, not the phone's, so a recording lasts as long
        // as the test really waited (Screens.hold sleeps to keep pace).
        mStarted = System.currentTimeMillis();
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        // The app must have set an output file before recording, or this path is null.
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(silence(System.currentTimeMillis() - mStarted));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An AMR-NB recording of silence that lasts about that many milliseconds. */
    public static byte[] silence(long ms) {
        // Whole frames only: 1,050 ms gives 52 frames (1,040 ms), and under 20 ms gives the header
        // alone.
        int frames = (int) (ms / FRAME_MS);
        // The padding is zeros, so every frame's 31 bytes after its header stay silent.
        byte[] amr = Arrays.copyOf(HEADER, HEADER.length + frames * FRAME);
        for (int i = 0; i < frames; i++) {
            // the frame's header: mode 7 (12.2 kbit/s), quality bit set
            amr[HEADER.length + i * FRAME] = 0x3c;
        }
        return amr;
    }

    /** The phone's player plays an AMR file for as long as its frames last; other sources as before. */
    static void installSpeaker() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            File file = new File(path(source));
            try (InputStream in = Files.newInputStream(file.toPath())) {
                // A file that does not start with the AMR header, or cannot be read, gets null
                // instead of a length.
                if (!Arrays.equals(HEADER, in.readNBytes(HEADER.length))) {
                    return null;
                }
                // A trailing partial frame counts for nothing: 6 + 50 × 32 + 10 bytes is 50
                // frames, 1,000 ms.
                int frames = (int) ((file.length() - HEADER.length) / FRAME);
                // The second argument is the preparation delay; none, so the file is ready at
                // once.
                return new ShadowMediaPlayer.MediaInfo(frames * FRAME_MS, 0);
            } catch (IOException e) {
                return null;
            }
        });
    }

    /** The path or address the app gave the player (DataSource keeps it to itself). */
    private static String path(DataSource source) {
        try {
            // The field is private to DataSource, so it is read by name; if the name is not found,
            // the test fails with IllegalStateException.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
