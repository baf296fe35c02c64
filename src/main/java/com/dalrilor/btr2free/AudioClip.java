package com.dalrilor.btr2free;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.IOException;

/**
 * Each clip owns one streaming AudioTrack and holds one reference on its current WaveFile. The
 * AudioPool thread calls update() to push samples into the track.
 */
final class AudioClip {
    private AudioTrack mTrack;
    private WaveFile mFile = null;
    private byte[] mZeros;
    private int mState = STATE_STOPPED;
    private int mDataOffset = 0;
    private int mBufferSize;
    
    public boolean mLoop = false;
    /**
     * When set, stop() drops the data source and marks the clip available again.
     */
    public boolean mAutokill = false;

    // Free / Available indicates whether or not the sound can be used to play
    // a new sound. It has nothing to do with playing status, and is only used
    // by the AudioPool class
    public volatile boolean available;
    
    // Enumeration of valid audio states
    static final int STATE_PLAYING = 3;
    static final int STATE_PAUSED = 2;
    static final int STATE_STOPPED = 1;

    public AudioClip(int sampleRate, int channelConfig, int encodingFormat) throws IllegalStateException {
        // Determine minimum size needed for buffer
        int minBufSize = AudioTrack.getMinBufferSize(
                sampleRate,
                channelConfig,
                encodingFormat);
       
        // Invalid buffer size
        if(minBufSize == AudioTrack.ERROR ||
            minBufSize == AudioTrack.ERROR_BAD_VALUE) {
            // Only these two error codes abort construction. Any other non-positive size falls
            // back to the estimate below.
            throw new IllegalStateException("Unable to determine minimum buffer size for AudioTrack (" + minBufSize + ")");
        }
         
        // Fall back to an estimate when no usable size was reported
        if(minBufSize <= 0) {
            minBufSize = guessMinimumBufferSize(sampleRate, channelConfig, encodingFormat);
        }

        // We want a bit more than the minimum buffer size to prevent annoying stuttering
        mBufferSize = minBufSize * 2;
        // The silence buffer matches the track buffer, so one write of zeros can fill a whole
        // buffer.
        mZeros = new byte[mBufferSize];
        Log.d("libbtr2","Constructing audio clip with buffer of size " + mBufferSize + " bytes");

        try {
            // With MODE_STREAM, audio only plays as write() supplies it. The size passed here is
            // twice the minimum.
            mTrack = new AudioTrack(
                   AudioManager.STREAM_MUSIC,
                   sampleRate,
                   channelConfig,
                   encodingFormat,
                   mBufferSize,
                   AudioTrack.MODE_STREAM);         
       
            // Verify the track is initalized correctly
            if(mTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioTrack in invalid state " + mTrack.getState());
            }

            // Play the track, so later calls to writeData() will immediately write to
            // the underlying native audio buffer
            mTrack.play();
        } catch(IllegalArgumentException e) {
        	Log.e("libbtr2","ERROR: Unable to create AudioTrack with rate " + sampleRate + ", channelConfig " + channelConfig + ", encoding " + encodingFormat, e);
        	// Release the audio track
            if(mTrack != null) {
            	// If the AudioTrack constructor itself threw, mTrack is still null, hence the
            	// check.
            	mTrack.release();
            }
        	
            // We can't recover from this
            throw new IllegalStateException();
        } catch(IllegalStateException e) {
            // Release the audio track
            mTrack.release();
            // Failed to initalize the audio track, or play it
            throw e;
        }
        
        // Audio clip is now available for use
        available = true;
    }

    /* 
     * Release the underlying resources
     */
    public void release() {
        // Stop any playing sounds
        stop();
        // Assign any valid data src to NULL
        setDataSrc(null);

        // Close the audio track
        mTrack.stop();
        // stop() and setDataSrc(null) above must run first, because setDataSrc only changes the
        // source while STOPPED.
        mTrack.release();
        // With the track gone, supports() returns false for every non-null file. The clip cannot
        // be reused after this.
        mTrack = null;
    }

    public String toString() {
        String s = "";
        s += "File: " + (mFile == null ? "<unknown>" : mFile.mDesc.name);
        s += " State: ";
        s += mState == STATE_PLAYING ? "PLAYING" : ( mState == STATE_STOPPED ? "STOPPED" : "PAUSED" );
        s += " loop: " + mLoop + " autokill: " + mAutokill;
        s += " offset: " + mDataOffset + (mFile == null ? "" : (" of " + mFile.mDesc.dataSize));
        s += " buf size: " + mBufferSize;
        return s;
    }

