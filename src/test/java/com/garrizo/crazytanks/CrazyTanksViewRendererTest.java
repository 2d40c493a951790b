package com.garrizo.crazytanks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import libcrazytanks.ShadowCrazyTanksViewRenderer;
import libcrazytanks.StandInGL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class CrazyTanksViewRendererTest {
	private final StandInGL gl = new StandInGL();
	private CrazyTanks activity;
	private CrazyTanksViewRenderer renderer;
	private ShadowCrazyTanksViewRenderer game;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(CrazyTanks.class).setup().get();
		renderer = activity.crazyTanksView.renderer;
		game = Shadow.extract(renderer);
	}

	/** One event with a pointer for each id, pointer id n at (10 n, 20 n). */
	private static MotionEvent touch(int action, int... ids) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 10 * ids[i];
			coords[i].y = 20 * ids[i];
		}
		// Each pointer is placed at its id times 10 and 20, so a reported position identifies the
		// pointer; the action carries any pointer index shifted by ACTION_POINTER_INDEX_SHIFT.
		return MotionEvent.obtain(0, 0, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void firstSurfaceLetterboxesTheGameAndSetsTheViewport() {
		renderer.onSurfaceChanged(gl.gl, 800, 480);
		// 800 by 480 is wider (1.667) than the game's 480 by 320 (1.5), so x is stretched by 1.5 /
		// 1.667 = 0.9 and y stays 1; x_ratio is 480 / 800 = 0.6.
		assertArrayEquals(new float[] {0.9f, 1}, game.stretch, 1e-6f);
		assertEquals(0.6f, renderer.x_ratio, 1e-6f);
		assertEquals(320 / 480f, renderer.y_ratio, 1e-6f);
		assertArrayEquals(new Object[] {0, 0, 800, 480}, gl.viewport);
		assertArrayEquals(new float[] {0, 0, 480, 320}, game.init, 0);
	}

	@Test
	public void tallSurfaceStretchesTheHeightAndLaterSizesAreIgnored() {
		renderer.onSurfaceChanged(gl.gl, 480, 800);
		renderer.onSurfaceChanged(gl.gl, 800, 480);
		// A 480 by 800 surface has aspect 0.6 against 1.5, so y is stretched by 0.6 / 1.5 = 0.4
		// and y_ratio is 320 / 800 = 0.4; the viewport staying 480 by 800 shows the second size
		// was ignored.
		assertArrayEquals(new float[] {1, 0.4f}, game.stretch, 1e-6f);
		assertEquals(0.4f, renderer.y_ratio, 1e-6f);
		assertArrayEquals(new Object[] {0, 0, 480, 800}, gl.viewport);
	}

	@Test
	public void kindleFireLosesTwentyPixelsOfHeight() {
		ShadowBuild.setModel("Kindle Fire");
		renderer.onSurfaceChanged(gl.gl, 1024, 600);
		// For this model, 20 pixels come off the height, so 600 becomes 580 in both the viewport
		// and y_ratio.
		assertArrayEquals(new Object[] {0, 0, 1024, 580}, gl.viewport);
		assertEquals(320 / 580f, renderer.y_ratio, 1e-6f);
	}

	@Test
	public void touchesGoToTheGameOnTheGlThreadInGameUnits() throws InterruptedException {
		renderer.onSurfaceChanged(gl.gl, 800, 480);
		activity.crazyTanksView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 150, 0));
		activity.crazyTanksView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 300, 0));
		activity.crazyTanksView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 300, 0));
		CountDownLatch done = new CountDownLatch(1);
		// Touches are queued to the GL thread, and this runnable is queued after them, so once it
		// runs all three have been handled.
		activity.crazyTanksView.queueEvent(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// Screen (100, 150) scales by 0.6 and 320 / 480 to (60, 100), and (200, 300) to (120,
		// 200), with pointer id 0 and count 1.
		assertEquals(Arrays.asList("begin 0 60 100 1", "moved 0 120 200 1", "end 0 120 200 1"), game.touches);
	}

	@Test
	public void unseenPointersBeginFirstAndPointerActionsTouchTheActingPointerOnly() {
		// No surface size is set in this test, so positions arrive unscaled, such as pointer 3 at
		// (30, 60).
		renderer.processTouchEvent(touch(MotionEvent.ACTION_MOVE, 3));
		renderer.processTouchEvent(touch(MotionEvent.ACTION_MOVE, 3));
		renderer.processTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 3, 5));
		renderer.processTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 3, 5));
		renderer.processTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 5, 7));
		// The first move of unseen pointer 3 becomes begin and the second becomes moved.
		// POINTER_DOWN at index 1 begins only pointer 5, and POINTER_UP at index 0 ends only
		// pointer 3. POINTER_UP at index 1, for unseen pointer 7, first begins it and then ends
		// it. The count is the event's pointer count, 2.
		assertEquals(Arrays.asList("begin 3 30 60 1", "moved 3 30 60 1", "begin 5 50 100 2", "end 3 30 60 2", "begin 7 70 140 2",
				"end 7 70 140 2"), game.touches);
	}

	@Test
	public void eachFrameAdvancesTheGameByItsSecondsPlaysItsSoundAndSleeps() {
		renderer.onDrawFrame(gl.gl);
		float time = game.time;
		// Advancing the shadow clock by 50 ms makes the next frame's delta 0.05 s.
		ShadowSystemClock.advanceBy(Duration.ofMillis(50));
		game.sounds.add(7);
		long start = System.nanoTime();
		renderer.onDrawFrame(gl.gl);
		// The second frame must take at least 30 ms of real time, spent in the renderer's sleep.
		assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(30));
		assertEquals(0.05f, game.time - time, 1e-4f);
		// Sound index 7 is expected to play snd_shoot.
		assertTrue(CrazyTanksTest.pool(renderer.soundMng).wasResourcePlayed(R.raw.snd_shoot));
	}

	@Test
	public void negativeOrUnloadedSoundIndexPlaysNothing() {
		// Index 12 plays nothing on the first frame, and neither does the empty queue's -1 on the
		// second.
		game.sounds.add(12);
		renderer.onDrawFrame(gl.gl);
		renderer.onDrawFrame(gl.gl);
		ShadowSoundPool pool = CrazyTanksTest.pool(renderer.soundMng);
		for (int sound : CrazyTanksSounds.SOUND_FILES) {
			assertFalse(pool.wasResourcePlayed(sound));
		}
		// Both frames still update the game although no sound played.
		assertEquals(2, game.frames);
	}
}
