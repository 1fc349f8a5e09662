/*
 * Plays short UI sounds through one SoundPool on the system stream. Call init() first: it loads
 * each listed raw resource and maps its resource id to the sound id the pool returns. Every play
 * method looks up that map and returns a stream id; it returns -1 when the resource was not loaded
 * or playback threw. The stream id is what stop, pause and resume need, and these ignore ids of 0
 * or below. Callers get the instance through the lazily created getInstance().
 */
package com.zennono.hula.core.tools;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.zennono.hula.core.App;
import com.zennono.hula.core.R;

import java.util.LinkedHashMap;

public class Sounder {
    private static final float LEFT_VOLUME = 1.f;
    private static final float RIGHT_VOLUME = 1.f;
    private static final int PLAY_PRIORITY = 0;
    private static final float SOUND_RATE = 1.f;
    /**
     * The rate bounds, 0.5 and 2.0, are half and double speed.
     */
    private static final float MIN_RATE = 0.5f;
    private static final float MAX_RATE = 2.f;
    private static final int MAX_STREAM = 10;

    private static Sounder mInstance;
    private SoundPool mSoundPool;
    private LinkedHashMap<Integer, Integer> mSoundMap;

    @SuppressWarnings("deprecation")
    private Sounder() {
        mSoundMap = new LinkedHashMap<>();
        // API 21 and later build the pool through builders with AudioAttributes; older versions
        // use the deprecated constructor with the same stream type and stream limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
            SoundPool.Builder poolBuilder = new SoundPool.Builder();
            poolBuilder.setMaxStreams(MAX_STREAM);
            poolBuilder.setAudioAttributes(attrBuilder.build());
            mSoundPool = poolBuilder.build();
        } else {
            mSoundPool = new SoundPool(MAX_STREAM, AudioManager.STREAM_SYSTEM, 0);
        }
    }

    public static Sounder getInstance() {
        if (mInstance == null) {
            mInstance = new Sounder();
        }
        return mInstance;
    }

    public void init() {
        // Add sound here
        int[] soundList = {R.raw.sound_play_completed, R.raw.sound_upload_voice, R.raw.sound_hangup};
        for (int soundRes : soundList) {
            // SoundPool loads asynchronously, so a sound played right after init may not be ready
            // yet.
            int soundId = mSoundPool.load(App.getContext(), soundRes, 1);
            mSoundMap.put(soundRes, soundId);
        }
        Logger.info("Sounder", "init sounder ok");
    }

    /**
     * resId must be one that init loaded, because the map value is unboxed to int; unlike play,
     * this method does not check containsKey first.
     */
    public int getSoundId(int resId) {
        return mSoundMap.get(resId);
    }

    /**
     * SoundPool treats a loop of -1 as repeating until stopped and 0 as playing once; any other
     * value n plays n+1 times, so playMinRate(res, 2) plays three times at half speed.
     */
    public int playLoop(int resId) {
        return playSound(resId, -1, SOUND_RATE);
    }

    public int playOnce(int resId) {
        return playSound(resId, 0, SOUND_RATE);
    }

    public int playMinRate(int resId, int num) {
        return playSound(resId, num, MIN_RATE);
    }

    public int playMaxRate(int resId, int num) {
        return playSound(resId, num, MAX_RATE);
    }

    private int playSound(int resId, int num, float rate) {
        return playSound(resId, PLAY_PRIORITY, num, rate);
    }

    private int playSound(int resId, int priority, int num, float rate) {
        return play(resId, LEFT_VOLUME, RIGHT_VOLUME, priority, num, rate);
    }

    private int play(int resId, float leftVolume, float rightVolume, int priority, int num, float rate) {
        if (mSoundMap.containsKey(resId)) {
            return tryPlay(mSoundMap.get(resId), leftVolume, rightVolume, priority, num, rate);
        }
        // A resource that init did not load gives -1 rather than an error.
        return -1;
    }

    private int tryPlay(int soundId, float leftVolume, float rightVolume, int priority, int num, float rate) {
        int streamId = -1;
        try {
            // SoundPool.play returns 0 on failure, and a thrown exception leaves -1; stop, pause
            // and resume skip both values through their streamId > 0 check.
            streamId = mSoundPool.play(soundId, leftVolume, rightVolume, priority, num, rate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return streamId;
    }

    public void stop(int streamId) {
        if (streamId > 0) {
            try {
                mSoundPool.stop(streamId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void pause(int streamId) {
        if (streamId > 0) {
            try {
                mSoundPool.pause(streamId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void resume(int streamId) {
        if (streamId > 0) {
            try {
                mSoundPool.resume(streamId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        // Clearing the map means every later play call returns -1.
        mSoundMap.clear();
        mSoundPool.release();
    }
}
