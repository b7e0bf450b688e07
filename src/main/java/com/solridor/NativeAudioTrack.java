package com.solridor;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/**
 * Handles low level AudioTrack
 */
public class NativeAudioTrack {
    /**
     * Set by createAudioTrack; every static method dereferences it, so createAudioTrack must run
     * first.
     */
    static NativeAudioTrack mNativeAudioTrack;
  
    private static int sampleRate = 44100; // TODO load from Native?
    private static int audioChannels = 2; // TODO load from Native?
    
    /**
     * Size in bytes from getMinBufferSize, passed unchanged as the AudioTrack buffer size.
     */
    private static int bufferSize;
    private static float emptyBufferFillTime = 1.0f / 30.0f;
    /**
     * Counts shorts across both channels: 44100 * 2 / 30 is about 2940.
     */
    private static int emptyBufferFillDataSize = (int) (sampleRate * audioChannels * emptyBufferFillTime);
    private static float maxBufferTime = 1.0f / 5.0f; // We want no audiobuffer to contain more audio than this.
    /**
     * Counts shorts: 44100 * 2 * 0.2 is about 17640, the capacity of each AudioBuffer.
     */
    private static int maxAudioBufferData = (int)(sampleRate * audioChannels * maxBufferTime);
    
    private static int noBuffers = 2;
    /**
     * Slot 1 takes samples pushed by audioSendSamples and slot 0 is filled by the filler thread,
     * which writes both to the track; neither index is changed anywhere in this class.
     */
    private int nextFreebuffer = 1;
    private int currentlyUsedBuffer = 0;
    AudioTrack track;
    
    private AudioBuffer [] audioBuffers = new AudioBuffer [noBuffers];

    private boolean startedThread = false;

    private int noWrittenSamples = 0; 
    
    private volatile boolean paused = false;
    
    /**
     * Set when createAudioTrack replaces this instance: the filler thread then ends and releases
     * the track.
     */
    private volatile boolean stopped = false;
    
    private final boolean alternateNoDataVariant = true;
    
    private BufferFillerThread bufferFillerThread = null;
    
    /**
     * Constructs the AudioBuffer object, creates the AudioTrack and allocates the audio buffers
     */
    public NativeAudioTrack ()
    {
        bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT); // Minimum buffer size
        // Keeps each buffer big enough for one empty-fill chunk; with the defaults, 2940 < 17640
        // leaves it unchanged.
        if ( emptyBufferFillDataSize > maxAudioBufferData )
            maxAudioBufferData = emptyBufferFillDataSize;
        Log.i("CE", "Audio: buffervalues " + bufferSize + ", " + emptyBufferFillDataSize + ", " + maxAudioBufferData );
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        // A failed state is only logged; the buffers and the filler thread are still created.
        if ( track.getState() == AudioTrack.STATE_INITIALIZED ) {
            Log.i("CE", "Audio: Audio track created correctly, play state is : " + track.getPlayState());
        } else {
            Log.e("CE", "Audio: Audio track did not initialize correctly, response : " + track.getState());
        }
        
        // populateAudioBuffer receives maxAudioBufferData as its limit, so every data array must
        // be at least that long.
        for ( int i = 0; i < noBuffers; i++ ) 
        {
            audioBuffers[i] = new AudioBuffer();
            audioBuffers[i].data = new short[maxAudioBufferData];
            audioBuffers[i].dataSize = 0;
        }

