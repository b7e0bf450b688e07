/*
 * Drives SoundManager, MusicManager and NativeAudioTrack under Robolectric and checks what reached
 * the shadowed SoundPool, MediaPlayer and AudioTrack. Each test first starts the game through
 * Game.start. Music and track work finishes off the test thread, so those tests poll in 20 ms
 * steps, up to 100 tries (two seconds), before they assert. StoppingSoundPool replaces
 * SoundPool.stop in the first test so that the stopped stream ids can be checked.
 */
package com.solridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Sound effects, music and streamed audio on a test asset. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {

	@Before
	public void start() {
		Game.start();
	}

	/** Records the streams that SoundPool.stop is asked to stop. */
	@Implements(SoundPool.class)
	public static class StoppingSoundPool extends ShadowSoundPool {
		/**
		 * This list is static and never cleared, so it collects across every test that uses this
		 * shadow.
		 */
		static final List<Integer> stopped = new ArrayList<>();

		@Implementation
		protected void stop(int streamId) {
			stopped.add(streamId);
		}
	}

	@Test
	@Config(shadows = StoppingSoundPool.class)
	public void soundsPlayThroughTheSoundPoolWithTheVolumesMultiplied() {
		ReflectionHelpers.setStaticField(SoundManager.class, "usingLoopSoundHack", false);
		SoundManager.addSound(2, "missing.wav", 1.0f);
		SoundManager.addSound(3, "pop.wav", 0.5f);
		// The master volume multiplies each sound's own volume and the call's volume. For
		// playSound that gives 0.5 × 0.5 × 0.8 = 0.2, and for the loop 0.5 × 0.5 × 1.0 = 0.25, as
		// asserted below.
		SoundManager.setVolume(0.5f);
		SoundManager.playSound(3, 0.8f);
		SoundManager.playLoopedSound(3, 1.0f);
		SoundManager.stopSound(3);
		SoundManager.setVolume(1.0f);
		// setVolume(1.0f) above puts the master volume back, so the static setting doesn't leak
		// into later tests.
		SoundPool pool = ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool");
		List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
		// playedSounds lists plays in call order. The first is a silent endless loop (volume 0,
		// loop -1), so this test's own two plays sit at indices 1 and 2.
		ShadowSoundPool.Playback silentLoop = played.get(0);
		ShadowSoundPool.Playback once = played.get(1);
		ShadowSoundPool.Playback looped = played.get(2);
		assertEquals(0f, silentLoop.leftVolume, 0);
		assertEquals(-1, silentLoop.loop);
		assertEquals(0.2f, once.leftVolume, 1e-6);
		assertEquals(0, once.loop);
		assertEquals(0.25f, looped.rightVolume, 1e-6);
		assertEquals(-1, looped.loop);
		// the looped stream (Robolectric gives every stream id 1), not the sound (id 0)
		assertEquals(List.of(1), StoppingSoundPool.stopped);

		// Id 55 was never added, so playSound logs the error under tag CE instead of throwing.
		SoundManager.playSound(55, 1.0f);
		assertTrue(ShadowLog.getLogsForTag("CE").stream().anyMatch(log -> log.msg.equals("Error playing sound 55")));
	}

	@Test
	public void musicLoopsRestartsAndFollowsPauseResumeAndStop() throws Exception {
		// Every data source reports a 5000 ms duration and no preparation delay, so prepare
		// finishes at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		// Pause, resume and stop are called before any music exists and must pass without a
		// player.
		MusicManager.pauseMusic();
		MusicManager.resumeMusic();
		MusicManager.stopMusic();
		MusicManager.addMusic(1, "pop.wav");
		MusicManager.playMusic(1);
		MediaPlayer player = ReflectionHelpers.getStaticField(MusicManager.class, "mMediaPlayer");
		for (int tries = 0; tries < 100 && !player.isPlaying(); tries++) {
			Thread.sleep(20);
		}
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		// Moving the position off zero lets the second playMusic of the same id show that it
		// restarts from 0.
		shadowOf(player).setCurrentPosition(1200);
		MusicManager.playMusic(1);
		// Runs whatever playMusic posted to the main looper before the position is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, player.getCurrentPosition());
		MusicManager.pauseMusic();
		assertFalse(player.isPlaying());
		MusicManager.resumeMusic();
		assertTrue(player.isPlaying());
		MusicManager.stopMusic();
		// The same player object is left in STOPPED. The next playMusic has to start it again,
		// which the wait below checks.
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
		MusicManager.playMusic(1);
		for (int tries = 0; tries < 100 && !player.isPlaying(); tries++) {
			Thread.sleep(20);
		}
		assertTrue(player.isPlaying());
	}

	@Test
	public void sentSamplesReachTheTrackANewTrackFreesTheOldAndPauseThenPlayResumes() throws Exception {
		// Keeps the track made during Game.start so the test can see it released once
		// createAudioTrack replaces it.
		NativeAudioTrack first = NativeAudioTrack.mNativeAudioTrack;
		NativeAudioTrack.createAudioTrack();
		NativeAudioTrack.audioSendSamples(new short[10000]);
		// the stand-in track takes no samples, so writeToTrack logs the count it was given
		String written = "Audio: write reported less read than requested, is audio paused? (0/10000)";
		for (int tries = 0; tries < 100 && ShadowLog.getLogsForTag("CE").stream().noneMatch(log -> log.msg.equals(written)); tries++) {
			Thread.sleep(20);
		}
		assertTrue(ShadowLog.getLogsForTag("CE").stream().anyMatch(log -> log.msg.equals(written)));
		// AudioTrack.release leaves STATE_UNINITIALIZED. The release happens off this thread,
		// hence the wait.
		for (int tries = 0; tries < 100 && first.track.getState() != AudioTrack.STATE_UNINITIALIZED; tries++) {
			Thread.sleep(20);
		}
		assertEquals(AudioTrack.STATE_UNINITIALIZED, first.track.getState());

		AudioTrack track = NativeAudioTrack.mNativeAudioTrack.track;
		NativeAudioTrack.pause();
		// Pause and play act on the current track at once, with no waiting.
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.getPlayState());
		NativeAudioTrack.play();
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
	}
}
