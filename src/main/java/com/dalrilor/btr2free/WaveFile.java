package com.dalrilor.btr2free;

import android.media.AudioFormat;

/**
 * A parsed wave file in memory, shared by the AudioPool cache and the clips playing it. Each
 * clip holding the file takes one reference.
 */
final class WaveFile {
   // Next ID to hand out; a higher ID means a more recently used file
   static int mNextID = 0;

   public final WaveDesc mDesc;
   public final byte[] mData;
   // AudioFormat channel configuration and encoding, CHANNEL_INVALID / ENCODING_INVALID if unplayable
   public final int channelConfig;
   public final int encodingFormat;
   // Age of this file for cache eviction
   public int mID;

   // Number of clips using this file
   private int mRef = 0;

   public WaveFile(WaveDesc desc, byte[] data) {
      mDesc = desc;
      mData = data;
      mID = mNextID++;

      switch(desc.channels) {
         case 1:  channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO; break;
         case 2:  channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO; break;
         default: channelConfig = AudioFormat.CHANNEL_INVALID; break;
      }
      switch(desc.bitsPerSample) {
         case 16: encodingFormat = AudioFormat.ENCODING_PCM_16BIT; break;
         case 8:  encodingFormat = AudioFormat.ENCODING_PCM_8BIT; break;
         default: encodingFormat = AudioFormat.ENCODING_INVALID; break;
      }
   }

   public void incRef() {
      ++mRef;
   }

   public void decRef() {
      --mRef;
   }

   public int getRef() {
      return mRef;
   }
}
