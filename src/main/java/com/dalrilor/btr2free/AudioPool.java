package com.dalrilor.btr2free;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The pool is a thread that updates every clip, then sleeps SLEEP_TIME ms. A sound ID is the clip
 * index plus 1, so INVALID_ID (0) never names a clip.
 */
public final class AudioPool extends Thread {
   /**
    * This is the pause between update passes, in milliseconds.
    */
   private static final int SLEEP_TIME = 20;
   private static final int INVALID_INDEX = -1;
   private final Context mContext;

   // Running state, thread is running if true
   private volatile boolean mRunning = true;

   // All of the loaded sounds
   private ArrayList<AudioClip> mSounds;

   // Cached waveform data, saves memory by not having to double allocate
   private final WaveFile[] mCache;

   // Invalid ID number, error
   public static final int INVALID_ID = 0;

   // Initialize this audio pool
   public AudioPool(Context context, int maxSounds, int maxCache) {
      // Save context for loading assets later
      mContext = context;

      // We can't possibly have a cached size smaller than our max number of sounds
      if(maxCache <= maxSounds) {
         // The cache is raised to at least maxSounds entries, so every clip can hold a different
         // file. For example, maxSounds 8 with maxCache 4 gives 8.
         maxCache = maxSounds;
      }
      android.util.Log.d("libbtr2", "Creating audio cache of " + maxCache + " files");
      mCache = new WaveFile[maxCache];

      // Create the audio clips
      android.util.Log.d("libbtr2", "Creating audio pool capable of " + maxSounds + " simultaneous sounds");
      createAudioClips(maxSounds);
   }

   @Override
   public void run() {
      // Output startup message to logcat
      android.util.Log.d("libbtr2","Starting sound thread (" + this + ") ...");
      // mRunning is volatile so that quit() called from another thread ends this loop.
      while(mRunning) {
         // Prevent other threads from updating us while we update the audio thread
         synchronized(this) {
            // This uses the same lock as the synchronized public methods, so clip state cannot
            // change partway through a pass.
            for(int i=0; i<mSounds.size(); ++i) {
               // Update all sounds, each audio clip is responsible for
               // pushing samples into the audio stream if it(they) are playing
               mSounds.get(i).update();
            }
         }

         // Sleep for a preset time
         try {
            // An interrupt is ignored. Only quit() ends the loop.
            Thread.sleep(SLEEP_TIME);
         } catch(InterruptedException e) {
            // Keep going
         }
      }

      // Free resources used by all sounds
      synchronized(this) {
         // All clips are released on this thread once the loop exits. After this no clip can play
         // again.
         for(int i=0; i<mSounds.size(); ++i) {
            mSounds.get(i).release();
         }
      }
     
      // Output finish message to logcat
      android.util.Log.d("libbtr2","Stopping sound thread (" + this + ") ...");
   }

   // Prepare the thread to quit the next iteration
   public void quit() {
      mRunning = false;
   }

   /**
    * Loads (or takes from the cache) a file and plays it once on a free
    * audio clip, which is released automatically when it finishes.
    * @param fileName name of asset file to play
    * @param volume volume to play the sound
    */
   public synchronized void playSound(String fileName, float volume) {
      // Index of sound we will use to play the sound in the pool
      android.util.Log.d("libbtr2", "Attempting to play one-shot sound file: '" + fileName + "'");
      // One-shot sounds are autokill and unlooped, so the clip returns to the pool when the sound
      // ends. No ID is returned to the caller.
      int i = getFreeSoundIndex();
      if(i == INVALID_INDEX) {
         android.util.Log.e("libbtr2","ERROR: Unable to load sound '" + fileName + "', too many sounds loaded");
      } else {
         try {
            // Update cache and reference
    	    WaveFile wave = getCachedWaveData(fileName);
            if(wave == null) {
               android.util.Log.d("libbtr2", "Cache MISS on Audio file '" + fileName + "'");
               wave = getWaveFileData(fileName);
               addCachedWaveData(wave);
            } else {
               // Increment the id each play
               wave.mID = WaveFile.mNextID++;
               // On a hit, the entry gets a fresh mID above, so eviction treats it as the most
               // recently used.
               android.util.Log.d("libbtr2", "Cache HIT on Audio file '" + fileName + "'");
            }

            AudioClip ac = mSounds.get(i);

            // Assign data source
            ac.setDataSrc(wave);
            // Autokill is set before play so that the end of playback frees the clip.
            ac.mAutokill = true;
            ac.play(volume, false);

            // Mark the clip as in use
            ac.available = false;
         } catch(IOException e) {
            // Couldn't load the sound file
            android.util.Log.e("libbtr2","ERROR: Unable to load sound file: '" + fileName + "'", e);
         }
      }
   }