        // ----- Start AudioThread -----
        if ( !startedThread ) {
            startedThread = true;
            bufferFillerThread = new BufferFillerThread();
            Thread thr = new Thread(bufferFillerThread);
            thr.start();
        }

        
    }
    
    /**
     * Class used to hold Audiobuffers
     */
    public static class AudioBuffer {
        short data[];
        int dataSize;
    }
    
    /**
     * Send audio data to AudioTrack, this is used from NativeAudioTrack class
     * 
     * @param audioData
     *            - Short array of audio data
     * @param numSamples
     *            - number of samples to be read
     */
    public void writeToTrack( short[] audioData, int numSamples ) {
        // Returns the count of shorts written, or a negative error code.
        int response = track.write(audioData, 0, numSamples);
        
        if ( response != numSamples ) {
            if ( response == AudioTrack.ERROR_INVALID_OPERATION ) {
                Log.e("CE", "Audio: write reported ERROR_INVALID_OPERATION");
            } else if ( response == AudioTrack.ERROR_BAD_VALUE ) {
                Log.e("CE", "Audio: write reported ERROR_BAD_VALUE");
            } else {
                Log.i("CE", "Audio: write reported less read than requested, is audio paused? (" + response + "/" + numSamples + ")" );
                noWrittenSamples += response/audioChannels;
            }
        } else {
            // numSamples counts interleaved stereo shorts, so halving gives frames, the unit of
            // getPlaybackHeadPosition: 2940 shorts add 1470.
            noWrittenSamples += numSamples/audioChannels;
        }
    }
    
    /**
     * Replaces any earlier instance, whose filler thread ends and releases its track, and starts
     * playback at once.
     */
    public static void createAudioTrack() {
        if ( mNativeAudioTrack != null ) {
            synchronized ( mNativeAudioTrack.bufferFillerThread ) {
                mNativeAudioTrack.stopped = true;
                mNativeAudioTrack.bufferFillerThread.notify();
            }
        }
        mNativeAudioTrack = new NativeAudioTrack();
        
        mNativeAudioTrack.track.play();
    }
    
    /**
     * This is used from native C++ code to fill in audiobuffers
     * 
     * @param arraySize
     *            - Maximum data items in buffer
     * @param buf
     *            - Buffer of given size to be filled in.
     * @return - Number of samples added to buffer
     */
    private static native int populateAudioBuffer ( int arraySize, short []buf );

    /**
     * @param samples
     *              - Short array of audio data
     */
    public static void audioSendSamples( short[] samples ) {
        synchronized ( mNativeAudioTrack.audioBuffers[mNativeAudioTrack.nextFreebuffer] ) 
        {
            AudioBuffer audiobuffer = mNativeAudioTrack.audioBuffers[mNativeAudioTrack.nextFreebuffer];
            // Samples beyond the remaining space are dropped without notice.
            int remainingSpace = maxAudioBufferData - audiobuffer.dataSize;
            int dataToCopy = samples.length;
            if ( dataToCopy > remainingSpace ) 
                dataToCopy = remainingSpace;
            int dataStartPos = audiobuffer.dataSize;
    
            System.arraycopy(samples, 0, audiobuffer.data, dataStartPos, dataToCopy);
            audiobuffer.dataSize += dataToCopy;
             return;
         }
    }
    
    /**
     * @param samples
     *              - Short array of audio data
     */
    public static void audioWriteSamples( short [] samples ) {

        // Only logs; the write below is still attempted.
        if ( mNativeAudioTrack.track.getState() != AudioTrack.STATE_INITIALIZED )
            Log.e("CE", "Audio: Audio track did not initialize correctly, response : " + mNativeAudioTrack.track.getState() );
        
        Log.i("CE", "Audio: Sending " + samples.length + "samples to audiotrack, state is  : " + mNativeAudioTrack.track.getPlayState() + " (playing == 3)");
        mNativeAudioTrack.track.write(samples, 0, samples.length);
        
        if ( mNativeAudioTrack.track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING ) {
            mNativeAudioTrack.track.play();
        }
        
        // Counts frames: 2940 shorts / 2 channels = 1470.
        mNativeAudioTrack.noWrittenSamples += samples.length / audioChannels;
        
        Log.i("CE", "Audio: Sent samples!");
    }
    
    /**
     * Changes the playback rate relative to the sample rate
     * 
     * @param pitchFactor factor applied to the sample rate
     */
    public static void audioChangePitch( float pitchFactor ) {
        // The rate is in Hz, for example 1.5 gives 66150.
        mNativeAudioTrack.track.setPlaybackRate((int)(sampleRate * pitchFactor));
    }
    
    /**
     * Pause the currently playing audio, if something is already playing.
     */
    public static void pause()
    {
        // The filler thread sees this flag on its next pass and blocks in wait().
        mNativeAudioTrack.paused = true;
        mNativeAudioTrack.track.pause();        
    }
    
    /**
     * Resume paused audio, or if no audio is currently playing, starts playing.
     */
    public static void play()
    {
        // The filler thread waits on its own monitor, so notify must hold that same object; paused
        // is cleared under it too, so a thread that has not reached wait() yet does not wait.
        synchronized (mNativeAudioTrack.bufferFillerThread) {
            mNativeAudioTrack.paused = false;
            mNativeAudioTrack.bufferFillerThread.notify();
        }
        mNativeAudioTrack.track.play();
    }
    
    /**
     * Set the audiotrack stereo volume for left and right channels
     * 
     * @param newVolume - new volume, 1 is normal
     */
    public static void setVolume( float newVolume )
    {
        mNativeAudioTrack.track.setStereoVolume( newVolume, newVolume );
    }
 
    /**
     * Writes the samples that audioSendSamples gathered to the track and empties their buffer.
     */
    private void writeSentSamples() {
        AudioBuffer sent = audioBuffers[nextFreebuffer];
        synchronized ( sent ) {
            writeToTrack( sent.data, sent.dataSize );
            sent.dataSize = 0;
        }
    }
 
    /**
     * Runnable class used by NativeAudioTrack for buffer filling
     */
    private class BufferFillerThread implements Runnable {
        @Override
        public void run() {
            // Initial fill
            int newDataSize;
            // Repeats until one call yields samples; an empty result writes what audioSendSamples
            // gathered and sleeps for 160 ms.
            do {
                newDataSize = populateAudioBuffer( maxAudioBufferData, audioBuffers[currentlyUsedBuffer].data );
                audioBuffers[currentlyUsedBuffer].dataSize = newDataSize;
                if ( newDataSize == 0 ) {
                    writeSentSamples();
                    try {
                        Thread.sleep(160L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } while ( newDataSize == 0 && !stopped );
            writeToTrack( audioBuffers[currentlyUsedBuffer].data,  audioBuffers[currentlyUsedBuffer].dataSize );
            // Marks the buffer consumed before the streaming loop reuses it.
            audioBuffers[currentlyUsedBuffer].dataSize = 0;

            // Fill in new data while playing.
            // Each pass adds to what an earlier one left unwritten, so no samples are lost.
            short[] newData = new short[maxAudioBufferData];
            while ( !stopped ) {
                
                int unwritten = audioBuffers[currentlyUsedBuffer].dataSize;
                newDataSize = populateAudioBuffer( maxAudioBufferData - unwritten, newData );
                System.arraycopy( newData, 0, audioBuffers[currentlyUsedBuffer].data, unwritten, newDataSize );
                audioBuffers[currentlyUsedBuffer].dataSize = unwritten + newDataSize;
                
                synchronized ( this ) {
                    
                    AudioBuffer audiobuffer = audioBuffers[currentlyUsedBuffer];
                    
                    // TODO check the thread sleeps    
                    if ( newDataSize == 0 ) {
                        try {
                            Thread.sleep(160L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // wait() releases this monitor until play() or createAudioTrack calls notify.
                    if ( paused ) { 
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            Log.e("CE", "InterruptedException in paused audiotrack thread");
                        }
                    } else if ( track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING ) {
                            track.play();
                    }

                    // What is the diff between what is played and written?
                    // Total written in samples: noWrittenSamples
                    // Total played in samples: track.getPlaybackHeadPosition()
                    // Difference to fill
                    if ( noWrittenSamples - track.getPlaybackHeadPosition() + audiobuffer.dataSize > 1000 ) {
                        writeToTrack( audiobuffer.data, audiobuffer.dataSize );
                        audiobuffer.dataSize = 0;
                    }
                }
                writeSentSamples();
            }
            track.release();
        }
    }
}
