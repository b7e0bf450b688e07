package com.solridor;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.HashMap;

/**
 * Static background-music player with one MediaPlayer; integer indexes map to asset file names.
 */
public class MusicManager  {
	private static MediaPlayer mMediaPlayer = null;
	private static Context mContext;
	private static HashMap<Integer, String> mMusicMap;
	private static int mCurrentSong = -1;

	private static float mVolume = 1.0f;

	public static void initSounds(Context theContext) {
		// Replaces the map, so any songs registered earlier are dropped.
		mContext = theContext;
		mMusicMap = new HashMap< Integer, String >();
	}

	public static void unloadMusic() {
		mCurrentSong = -1;
		mMusicMap = null;
		if (mMediaPlayer != null){
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}


	public static void addMusic( int index, String fileName) {
		// initSounds must run first; after unloadMusic the map is null until initSounds runs
		// again.
		mMusicMap.put(index, fileName);
	}

	public static void playMusic(int index ) { 
		// If this song is already selected, restart it from the beginning
		if (mCurrentSong == index ){
			restartMusic();
		} else{
			mCurrentSong = index;

			try {
			synchronized (mMusicMap)
				{
					// An unregistered index makes the open fail; the exception is caught and
					// logged below.
					AssetFileDescriptor afd = mContext.getAssets().openFd(mMusicMap.get(index));
					try {
						if (mMediaPlayer != null ){
							// reset returns an existing player to idle so setDataSource can be called
							// again.
							mMediaPlayer.reset();
						} else {
							mMediaPlayer = new MediaPlayer();
						}
						mMediaPlayer.setVolume(mVolume,mVolume);
						mMediaPlayer.setLooping(true);
						mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					} finally {
						// The descriptor can be closed once setDataSource has returned or thrown.
						afd.close();
					}
					mMediaPlayer.setLooping(true);

					Thread threadPlayer = new Thread() {
						public void run() { // prepare and start playback off the caller's thread
							try {
								// This waits until the caller leaves its synchronized block, so
								// prepare always sees the finished data source.
								synchronized (mMusicMap)
								{
									mMediaPlayer.prepare();
									mMediaPlayer.start();
								}
							} catch (Exception exc) {
								Log.e("CE","Error playing music",exc);
								if (mMediaPlayer == null){
									Log.e("CE","mMediaPlayer is null",exc);
								}
							}
						}
					};
					threadPlayer.start();
				}


			} catch (Exception ex){
				Log.e("error loading song", "", ex);
			}
		}
	}

	public static void stopMusicIfExternalIsPlaying( ){
	}
	
	public static void setVolume(float fVolume){
		mVolume = fVolume;
		if (mMediaPlayer != null){
			mMediaPlayer.setVolume(mVolume,mVolume);
		}
		Log.i("CE","Music volume set to "+fVolume);
	}
	
	
		public static void stopMusic(){
			if (mCurrentSong != -1 && mMediaPlayer != null){ // Only stop if we have something going on
				mMediaPlayer.stop();
				// A stopped player can't seek, so the next playMusic loads the song again.
				mCurrentSong = -1;
			}
		}
	
	public static void pauseMusic( ) {
		if (mCurrentSong != -1 && mMediaPlayer != null){ // Only pause if we have something going on
			mMediaPlayer.pause();
		}
	}
	
	public static void resumeMusic() {
		if (mCurrentSong != -1 && mMediaPlayer != null){ // Only resume if we have something going on
			mMediaPlayer.start();
		}
	}
	
	public static void restartMusic() {
		if (mCurrentSong != -1 && mMediaPlayer != null){ // Only restart if we have something going on

			// Seeks only and leaves the playback state as it is, so a paused song stays paused.
			mMediaPlayer.seekTo(0);  
			
		}
	}
			
}