   /**
    * Loads (or takes from the cache) a file onto a free audio clip.
    * @param fileName name of asset file to load
    * @param autokill whether or not that file should autokill after stopping
    * @return int sound id, or INVALID_ID for error
    */
   public synchronized int loadSound(String fileName, boolean autokill) {
      android.util.Log.d("libbtr2", "Attempting to lound sound file: '" + fileName + "'");
      int i = getFreeSoundIndex();
      int index;
      if(i == INVALID_INDEX) {
         android.util.Log.e("libbtr2","ERROR: Unable to load sound '" + fileName + "', too many sounds loaded");
         index = INVALID_ID;
      } else {
         try {
            // Update cache and reference
    	    WaveFile wave = getCachedWaveData(fileName);
            if(wave == null) {
               android.util.Log.d("libbtr2", "Cache MISS on Audio file '" + fileName + "'");
               wave = getWaveFileData(fileName);
               addCachedWaveData(wave);
            } else {
               // Increment the id each play
               wave.mID = WaveFile.mNextID++;
               android.util.Log.d("libbtr2", "Cache HIT on Audio file '" + fileName + "'");
            }

    	    AudioClip ac = mSounds.get(i);

            // Assign data source
            ac.setDataSrc(wave);
            // The clip is claimed but not started. playSound(int) with the returned ID starts it.
            ac.mAutokill = autokill;

            // Mark the clip as in use
            ac.available = false;

            // The id we are returning is derived from where the sound is located in our pool
            index = getSoundID(i);
         } catch(IOException e) {
            // Couldn't load the sound file
            index = INVALID_ID;
            android.util.Log.e("libbtr2","ERROR: Unable to load sound file: '" + fileName + "'", e);
         }
      }
      // This is the clip index plus 1, or INVALID_ID when no clip was free or loading failed.
      return index;
   }

   /**
    * Unloads the specified sound.
    * @param soundID id of sound to unload
    * @param stopImmediately true stops the playing sound, false lets it play to the end
    */
   public synchronized void unloadSound(int soundID, boolean stopImmediately) {
      android.util.Log.d("libbtr2","Attempting to unload sound with  id '" + soundID + "'");
      if(!validSoundID(soundID)) {
         // ID is invalid
         android.util.Log.e("libbtr2", "ERROR: unloadSound: Invalid id '" + soundID + "'");
      } else {
         // Stop any sound currently playing on this stream
         AudioClip ac = mSounds.get(getSoundIndex(soundID));
         // Without an immediate stop, a playing clip plays to the end and then frees itself
         // through stop(), since loop is off and autokill is on.
         ac.mLoop = false;
         ac.mAutokill = true;
         if(stopImmediately || ac.getState() != AudioClip.STATE_PLAYING) {
            ac.stop();
         }
      }
   }

   /**
    * Plays the sound specified by soundID.
    * @param soundID id of sound to play
    * @param volume volume to play the sound
    * @param loop should the sound play once, or loop
    * @return int playing sound id, or INVALID_ID for error
    */
   public synchronized int playSound(int soundID, float volume, boolean loop) {
      android.util.Log.d("libbtr2","Attempting to play sound id '" + soundID + "' with volume '" + volume + "' and loop '" + loop + "'");
      if(!validSoundID(soundID)) {
         // ID is invalid
         android.util.Log.e("libbtr2", "ERROR: playSound: Invalid id '" + soundID + "'");
         // The method returns INVALID_ID for a bad ID; otherwise it returns the same ID it was
         // given.
         soundID = INVALID_ID;
      } else {
         // Get reference audio clip specified by the id
         AudioClip ac = mSounds.get(getSoundIndex(soundID));
         ac.play(volume, loop);
      }
      return soundID;
   }

   /**
    * Stops the sound specified by soundID.
    * @param soundID id of sound to stop
    */
   public synchronized void stopSound(int soundID) {
      android.util.Log.d("libbtr2","Attempting to stop sound with stream id '" + soundID + "'");
      if(!validSoundID(soundID)) {
         // ID is invalid
         android.util.Log.e("libbtr2", "ERROR: stopSound: Invalid id '" + soundID + "'");
      } else {
         // Stop any sound currently playing on this stream
         AudioClip ac = mSounds.get(getSoundIndex(soundID));
         // The clip stays claimed unless its autokill flag is set.
         ac.stop();
      }
   }

