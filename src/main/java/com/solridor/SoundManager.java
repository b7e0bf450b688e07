package com.solridor;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * SoundManager class, used to load and play sounds.
 */
public class SoundManager {
	
	private static Context mContext;
	private static SoundPool mSoundPool;
	private static SoundInfo mSoundInfoArray[];
	
	private static int noSoundPools = 1; 	// Number of sound pools
	private static int maxSoundInfos = 100; // maximum number of sounds we can hold...
	private static float mVolume = 1;      // Global volume multiplier for all sounds
	
	private static boolean useThread = false;
	private static boolean addedThread = false;
	
	/**
	 * On the first addSound call that loads its sound, that sound is started as an endless loop at
	 * volume 0.
	 */
	private static boolean useLoopSoundHack = true; // We want all sounds to be loaded before playing loop sounds. 
	private static boolean usingLoopSoundHack = false; // Add one loop sound with volume 0 to start...
	
	/**
	 * Holds at most 100 requests; add() throws IllegalStateException when the queue is full.
	 */
	private static BlockingQueue <PlayObject> playQueue = new ArrayBlockingQueue<PlayObject> ( 100 );
	
	public static class PlayerThread implements Runnable {
		/** Worker thread **/
	    @Override
	    public void run() {
	        try {
	            while (true) {
	                // take() blocks until a request arrives; an interrupt ends the thread.
	                play(playQueue.take());
	            }
	        } catch (InterruptedException ex) {
	        	Log.e("CE","InterruptedException while picking soundobject", ex);
	        }
	    }

	    void play(PlayObject playObject) {
	    	int index = playObject.soundIndex;
	    	SoundInfo soundinfo = mSoundInfoArray[index];
			try
			{
				// Final volume is per call × per sound × global, for example 0.5 × 0.8 × 1.0 =
				// 0.4.
				float vol = (playObject.volume * soundinfo.volume * SoundManager.mVolume);

				// Priority 1, loop 0 (play once), rate 1.0.
				SoundManager.mSoundPool.play(soundinfo.soundId, vol, vol, 1, 0, 1.0f);
			} catch(Exception e) {
				Log.e("CE","Error playing sound " + index, e);
				if (soundinfo == null)
					Log.e("CE","mSoundPoolMap is null", e);
				
			}
	    }
	}
	
	private static class PlayObject {
		public int soundIndex;
		public float volume;
	}
	
	/**
	 * Entry of the sound table
	 */
	public static class SoundInfo {
		public int soundId;				// Used by playSound
		public int loopStreamId;		// Set by playLoopedSound, used by stopSound
		public float volume;			// Let artist specify volume of sound
	}
	
	/**
	 * Initialize sound manager
	 * 
	 * @param theContext - application context
	 * @param maxSounds - Maximum number of sounds playing concurrently
	 */
	public static void initSounds( Context theContext, int maxSounds )
	{
		mContext = theContext;
		// Sound indices must be 0 to 99; the limit is separate from maxSounds, which caps the
		// number of concurrent SoundPool streams.
		mSoundInfoArray = new SoundInfo[maxSoundInfos];
		for (int i = 0; i < maxSoundInfos; i++) {
			mSoundInfoArray[i] = null;
		}
		
		mSoundPool = new SoundPool( maxSounds, AudioManager.STREAM_MUSIC, 0 );
	}
	
	public static void setVolume( float soundVolume )
	{
		mVolume = soundVolume;
		Log.i("CE","Global sound volume set to " + soundVolume);
	}
	
