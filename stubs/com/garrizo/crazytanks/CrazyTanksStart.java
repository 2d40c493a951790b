package com.garrizo.crazytanks;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import libcrazytanks.ShadowCrazyTanks;
import libcrazytanks.ShadowCrazyTanksViewRenderer;
import libcrazytanks.StandInGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The start under Robolectric: does the part of the phone's launcher and of the GL thread, which
 * has no EGL here, and prints what the game stand-in received. It asserts nothing; it is no test.
 * Run: mvn -q test -Dtest=CrazyTanksStart
 */
@RunWith(RobolectricTestRunner.class)
public class CrazyTanksStart {
	@Test
	public void start() throws Exception {
		ActivityController<CrazyTanks> controller = Robolectric.buildActivity(CrazyTanks.class).setup();
		CrazyTanks activity = controller.get();
		ShadowCrazyTanks game = Shadow.extract(activity);
		CrazyTanksViewRenderer renderer = activity.crazyTanksView.renderer;
		ShadowCrazyTanksViewRenderer view = Shadow.extract(renderer);
		print("Started, settings handed to the game", game);

		StandInGL gl = new StandInGL();
		renderer.onSurfaceCreated(gl.gl, null);
		renderer.onSurfaceChanged(gl.gl, 800, 480);
		for (int i = 0; i < 30; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(33));
			renderer.onDrawFrame(gl.gl);
		}
		System.out.println("glViewport" + Arrays.toString(gl.viewport));
		print("Surface 800x480, 30 frames drawn", view);

		controller.pause().stop().destroy();
		print("Left the game", game);
		System.out.println("Preferences saved: " + activity.getPreferences(0).getAll());
	}

	private static void print(String title, Object stub) throws IllegalAccessException {
		System.out.println(title + ":");
		for (Field field : stub.getClass().getDeclaredFields()) {
			String value = Arrays.deepToString(new Object[] {field.get(stub)});
			System.out.println("  " + field.getName() + " = " + value.substring(1, value.length() - 1));
		}
	}
}