   /**
    * Pauses and unpauses the sound specified by soundID.
    * @param soundID id of sound to pause
    * @param pause true to pause, false to play
    */
   public synchronized void pauseSound(int soundID, boolean pause) {
      android.util.Log.d("libbtr2","Attempting to " + (pause ? "pause" : "play") + " sound with stream id '" + soundID + "'");
      if(!validSoundID(soundID)) {
         // ID is invalid
         android.util.Log.e("libbtr2", "ERROR: pauseSound: Invalid id '" + soundID + "'");
      } else {
         // Pause or resume the sound
         AudioClip ac = mSounds.get(getSoundIndex(soundID));
         ac.pause(pause);
      }
   }

   /**
    * Stops and unloads all currently loaded sounds.
    */
   public synchronized void stopAllSounds() {
      android.util.Log.d("libbtr2","Stopping all sounds");
      for(int i=0; i<mSounds.size(); ++i) {
         int soundID = getSoundID(i);
         // Only clips currently in use are unloaded.
         if(validSoundID(soundID)) {
            unloadSound(soundID, true);
         }
      }
   }

   /**
    * Pauses or unpauses all currently loaded sounds.
    * @param pause true pauses sounds, false unpauses sounds
    */
   public synchronized void pauseAllSounds(boolean pause) {
      android.util.Log.d("libbtr2","" + (pause ? "Pausing" : "Unpausing") + " all sounds");
      for(int i=0; i<mSounds.size(); ++i) {
         int soundID = getSoundID(i);
         if(validSoundID(soundID)) {
            pauseSound(soundID, pause);
         }
      }
   }

   /**
    * Loads the specified sound file into the cache if it isn't cached yet.
    * @param fileName name of asset file to cache
    */
   public synchronized void cacheSoundData(String fileName) {
      WaveFile wave = getCachedWaveData(fileName);
      if (wave == null) {
         try {
            addCachedWaveData(getWaveFileData(fileName));
         } catch(IOException e) {
            android.util.Log.e("libbtr2","ERROR: Unable to cache sound file '" + fileName + "'", e);
         }
      }
   }

   // Locate the specified filename in the cache
   private WaveFile getCachedWaveData(String fileName) {
      // This is a linear search by asset name, and the first match is returned.
      for(int i=0; i<mCache.length; ++i) {
         // Because we are caching, there may be many null elements
         if(mCache[i] != null && mCache[i].mDesc.name.equals(fileName)) {
            return mCache[i];
         }
      }

      // Cache miss
      return null;
   }

   // Add wave data to the cache, replacing the oldest unreferenced entry when full
   private void addCachedWaveData(WaveFile wave) {
      // When the cache is full, the unreferenced entry with the lowest mID is replaced. With IDs 3
      // and 5 at ref 0 and ID 7 at ref 1, entry 3 goes.
      int lru = Integer.MAX_VALUE;
      int lri = INVALID_INDEX;
      for(int i=0; i<mCache.length; ++i) {
         // If there is space, go ahead and add it to our cache
         if(mCache[i] == null) {
            mCache[i] = wave;
            return;
         }

         // Remember the oldest (lowest ID) entry that nobody is using
         if(mCache[i].mID < lru) {
            // Entries still referenced by a clip are never evicted. If all are referenced, the new
            // file is used but not cached.
            if(mCache[i].getRef() <= 0) {
               lru = mCache[i].mID;
               lri = i;
            }
         }
      }

      // The cache is full; replace the oldest unreferenced entry if there is one
      if(lri != INVALID_INDEX) {
    	  android.util.Log.d("libbtr2","Ejecting audio file '" + mCache[lri].mDesc.name + "' from cache");
         mCache[lri] = wave;
      } else { 
         android.util.Log.e("libbtr2","ERROR: Couldn't find free cache space that was unreferenced");
         printCacheContents();
      }
   }

   /* Verbose output useful for determining which sounds are loaded, and what state they are in */
   private void printLoadedSounds() {
      String contents = "";
      for(int i=0; i<mSounds.size(); ++i) {
         contents += (i + 1) + ": " + mSounds.get(i).toString() + "\n";
      }
      android.util.Log.d("libbtr2","Loaded Sounds:\n" + contents);
   }

