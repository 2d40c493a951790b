package com.garrizo.crazytanks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;

import libcrazytanks.ShadowCrazyTanksViewRenderer;
import libcrazytanks.StandInGL;

import libcrazytanks.ShadowCrazyTanks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CrazyTanksTest {
	private ActivityController<CrazyTanks> controller;
	private CrazyTanks activity;
	private ShadowCrazyTanks game;

	private void start() {
		controller = Robolectric.buildActivity(CrazyTanks.class).setup();
		activity = controller.get();
		game = Shadow.extract(activity);
	}

	static ShadowSoundPool pool(SoundPoolManager manager) {
		return shadowOf((SoundPool) ReflectionHelpers.getField(manager, "mSoundPool"));
	}

	@Test
	public void startOpensTheGameWithItsApkShowsTheViewAndRestoresTheSettings() {
		start();
		assertTrue(game.open);
		assertNotNull(game.apkFile);
		assertEquals(activity.getApplicationInfo().sourceDir, game.apkFile);
		assertEquals("assets", game.path);
		assertSame(activity.crazyTanksView, game.getContentView());
		CrazyTanksViewRenderer renderer = activity.crazyTanksView.renderer;
		renderer.playSound(11);
		assertTrue(pool(renderer.soundMng).wasResourcePlayed(R.raw.snd_alarm));
		assertEquals(-50, game.calibY, 0);
		assertEquals(1, game.numStages[2]);
		assertTrue(game.playSound);
	}

	@Test
	public void accelerometerReadingReachesTheGameFilteredOnTheNextFrame() {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		start();
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {3, -6, 9}).build());
		CrazyTanksViewRenderer renderer = activity.crazyTanksView.renderer;
		renderer.onDrawFrame(new StandInGL().gl);
		ShadowCrazyTanksViewRenderer lib = Shadow.extract(renderer);
		assertArrayEquals(new float[] {0.999f, -1.998f, 2.997f}, lib.accel, 1e-5f);
	}
}