	/**
	 * Add sound to internal table of sounds
	 * 
	 * @param Index - index to use for the sound
	 * @param fileName - filename of the sound
	 */
	public static void addSound( int Index, String fileName, float volume )
	{
		try
		{
			AssetManager mgr = mContext.getAssets();
			AssetFileDescriptor fd = mgr.openFd( fileName );
			mSoundInfoArray[Index] = new SoundInfo();
			// SoundPool.load returns an id at once and decodes asynchronously.
			mSoundInfoArray[Index].soundId = mSoundPool.load(fd, 1);	
			fd.close();
			mSoundInfoArray[Index].volume = volume;
			Log.i("CE","Added sound " + fileName + " with id " + Index + " volume " + volume);
		} catch (Exception e) {
			Log.e("CE", "Error loading sound " + fileName, e);
			if (mSoundInfoArray == null)
				Log.e("CE","mSoundInfoArray is null", e);
			if (mSoundPool == null)
				Log.e("CE","mSoundPools is null", e);
		}
		
		// Runs at most once, and only when useThread is set.
		if ( useThread && !addedThread )
		{
			addedThread = true;
			PlayerThread playThread = new PlayerThread();
			Thread thr = new Thread(playThread);
			thr.setPriority(Thread.MIN_PRIORITY);
			thr.start();
		}
	
		// Load first loop sound...
		if ( useLoopSoundHack && !usingLoopSoundHack && mSoundInfoArray[Index] != null )
		{
			usingLoopSoundHack = true;
			SoundInfo soundinfo = mSoundInfoArray[Index];
			// play 0 volume and noLoops = -1
			mSoundPool.play( soundinfo.soundId, 0, 0, 1, -1, 1.0f );
		}
	}
	
	/**
	 * Play sound with index with specified volume
	 * 
	 * @param Index - index of sound
	 * @param volume - Multiplied with default sound volume
	 */
	public static void playSound( int Index, float volume )
	{
		if ( useThread )
		{
			// Queue thread-play...
			PlayObject playObject = new PlayObject();
			playObject.soundIndex = Index;
			playObject.volume = volume;
			// Throws once 100 requests are pending.
			playQueue.add(playObject);
		} else {
			try
			{
				SoundInfo soundinfo = mSoundInfoArray[Index];
				float vol = (volume * (soundinfo.volume * SoundManager.mVolume));
				
				SoundManager.mSoundPool.play(soundinfo.soundId, vol, vol, 1, 0, 1.0f);
			} catch(Exception e)
			{
				Log.e("CE","Error playing sound " + Index, e);
				if (mSoundInfoArray == null)
					Log.e("CE","mSoundInfoArray is null", e);
			}
		}
	}
	
	/**
	 * Play sound as a loop
	 * 
	 * @param Index 	  - index of sound
	 * @param volume      - Multiplied with default sound volume
	 */
	public static void playLoopedSound( int Index, float volume )
	{
		try
		{
			SoundInfo soundinfo = mSoundInfoArray[Index];
			float vol = (volume * (soundinfo.volume * SoundManager.mVolume));
			
			// Loop -1 repeats until stopSound is called.
			soundinfo.loopStreamId = SoundManager.mSoundPool.play(soundinfo.soundId, vol, vol, 1, -1, 1.0f);
		} catch(Exception e)
		{
			Log.e("CE","Error playing sound " + Index, e);
			if (mSoundInfoArray == null)
				Log.e("CE","mSoundInfoArray is null", e);
			
		}
	}
	
	/**
	 * Stop the sound with the specified index, as last started by playLoopedSound
	 * 
	 * @param Index - Index to stop
	 */
	public static void stopSound( int Index )
	{
		// Unlike the play methods, this does not catch errors, so an empty slot or an out-of-range
		// index throws.
		SoundInfo soundinfo = mSoundInfoArray[Index];
		mSoundPool.stop( soundinfo.loopStreamId );
	}
	
	/**
	 * Unload all sounds from their sound slots.
	 */
	public static void unloadSound() {
		for (int i = 0; i < maxSoundInfos; i++) {
			SoundInfo soundinfo = mSoundInfoArray[i];
			if (soundinfo != null)
				mSoundPool.unload( soundinfo.soundId );
		}
		
		// Both fields are null afterwards, so initSounds must run again before any other call.
		mSoundPool.release();
		mSoundPool = null;
		mSoundInfoArray = null;
	}
	
	/**
	 * Placeholder for sound pause, not used currently.
	 */
	public static void pauseSound()
	{
	}
	
	/**
	 * Placeholder for sound resume, not used currently.
	 */
	public static void resumeSound()
	{
	}
	
}
