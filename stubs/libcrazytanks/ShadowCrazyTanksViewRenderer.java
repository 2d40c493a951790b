package libcrazytanks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native game library crazytanks, which is the game itself and is not rebuilt
 * here: a Robolectric shadow that implements the native Lib* methods of CrazyTanksViewRenderer and
 * only keeps what it is given, one game per renderer. It draws nothing and has no game rules.
 */
@Implements(className = "com.garrizo.crazytanks.CrazyTanksViewRenderer")
public class ShadowCrazyTanksViewRenderer {
	public float[] init, stretch, accel;
	public float time;
	public int frames;
	/** Each touch in order: "begin", "moved" or "end", then id, x, y and count. */
	public final List<String> touches = new ArrayList<String>();
	/** Sound indexes queued for LibGetSoundIdx to report, each once. */
	public final Queue<Integer> sounds = new ArrayDeque<Integer>();

	@Implementation protected void LibInit(float x, float y, float width, float height) { init = new float[] {x, y, width, height}; }
	@Implementation protected void LibUpdate(float delta_time) { time += delta_time; frames++; }
	@Implementation protected void LibSetScreenStretch(float x_stretch, float y_stretch) { stretch = new float[] {x_stretch, y_stretch}; }
	@Implementation protected int LibGetSoundIdx() { return sounds.isEmpty() ? -1 : sounds.remove(); }

	@Implementation protected void LibTouchBegin(int ident, int x, int y, int count) { touch("begin", ident, x, y, count); }
	@Implementation protected void LibTouchEnd(int ident, int x, int y, int count) { touch("end", ident, x, y, count); }
	@Implementation protected void LibTouchMoved(int ident, int x, int y, int count) { touch("moved", ident, x, y, count); }

	@Implementation protected void LibSetAccel(float ax, float ay, float az) { accel = new float[] {ax, ay, az}; }

	private void touch(String kind, int ident, int x, int y, int count) {
		touches.add(kind + " " + ident + " " + x + " " + y + " " + count);
	}
}