    /*
     * Determine if the audio clip supports playing the specified audio file
     */
    public final boolean supports(WaveFile waveFile) {
        // A null file counts as supported, so setDataSrc(null) always clears the source.
        return (waveFile == null || supports(waveFile.mDesc.rate, waveFile.channelConfig, waveFile.encodingFormat));
    }
   
    /*
     * Determine if the audio clip supports the specified audio format
     */
    public boolean supports(int sampleRate, int channelConfig, int encodingFormat) {
        return mTrack != null &&
               mTrack.getSampleRate() == sampleRate &&
               mTrack.getChannelConfiguration() == channelConfig &&
               mTrack.getAudioFormat() == encodingFormat;
    }
   
    /*
     * Get the current state of playback
     */
    public final int getState() {
        return mState;
    }
   
    /*
     * Update the underlying audio buffer
     */
    public void update() {
        // Only a clip in use that is playing streams data. A playing clip still marked available
        // writes nothing at all.
        if(!available && mState == STATE_PLAYING) {
            boolean endReached = false;
            boolean rewound = false;
            try {
                // If a looping clip hits the end, the offset rewinds and another chunk is written
                // in this same update, so the loop has no gap.
                do {
                    // Write as much data as possible (up to our buffer size)
                    int dataWritten = writeData();
                    // write() can accept fewer bytes than offered. The offset advances by the
                    // actual count, so the next update resumes there.
                    mDataOffset += dataWritten;
                    
                    // Check to see if we've reached the end of the file
                    if(mDataOffset >= mFile.mDesc.dataSize) {
                        // If we are looping, start again at beginning of file
                        if(mLoop) {
                            mDataOffset = 0;
                            // Only one rewind per update, or a clip no longer than a chunk would
                            // rewind here for ever while holding the pool's lock.
                            if(rewound) {
                                break;
                            }
                            rewound = true;
                        } else {
                            // Stop playing sound, we're all done
                            endReached = true;
                        }
                    } else {
                        // Not at end of file yet...
                        break;
                    }
                } while(!endReached);
               
                // Stop playing
                if(endReached) {
                    stop();
                }
            } catch(IOException e) {
                Log.e("libbtr2","ERROR: Unable to write data to audio stream", e);
                // Setting autokill makes stop() release the data source and return the clip to the
                // pool.
                mAutokill = true;
                // Stop playing, something is foul with the data source or the audio stream
                stop();
            }
        } else if(mState == STATE_STOPPED) {
            // Write zeros to pause sound
            writeZeros();
        } else if(mState == STATE_PAUSED) {
            // Write zeros to pause sound
            writeZeros();
        }
    }

    /*
     * Assign data source to play
     */
    public void setDataSrc(WaveFile waveFile) {
        // A source change is ignored, with a log entry, unless the clip is stopped.
        if(mState != STATE_STOPPED) {
            // Can only change data source when stopped
            Log.e("libbtr2","ERROR: Attempting to change data source on non-stopped audioclip");
        } else {
            // Validate incoming file
            if(!supports(waveFile)) {
                // Invalid data source
                Log.e("libbtr2","ERROR: Attempted to set invalid wave file as data source for audio clip");
                // An unsupported file becomes null, so it clears the current source rather than
                // being assigned.
                waveFile = null;
            }
            
            // Assign data src if changed
            if(waveFile != mFile) {
                // Release our old data source
                if(mFile != null) {
                    // The old file's reference is dropped and the new one's taken only when the
                    // file changes. Reassigning the same file leaves the count as it is.
                    mFile.decRef();
                }
               
                // Assign data source
                if(waveFile != null) {
                    waveFile.incRef();
                }
                mFile = waveFile;
            }
        }
    }

    /*
     * Play the sound
     */
    public void play(float volume, boolean loop) {
         // Playing with no source only logs. Otherwise playback restarts from offset 0, even if
         // the clip was already playing.
         if(mFile == null) {
             // Can't play a null data source
             Log.e("libbtr2","ERROR: Attempting to play audio clip with no data source");
         } else {
             // Switch into the playing state, this will cause samples to be
             // written out the audio track on the next update
             mState = STATE_PLAYING;
            
             // Set volume and looping state
             mTrack.setStereoVolume(volume, volume);
             // The same volume is applied to both channels.
             mLoop = loop;
           
             // Reset play back state
             mDataOffset = 0;
       }
    }

    /*
     * Stop the sound
     */
    public void stop() {
        // Transition us to normal stopped state
        mState = STATE_STOPPED;
       
        // Reset any play back state we may have been using (paused / playing)
        mDataOffset = 0;
       
        // setDataSrc(null) succeeds here only because the state was set to STOPPED above.
        if(mAutokill) {
            // Release our data source
            setDataSrc(null);
           
            // This audio clip is now available for use
            available = true;
        }
    }

