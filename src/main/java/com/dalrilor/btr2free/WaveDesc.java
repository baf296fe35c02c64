package com.dalrilor.btr2free;

import java.io.IOException;

/**
 * Describes the PCM samples of a RIFF/WAVE file held in memory. parse() reads the "fmt " and
 * "data" chunks and skips every other chunk.
 */
final class WaveDesc {
   // PCM is the only format tag accepted
   private static final int FORMAT_PCM = 1;

   // Asset name, used as the cache key
   public final String name;
   // Samples per second
   public int rate;
   // Number of channels (1 mono, 2 stereo)
   public int channels;
   // Bits per sample (8 or 16 for playable files)
   public int bitsPerSample;
   // Size of the samples in bytes
   public int dataSize;
   // Offset of the samples inside the buffer that was parsed
   public int dataOffset;

   public WaveDesc(String name) {
      this.name = name;
   }

   /**
    * Parses a whole RIFF/WAVE file. The fields are only set when parsing succeeds.
    * @param buf the whole file
    * @throws IOException if buf is not a PCM RIFF/WAVE file with a fmt and a data chunk
    */
   public void parse(byte[] buf) throws IOException {
      // The RIFF header is 12 bytes: "RIFF", size, "WAVE"
      if(buf == null || buf.length < 12) {
         throw new IOException("Wave file '" + name + "' too short");
      }
      if(!tagIs(buf, 0, "RIFF") || !tagIs(buf, 8, "WAVE")) {
         throw new IOException("File '" + name + "' is not a RIFF/WAVE file");
      }

      boolean haveFmt = false;
      boolean haveData = false;
      int format = 0, chans = 0, rt = 0, bits = 0, size = 0, offset = 0;

      // Walk the chunks until both fmt and data are found. Each chunk is an id, a 32-bit size
      // and the body, followed by a pad byte when the size is odd.
      int pos = 12;
      while(!(haveFmt && haveData)) {
         if(pos + 8 > buf.length) {
            throw new IOException("Wave file '" + name + "' has no " + (haveFmt ? "data" : "fmt ") + " chunk");
         }
         long chunkSize = readInt(buf, pos + 4) & 0xFFFFFFFFL;
         int body = pos + 8;
         if(body + chunkSize > buf.length) {
            throw new IOException("Chunk '" + new String(buf, pos, 4, "US-ASCII") + "' of wave file '" + name +
                  "' runs past the end (" + chunkSize + " bytes at " + body + " of " + buf.length + ")");
         }

         if(!haveFmt && tagIs(buf, pos, "fmt ")) {
            if(chunkSize < 16) {
               throw new IOException("fmt chunk of wave file '" + name + "' too short (" + chunkSize + " bytes)");
            }
            format = readShort(buf, body);
            chans = readShort(buf, body + 2);
            rt = readInt(buf, body + 4);
            bits = readShort(buf, body + 14);
            haveFmt = true;
         } else if(!haveData && tagIs(buf, pos, "data")) {
            size = (int)chunkSize;
            offset = body;
            haveData = true;
         }

         pos = (int)(body + chunkSize + (chunkSize & 1));
      }

      if(format != FORMAT_PCM) {
         throw new IOException("Wave file '" + name + "' is not PCM (format " + format + ")");
      }

      rate = rt;
      channels = chans;
      bitsPerSample = bits;
      dataSize = size;
      dataOffset = offset;
   }

   // Compare four ASCII characters at off
   private static boolean tagIs(byte[] buf, int off, String tag) {
      for(int i=0; i<4; ++i) {
         if(buf[off + i] != tag.charAt(i)) {
            return false;
         }
      }
      return true;
   }

   // Little-endian unsigned 16-bit value
   private static int readShort(byte[] buf, int off) {
      return (buf[off] & 0xFF) | ((buf[off + 1] & 0xFF) << 8);
   }

   // Little-endian 32-bit value
   private static int readInt(byte[] buf, int off) {
      return (buf[off] & 0xFF) | ((buf[off + 1] & 0xFF) << 8) |
             ((buf[off + 2] & 0xFF) << 16) | ((buf[off + 3] & 0xFF) << 24);
   }
}
