/*
 * Checks SoundPoolManager with Robolectric's shadow SoundPool. Sounds load so that index i plays
 * SOUND_FILES[i]. A one-shot playback uses the music volume read at init, and looping uses the
 * volume current at the time of the call.
 */
package com.garrizo.crazytanks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundPoolManagerTest {
	@Test
	public void soundsLoadInOrderPlayOnceAtTheInitVolumeAndLoopAtTheCurrentOne() {
		Context context = RuntimeEnvironment.getApplication();
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		SoundPoolManager manager = new SoundPoolManager();
		manager.initCrazyTanksSounds(context);
		// Raised after init, so the playbacks can tell the init volume (5) from the current one
		// (9).
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		ShadowSoundPool pool = CrazyTanksTest.pool(manager);
		for (int i = 0; i < CrazyTanksSounds.SOUND_FILES.length; i++) {
			manager.playSound(i);
			assertTrue(pool.wasResourcePlayed(CrazyTanksSounds.SOUND_FILES[i]));
		}
		manager.playLoopedSound(0);
		// Index 0 is snd_hit_ball: playback 0 is the one-shot from the loop above and playback 1
		// the looped call; in SoundPool a loop of -1 repeats without end.
		ShadowSoundPool.Playback once = pool.getResourcePlaybacks(R.raw.snd_hit_ball).get(0);
		ShadowSoundPool.Playback looped = pool.getResourcePlaybacks(R.raw.snd_hit_ball).get(1);
		assertEquals(5, once.leftVolume, 0);
		assertEquals(0, once.loop);
		assertEquals(9, looped.leftVolume, 0);
		assertEquals(-1, looped.loop);
	}
}
