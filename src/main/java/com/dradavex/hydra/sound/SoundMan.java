package com.dradavex.hydra.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.dalrilor.btr2free.AudioPool;

import java.io.IOException;

/**
 * Sound effects go to an AudioPool (22050 Hz mono 16-bit clips); music is played from an asset
 * through a MediaPlayer. Sound calls may come from any thread, the pool locks itself; the music
 * members are guarded by this object's lock.
 */
public class SoundMan {
   private final Context mContext;
   private final String mTag;
   private final AudioPool mPool;

   // Volume of later sound plays
   private volatile float mSoundVolume = 1.0f;

   // Current music, null when none
   private MediaPlayer mMusic = null;
   // True when pauseMusic() paused mMusic
   private boolean mMusicPaused = false;
   // Volume of the current and later music
   private float mMusicVolume = 1.0f;
   // Plays of the current music still to come after the one playing
   private int mMusicLoopsLeft = 0;

   /**
    * Creates the audio pool and starts its thread.
    * @param context context whose assets hold sounds and music
    * @param maxSounds number of sounds loaded or playing at once
    * @param maxCachedSounds number of wave files kept in memory
    * @param sampleRate requested rate, only logged: the pool always plays 22050 Hz
    * @param flag only logged
    * @param tag log tag
    */
   public SoundMan(Context context, int maxSounds, int maxCachedSounds, int sampleRate, boolean flag, String tag) {
      mContext = context;
      mTag = tag;
      Log.d(mTag, "Creating sound manager: " + maxSounds + " sounds, " + maxCachedSounds +
            " cached, rate " + sampleRate + " (pool plays 22050), flag " + flag);
      mPool = new AudioPool(context, maxSounds, maxCachedSounds);
      mPool.start();
   }

   /**
    * Ends the pool's thread, which releases its clips, and frees the music player.
    */
   public void release() {
      Log.d(mTag, "Releasing sound manager");
      mPool.quit();
      stopMusic();
   }

   /**
    * Loads an asset onto a clip, without autokill.
    * @return the sound id, or AudioPool.INVALID_ID on failure
    */
   public int loadSound(String path) {
      return mPool.loadSound(path, false);
   }

   /**
    * Plays a loaded sound at the current sound volume. Pan is not supported.
    * @return the sound id, or AudioPool.INVALID_ID for a bad id
    */
   public int playSound(int id, float pan, boolean loop) {
      Log.d(mTag, "playSound id " + id + " pan " + pan + " (pan unsupported) loop " + loop);
      return mPool.playSound(id, mSoundVolume, loop);
   }

   /**
    * Plays an asset once, scaled by the current sound volume.
    */
   public void playSound(String path, float volume) {
      mPool.playSound(path, volume * mSoundVolume);
   }

   public void stopSound(int id) {
      mPool.stopSound(id);
   }

   public void pauseSound(int id, boolean pause) {
      mPool.pauseSound(id, pause);
   }

   public void unloadSound(int id, boolean doNow) {
      mPool.unloadSound(id, doNow);
   }

   public void pauseAllSounds(boolean pause) {
      mPool.pauseAllSounds(pause);
   }

   public void cacheSoundData(String path) {
      mPool.cacheSoundData(path);
   }

   /**
    * Sets the volume of later sound plays.
    */
   public void setSoundVolume(float volume) {
      mSoundVolume = volume;
   }

   /**
    * Plays music from an asset, stopping any current music.
    * @param path asset name
    * @param loops -1 loops forever, otherwise the number of plays after the first (0 = once)
    */
   public synchronized void playMusic(String path, int loops) {
      stopMusic();
      Log.d(mTag, "Playing music '" + path + "' loops " + loops);

      MediaPlayer player = new MediaPlayer();
      AssetFileDescriptor fd = null;
      try {
         fd = mContext.getAssets().openFd(path);
         player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
         player.prepare();
      } catch(IOException e) {
         Log.e(mTag, "ERROR: Unable to play music '" + path + "'", e);
         player.release();
         return;
      } finally {
         if(fd != null) {
            try {
               fd.close();
            } catch(IOException e) {
               Log.e(mTag, "ERROR: Unable to close music '" + path + "'", e);
            }
         }
      }

      if(loops == -1) {
         player.setLooping(true);
      } else {
         mMusicLoopsLeft = loops;
         player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
               synchronized(SoundMan.this) {
                  // Ignore a player that was stopped and replaced meanwhile
                  if(mp == mMusic && mMusicLoopsLeft > 0) {
                     --mMusicLoopsLeft;
                     mp.start();
                  }
               }
            }
         });
      }
      player.setVolume(mMusicVolume, mMusicVolume);
      player.start();
      mMusic = player;
      mMusicPaused = false;
   }

   /**
    * Stops and frees the current music.
    */
   public synchronized void stopMusic() {
      if(mMusic != null) {
         mMusic.stop();
         mMusic.release();
         mMusic = null;
      }
      mMusicPaused = false;
   }

   /**
    * Pauses the current music if it is playing.
    */
   public synchronized void pauseMusic() {
      if(mMusic != null && mMusic.isPlaying()) {
         mMusic.pause();
         mMusicPaused = true;
      }
   }

   /**
    * Resumes music that pauseMusic() paused.
    */
   public synchronized void resumeMusic() {
      if(mMusic != null && mMusicPaused) {
         mMusic.start();
         mMusicPaused = false;
      }
   }

   public synchronized boolean isMusicPlaying() {
      return mMusic != null && mMusic.isPlaying();
   }

   /**
    * Sets the volume of the current and later music.
    */
   public synchronized void setMusicVolume(float volume) {
      mMusicVolume = volume;
      if(mMusic != null) {
         mMusic.setVolume(volume, volume);
      }
   }
}
