/*
 * Checks BTRLib's sound layer: loading, playing and unloading clips through the AudioPool thread,
 * the clip cache, music, and shutdown. pool and clip reach private state by reflection, going from
 * BTRLib's mSoundMan to its mPool and then to the pool's mSounds list. clip maps sound id n to
 * list index n-1. Tests that start the activity call quitSound, which ends the pool thread, as the
 * last test checks.
 */
package com.dalrilor.btr2free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    private static BTRActivity start() {
        return Robolectric.buildActivity(BTRActivity.class).setup().get();
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField on the runtime class finds only fields declared directly on that class,
        // not inherited ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static AudioPool pool(BTRLib lib) throws Exception {
        return (AudioPool) field(field(lib, "mSoundMan"), "mPool");
    }

    private static AudioClip clip(AudioPool pool, int id) throws Exception {
        return ((List<AudioClip>) field(pool, "mSounds")).get(id - 1);
    }

    @Test
    public void loadedSoundPlaysPausesResumesStopsAndUnloads() throws Exception {
        start();
        BTRLib lib = BTRLib.getInstance();
        AudioPool pool = pool(lib);
        AtomicBoolean heard = new AtomicBoolean();
        // The listener sees bytes written to any AudioTrack. A 0x5A byte in them counts as proof
        // that the clip's data reached a track.
        ShadowAudioTrack.OnAudioDataWrittenListener l = (t, data, f) -> {
            for (byte b : data) if (b == 0x5A) heard.set(true);
        };
        ShadowAudioTrack.addAudioDataListener(l);
        int id = lib.loadSound("tiny.wav");
        AudioClip c = clip(pool, id);
        try {
            assertEquals(id, lib.playSound(id, 0f, true));
            long end = System.currentTimeMillis() + 2000;
            // Polls for up to 2 s until data has been written and the pool thread sits in a timed
            // wait, which the assertion message calls the end of a pool pass.
            while (!(heard.get() && pool.getState() == Thread.State.TIMED_WAITING)
                    && System.currentTimeMillis() < end) Thread.sleep(10);
            assertTrue(heard.get());
            assertEquals("pool pass ends", Thread.State.TIMED_WAITING, pool.getState());
            assertEquals(AudioClip.STATE_PLAYING, c.getState());
            lib.pauseAllSounds();
            assertEquals(AudioClip.STATE_PAUSED, c.getState());
            lib.resumeAllSounds();
            assertEquals(AudioClip.STATE_PLAYING, c.getState());
            lib.stopSound(id);
            assertEquals(AudioClip.STATE_STOPPED, c.getState());
            // A stopped clip stays unavailable until it is unloaded. Unloading with true frees the
            // slot, and playing the old id then returns INVALID_ID.
            assertFalse(c.available);
            lib.unloadSound(id, true);
            assertTrue(c.available);
            assertEquals(AudioPool.INVALID_ID, lib.playSound(id, 0f, false));
        } finally {
            ShadowAudioTrack.removeAudioDataListener(l);
            c.mLoop = false;
            lib.quitSound();
        }
    }

    @Test
    public void badFilesAndTooManySoundsAreRefused() throws Exception {
        start();
        BTRLib lib = BTRLib.getInstance();
        // A file that is not WAV, or is missing, must be refused with INVALID_ID. A stereo file
        // loads but must not reach the playing state.
        assertEquals(AudioPool.INVALID_ID, lib.loadSound("notwav.wav"));
        assertEquals(AudioPool.INVALID_ID, lib.loadSound("missing.wav"));
        int stereo = lib.loadSound("stereo.wav");
        lib.playSound(stereo, 0f, true);
        assertNotEquals(AudioClip.STATE_PLAYING, clip(pool(lib), stereo).getState());
        // The stereo clip already holds one slot, so MAX_SOUNDS - 1 more loads fill the pool and
        // the next load is refused.
        for (int i = 1; i < BTRLib.MAX_SOUNDS; i++) {
            assertNotEquals(AudioPool.INVALID_ID, lib.loadSound("tiny.wav"));
        }
        assertEquals(AudioPool.INVALID_ID, lib.loadSound("tiny.wav"));
        lib.quitSound();
    }

    @Test
    public void cacheKeepsUsedEntryAndEvictsOldestUnused() {
        // tiny2.wav is loaded and therefore in use. After tiny3 and tiny4 are cached, caching
        // tiny.wav must evict tiny3.wav, the oldest unused entry, and keep tiny2.wav.
        AudioPool pool = new AudioPool(RuntimeEnvironment.getApplication(), 1, 3);
        assertNotEquals(AudioPool.INVALID_ID, pool.loadSound("tiny2.wav", false));
        pool.cacheSoundData("tiny3.wav");
        pool.cacheSoundData("tiny4.wav");
        ShadowLog.clear();
        pool.cacheSoundData("tiny.wav");
        assertTrue(ShadowLog.getLogsForTag("libbtr2").stream()
                .anyMatch(e -> e.msg.equals("Ejecting audio file 'tiny3.wav' from cache")));
    }

    @Test
    public void oneShotSoundWaitsWhileThePoolUpdatesItsClips() throws Exception {
        // While the test holds the pool's monitor, playSound blocks on the game thread and the
        // clip stays available. Once the monitor is released, the clip reaches the playing state.
        AudioPool pool = new AudioPool(RuntimeEnvironment.getApplication(), 1, 1);
        Thread game = new Thread(() -> pool.playSound("tiny.wav", 0f));
        synchronized (pool) {
            game.start();
            game.join(1000);
            assertTrue(game.isAlive());
            assertTrue(clip(pool, 1).available);
        }
        game.join(5000);
        assertEquals(AudioClip.STATE_PLAYING, clip(pool, 1).getState());
    }

    @Test
    public void musicPausesWithRendererAndResumesOnlyAfterPause() throws Exception {
        // Every data source gets a 100 ms duration and no preparation delay, so playMusic can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        BTRRenderer renderer = start().getMainLayout().getGameView().getRenderer();
        BTRLib lib = BTRLib.getInstance();
        lib.playMusic("tiny.wav");
        assertTrue(lib.isMusicPlaying());
        // Pausing the renderer pauses the music. resumeMusic restarts it after that pause, but not
        // after stopMusic.
        renderer.onPause();
        assertFalse(lib.isMusicPlaying());
        lib.resumeMusic();
        assertTrue(lib.isMusicPlaying());
        lib.stopMusic();
        assertFalse(lib.isMusicPlaying());
        lib.resumeMusic();
        assertFalse(lib.isMusicPlaying());
        lib.quitSound();
    }

    @Test
    public void quitSoundEndsThePoolThread() throws Exception {
        start();
        AudioPool pool = pool(BTRLib.getInstance());
        // quitSound must end the pool thread within 2 s.
        assertTrue(pool.isAlive());
        BTRLib.getInstance().quitSound();
        pool.join(2000);
        assertFalse(pool.isAlive());
    }
}