   /* Print a listing of each cached audio file */
   private void printCacheContents() {
      String contents = "";
      for(int i=0; i<mCache.length; ++i) {
         if(mCache[i] != null) {
            contents +=
               "\tName: " + mCache[i].mDesc.name +
               " ID: " + mCache[i].mID +
               " Ref: " + mCache[i].getRef() + "\n";
         }
      }
      android.util.Log.d("libbtr2","Cache Contents:\n" + contents);
   }

   /**
    * Loads a WAV file from the assets. WAV file data is parsed and
    * returned as a managed WaveFile instance. The streams are closed on
    * failure as well.
    * @param fileName name of asset file to load
    * @return WaveFile representing the in-memory wave
    */
   private WaveFile getWaveFileData(String fileName) throws IOException {
      // Attempt to load the wave file
      AssetFileDescriptor fd = null;
      FileInputStream inStream = null;
      try {
         fd = mContext.getAssets().openFd(fileName);
         inStream = fd.createInputStream();

         // Determine length of buffer
         int off = 0;
         // UNKNOWN_LENGTH means the asset's size is not known, so it cannot be read into a fixed
         // buffer.
         int len = (int)fd.getLength();
         if(len == AssetFileDescriptor.UNKNOWN_LENGTH) {
            throw new IOException("ERROR: Unable to determine length of file '" + fileName + "'");
         }

         // Read in the wav file
         byte[] buf = new byte[len];
         // read() may return fewer bytes than asked. The loop keeps reading until the buffer is
         // full or EOF ends it with an error.
         while(len > 0) {
            int red = inStream.read(buf, off, len);
            if(red == -1) {
               throw new IOException("ERROR: Unexpected eof while reading file '" + fileName + "'");
            }
            off += red;
            len -= red;
         }

         // Parse the wave file and construct a WaveFile structure around it
         WaveDesc desc = new WaveDesc(fileName);
         // The header is parsed before a WaveFile is built around the bytes.
         desc.parse(buf);

         inStream.close();
         fd.close();
         return new WaveFile(desc, buf);
      } catch(IOException e) {
         // Close the input streams if they were open
         if(inStream != null) { inStream.close(); }
         if(fd != null) { fd.close(); }
         throw e;
      }
   }

   // Create an arraylist that can hold up to maxClips audio clips and init them all
   private void createAudioClips(int maxClips) {
      mSounds = new ArrayList<AudioClip>(maxClips);
      for(int i = 0; i < maxClips; ++i) {
         try {
           // Every clip uses 22050 Hz mono 16-bit, so setDataSrc rejects wave files in any other
           // format.
           AudioClip ac = new AudioClip(
                 22050, // Always assume 22 kHz
                 AudioFormat.CHANNEL_CONFIGURATION_MONO, // Always assume mono
                 AudioFormat.ENCODING_PCM_16BIT); // Always assume signed 16-bit

           mSounds.add(ac);
         } catch(IllegalStateException e) {
           // Couldn't initialize the AudioClip!?
           android.util.Log.e("libbtr2","ERROR: Unable to create audio clip " + (i + 1), e);
           // Creation stops at the first failure, so the pool may hold fewer clips than requested,
           // possibly none.
           break;
         }
      }
      android.util.Log.d("libbtr2", "Created audio pool capable of " + mSounds.size() + " concurrent sounds");
   }

   // Obtain an index of a free sound we can use for loading / playing new sounds
   private int getFreeSoundIndex() {
      for(int i=0; i<mSounds.size(); ++i) {
         // Check to see if the sound is available
         if(mSounds.get(i).available) {
            return i;
         }
      }
      // Can't load, out of audio clips
      return INVALID_INDEX;
   }

   // Check to see if the soundID given is valid, if so, then it has a corresponding audio clip mapped to it
   private boolean validSoundID(int soundID) {
      int index = getSoundIndex(soundID);
      // An ID is valid only if it is in range and its clip is in use.
      return index>=0 && index<mSounds.size() && !mSounds.get(index).available;
   }

   // Get the audio clip index from the sound id
   private int getSoundIndex(int soundID) {
      // ID 1 maps to index 0. INVALID_ID maps to -1, which validSoundID rejects.
      return soundID - 1;
   }

   // Get the sound id from the audio clip index
   private int getSoundID(int index) {
      return index + 1;
   }
};