    /*
     * Pause or un-pause playback on the sound.
     */
    public void pause(boolean pausing) {
        // Only PLAYING and PAUSED toggle. A stopped clip is unaffected, and a paused clip keeps
        // its offset.
        if(pausing && mState == STATE_PLAYING) {
            mState = STATE_PAUSED;
        } else if(!pausing && mState == STATE_PAUSED) {
            mState = STATE_PLAYING;
        }
    }
    
    /*
     * Write as much data as possible from our data source to the audio stream
     * Returns the number of bytes that were written out
     * Throws IOException if write fails for a reason other than incomplete
     * writing of the audio stream.
     */
    private int writeData() throws IOException {
        // Determine size of data to write out
        int dataAvail = mFile.mDesc.dataSize - mDataOffset;
        // Each write is capped at one buffer. With 10,000 bytes left and a 4,096-byte buffer,
        // 4,096 bytes are offered.
        if(dataAvail > mBufferSize) {
            dataAvail = mBufferSize;
        }
       
        int dataWritten = 0;
        // With no data left, nothing is written and 0 is returned. The read position is the sample
        // start inside mData plus the playback offset.
        if(dataAvail != 0) {
            // Write as much data as we can to the audio track
            dataWritten = mTrack.write(mFile.mData, mFile.mDesc.dataOffset + mDataOffset, dataAvail);

            // Error if data failed to be written to audio stream
            if(dataWritten == AudioTrack.ERROR_INVALID_OPERATION ||
               dataWritten == AudioTrack.ERROR_BAD_VALUE) {
                throw new IOException(
                        (dataWritten == AudioTrack.ERROR_INVALID_OPERATION ? "ERROR_INVALID_OPERATION" : "ERROR_BAD_VALUE") +
                        " encountered while attempting to write " +
                        dataAvail + " bytes to audio stream");
            }
        }
       
        return dataWritten;
    }

    /*
     * Write as much zeroes as possible to our audio stream
     */
    private void writeZeros() {
        // Write as much data as we can to the audio track
        int dataWritten = mTrack.write(mZeros, 0, mZeros.length);

        // Error if data failed to be written to audio stream
        if(dataWritten == AudioTrack.ERROR_INVALID_OPERATION ||
           dataWritten == AudioTrack.ERROR_BAD_VALUE) {
            // A failure to write silence is handled like a data write failure: the clip stops and
            // frees itself.
            Log.e("libbtr2","ERROR: Unable to write zeros to audio stream");
            mAutokill = true;
            // Stop, something is foul with the data source or the audio stream
            stop();
        }
    }

    /*
     * Simple game engines don't need to be perfect with latency, and further more we want to
     * limit the size of buffers that are being used for each audio track, otherwise the OOM can throw.
     * This algorithm is extremely arbitrary, it doesn't work for all encodings or sample rates, but
     * it does provide an ok default.
     */
    private int guessMinimumBufferSize(int sampleRate, int channelConfig, int encodingFormat) {
        // For 16-bit mono at 22050 Hz this gives 512*2*1*2 = 2048. The constructor then doubles it
        // to 4096.
        int bufferSize = 512; // Start with some arbitrary buffer size, always the same
        int mult = 1;

        // Check the encoding format. Basically, only doubling is supported
        switch(encodingFormat) {
            case AudioFormat.ENCODING_PCM_16BIT:
                mult *= 2;
                break;
            case AudioFormat.ENCODING_PCM_8BIT:
            default:
                mult *= 1;
                break;
        };
       
        // Check the channel configuration. Assume mono sound anything not explicitly configured otherwise
        switch(channelConfig) {
            case AudioFormat.CHANNEL_CONFIGURATION_STEREO:
            case AudioFormat.CHANNEL_OUT_FRONT_LEFT | AudioFormat.CHANNEL_OUT_FRONT_RIGHT:
                mult *= 2;
                break;
            case AudioFormat.CHANNEL_OUT_QUAD:
                mult *= 4;
                break;
            case AudioFormat.CHANNEL_OUT_SURROUND:
                mult *= 8;
                break;
            default:
                mult *= 1;
                break;
        }
       
        // Check the sample rate. Assume 22050 as the slow base line for sounds
        if(sampleRate <= 11025) {
            mult *= 1;
        } else if(sampleRate <= 22050) {
            mult *= 2;
        } else {
            mult *= 4;
        }
       
        // Done
        return bufferSize * mult;
    }
}
