/*
 * Drives the CrazyTanks activity through its lifecycle under Robolectric and checks two things:
 * what the activity hands to the game, read through the ShadowCrazyTanks fields, and what it
 * writes to its preferences. start() builds a fresh activity and must run before any shadow field
 * is set. play() then overwrites the settings, so a later pause, destroy or readRecord shows
 * whether they were saved or replaced. Preferences outlive the activity within one test, so a
 * second start() reads what the first one saved.
 */
package com.garrizo.crazytanks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.view.KeyEvent;

import java.util.Arrays;
import java.util.TreeMap;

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
	/**
	 * Shadow of the activity; its public fields are the values the game was given and will return,
	 * so tests read and set them directly.
	 */
	private ShadowCrazyTanks game;

	private void start() {
		// setup() runs create, start, postCreate, resume and visible, so the game is already
		// opened and its settings already handed over when this returns.
		controller = Robolectric.buildActivity(CrazyTanks.class).setup();
		activity = controller.get();
		game = Shadow.extract(activity);
	}

	/**
	 * Package-private and static so the renderer and sound manager tests reach the same SoundPool;
	 * it reads the private mSoundPool field by reflection, so renaming that field breaks all three
	 * test classes.
	 */
	static ShadowSoundPool pool(SoundPoolManager manager) {
		return shadowOf((SoundPool) ReflectionHelpers.getField(manager, "mSoundPool"));
	}

	/** The activity's own preferences, as getPreferences(0) names them. */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("CrazyTanks", 0);
	}

	/** Gives the game settings and statistics as if it had been played. */
	private void play() {
		// Every value differs from the first-run defaults (record 0, calibration 0, -50, 0, stages
		// 1), so a test can tell saved values from defaults.
		game.recordScore = 1200;
		game.calibX = 1.5f;
		game.calibY = 2.5f;
		game.calibZ = 3.5f;
		game.numVictories = new int[] {1, 2, 3};
		game.numStagesWon = new int[] {4, 5, 6};
		game.numStages = new int[] {7, 8, 9};
		game.numDefeats = 10;
		game.numTotalKilledYou = 11;
		game.numTotalKilledEnemies = 12;
	}

	private String settings() {
		// Fixed order: record, sound, tilt, the three calibrations, the three arrays, defeats,
		// killed-you, killed-enemies; floats print as 1.5, so expected strings must use that form.
		return game.recordScore + " " + game.playSound + " " + game.tiltUp + " " + game.calibX + " " + game.calibY + " " + game.calibZ
				+ " " + Arrays.toString(game.numVictories) + " " + Arrays.toString(game.numStagesWon) + " " + Arrays.toString(game.numStages)
				+ " " + game.numDefeats + " " + game.numTotalKilledYou + " " + game.numTotalKilledEnemies;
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
		// Index 11 is expected to play snd_alarm, which shows the sound manager was set up during
		// start.
		renderer.playSound(11);
		assertTrue(pool(renderer.soundMng).wasResourcePlayed(R.raw.snd_alarm));
		// A Y calibration of -50 is the first-run default, so this shows the settings were read
		// and handed over at start even with no saved preferences.
		assertEquals(-50, game.calibY, 0);
	}

	@Test
	public void accelerometerReadingReachesTheGameFilteredOnTheNextFrame() {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		// The sensor must be registered before start(), so the activity finds an accelerometer
		// while it is being set up.
		sensors.addSensor(accelerometer);
		start();
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {3, -6, 9}).build());
		CrazyTanksViewRenderer renderer = activity.crazyTanksView.renderer;
		// The reading reaches the game only when a frame is drawn, so the test draws one;
		// StandInGL takes the GL calls and draws nothing.
		renderer.onDrawFrame(new StandInGL().gl);
		ShadowCrazyTanksViewRenderer lib = Shadow.extract(renderer);
		// Each expected axis is 0.333 times the reading: 3 gives 0.999, -6 gives -1.998 and 9
		// gives 2.997.
		assertArrayEquals(new float[] {0.999f, -1.998f, 2.997f}, lib.accel, 1e-5f);
	}

	@Test
	public void pauseAndDestroySaveTheGameThenPauseAndCloseIt() {
		start();
		play();
		// Pausing alone must already pause the game and write every setting.
		controller.pause();
		assertTrue(game.paused);
		// TreeMap sorts the keys, so the string does not depend on the map's order. PLAY_SOUND and
		// TILT_UP are true because start handed over the defaults and play() leaves them alone;
		// the map holds no STATE_STRING entry.
		assertEquals("{CALIBRATE_XX=1.5, CALIBRATE_YY=2.5, CALIBRATE_ZZ=3.5, NUM_DEFEATS=10, NUM_STAGES_0=7, NUM_STAGES_1=8, NUM_STAGES_2=9, "
				+ "NUM_STAGES_WON_0=4, NUM_STAGES_WON_1=5, NUM_STAGES_WON_2=6, NUM_TOTAL_KILLED_ENEMIES=12, NUM_TOTAL_KILLED_YOU=11, "
				+ "NUM_VICTORIES_0=1, NUM_VICTORIES_1=2, NUM_VICTORIES_2=3, PLAY_SOUND=true, RECORD_SCORE=1200, RESTORE_GAME=false, "
				+ "RESTORE_VERSION=9, TILT_UP=true}", new TreeMap<String, Object>(prefs().getAll()).toString());
		// Changed after the pause, so finding 13 below shows destroy saves again rather than
		// keeping the paused values.
		game.numDefeats = 13;
		controller.stop().destroy();
		assertEquals(13, prefs().getInt(CrazyTanks.NUM_DEFEATS, 0));
		assertTrue(game.closed);
	}

	@Test
	public void startAndResumeHandTheStoredValuesBackToTheGame() {
		start();
		play();
		game.playSound = false;
		game.tiltUp = false;
		controller.pause().stop().destroy();
		start();
		// The new activity reads back the first one's saves, including the false sound and tilt
		// flags that differ from the defaults.
		assertEquals("1200 false false 1.5 2.5 3.5 [1, 2, 3] [4, 5, 6] [7, 8, 9] 10 11 12", settings());
		controller.pause();
		// Changed while paused, so resume must reread the record score from the preferences
		// instead of keeping 1200.
		prefs().edit().putInt(CrazyTanks.RECORD_SCORE, 77).commit();
		controller.resume();
		assertEquals(77, game.recordScore);
	}

	@Test
	public void firstRunHandsTheDefaultsToTheGame() {
		start();
		play();
		// Nothing has been saved since start, so readRecord finds empty preferences and replaces
		// every value play() set with its default; numStages defaults to 1, not 0.
		activity.crazyTanksView.readRecord();
		assertEquals("0 true true 0.0 -50.0 0.0 [0, 0, 0] [0, 0, 0] [1, 1, 1] 0 0 0", settings());
	}

	@Test
	public void savedGameIsStoredAndHandedBackOnTheNextStart() {
		start();
		game.restoreGame = true;
		game.stateString = "stage 2";
		// With restoreGame true, the state string is written under STATE_STRING when the activity
		// goes down.
		controller.pause().stop().destroy();
		assertEquals("stage 2", prefs().getString(CrazyTanks.STATE_STRING, null));
		start();
		assertTrue(game.restoreGame);
		assertEquals("stage 2", game.stateString);
	}

	@Test
	public void savedGameIsHandedBackForVersionNineOrNoneAndWithoutAStringTheGamesOwn() {
		SharedPreferences.Editor prefs = prefs().edit().putBoolean(CrazyTanks.RESTORE_GAME, true).putString(CrazyTanks.STATE_STRING, "old");
		// Version 8 is not the 9 the activity writes, so the saved game is refused while other
		// settings, such as the record score, are still read.
		prefs.putInt(CrazyTanks.RESTORE_VERSION, 8).putInt(CrazyTanks.RECORD_SCORE, 5).commit();
		start();
		assertEquals(5, game.recordScore);
		assertFalse(game.restoreGame);
		assertNull(game.stateString);
		// With no version stored at all, the saved game is accepted.
		prefs.remove(CrazyTanks.RESTORE_VERSION).commit();
		activity.crazyTanksView.readRecord();
		assertTrue(game.restoreGame);
		assertEquals("old", game.stateString);
		// With no stored string, readRecord leaves the game's own string in place rather than
		// passing null.
		prefs.remove(CrazyTanks.STATE_STRING).commit();
		game.stateString = "own";
		activity.crazyTanksView.readRecord();
		assertEquals("own", game.stateString);
	}

	@Test
	public void backPausesTheGameAndStaysMenuAndSearchDoNothingOtherKeysGoToTheActivity() {
		start();
		// Menu and search return true, so they are consumed, yet they pause nothing.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
		assertFalse(game.paused);
		// Back is sent as a down and an up through dispatchKeyEvent; the game pauses and the
		// activity does not finish.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(game.paused);
		assertFalse(activity.isFinishing());
		// A letter key returns false, so it is not consumed.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
	}
}
