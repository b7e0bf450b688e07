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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Jobs 11 to 13: sound effects, music and streamed audio on a test asset. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {

	@Before
	public void start() {
		Game.start();
	}

	@Test
	public void soundsPlayThroughTheSoundPoolWithTheVolumesMultiplied() {
		SoundManager.addSound(3, "pop.wav", 0.5f);
		SoundManager.setVolume(0.5f);
		SoundManager.playSound(3, 0.8f);
		SoundManager.playLoopedSound(3, 1.0f);
		SoundManager.stopSound(3);
		SoundManager.setVolume(1.0f);
		SoundPool pool = ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool");
		List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
		ShadowSoundPool.Playback once = played.get(played.size() - 2);
		ShadowSoundPool.Playback looped = played.get(played.size() - 1);
		assertEquals(0.2f, once.leftVolume, 1e-6);
		assertEquals(0, once.loop);
		assertEquals(0.25f, looped.rightVolume, 1e-6);
		assertEquals(-1, looped.loop);

		SoundManager.playSound(55, 1.0f);
		assertTrue(ShadowLog.getLogsForTag("CE").stream().anyMatch(log -> log.msg.equals("Error playing sound 55")));
	}

	@Test
	public void musicLoopsRestartsAndFollowsPauseResumeAndStop() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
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
		shadowOf(player).setCurrentPosition(1200);
		MusicManager.playMusic(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, player.getCurrentPosition());
		MusicManager.pauseMusic();
		assertFalse(player.isPlaying());
		MusicManager.resumeMusic();
		assertTrue(player.isPlaying());
		MusicManager.stopMusic();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
	}

	@Test
	public void streamedSamplesFillTheBufferToCapacityAndPauseThenPlayResumes() {
		NativeAudioTrack.audioSendSamples(new short[10000]);
		NativeAudioTrack.audioSendSamples(new short[10000]);
		Object[] buffers = ReflectionHelpers.getField(NativeAudioTrack.mNativeAudioTrack, "audioBuffers");
		assertEquals(17640, (int) ReflectionHelpers.getField(buffers[1], "dataSize"));

		AudioTrack track = NativeAudioTrack.mNativeAudioTrack.track;
		NativeAudioTrack.pause();
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.getPlayState());
		NativeAudioTrack.play();
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
	}
}
