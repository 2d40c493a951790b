/*
 * Keeps each value the activity passes to a Lib* setter in a public field and returns it from the
 * matching getter, with the three-element arrays indexed by the digit in the method name; open,
 * pause and close only set flags.
 */
package libcrazytanks;

import com.garrizo.crazytanks.CrazyTanks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the native game library crazytanks, which is the game itself and is not rebuilt
 * here: a Robolectric shadow that implements the native Lib* methods of CrazyTanks and only keeps
 * what it is given, one game per activity. It has no game rules.
 */
@Implements(CrazyTanks.class)
public class ShadowCrazyTanks extends ShadowActivity {
	public boolean open, paused, closed;
	public String apkFile, path, stateString;
	public int recordScore, numDefeats, numTotalKilledYou, numTotalKilledEnemies;
	public boolean playSound, restoreGame, tiltUp;
	public float calibX, calibY, calibZ;
	public int[] numVictories = new int[3], numStagesWon = new int[3], numStages = new int[3];

	@Implementation protected void LibOpen() { open = true; }
	@Implementation protected void LibClose() { closed = true; }
	@Implementation protected void LibSetPause() { paused = true; }
	@Implementation protected void LibSetPath(String path) { this.path = path; }
	@Implementation protected void LibSetApkFile(String apkFile) { this.apkFile = apkFile; }

	@Implementation protected int LibGetRecordScore() { return recordScore; }
	@Implementation protected void LibSetRecordScore(int val) { recordScore = val; }
	@Implementation protected boolean LibGetPlaySound() { return playSound; }
	@Implementation protected void LibSetPlaySound(boolean val) { playSound = val; }
	@Implementation protected boolean LibGetRestoreGame() { return restoreGame; }
	@Implementation protected void LibSetRestoreGame(boolean val) { restoreGame = val; }
	@Implementation protected String LibGetStateString() { return stateString; }
	@Implementation protected void LibSetStateString(String val) { stateString = val; }

	@Implementation protected float LibGetCalibX() { return calibX; }
	@Implementation protected float LibGetCalibY() { return calibY; }
	@Implementation protected float LibGetCalibZ() { return calibZ; }
	@Implementation protected boolean LibGetTiltUp() { return tiltUp; }
	@Implementation protected void LibSetCalibX(float val) { calibX = val; }
	@Implementation protected void LibSetCalibY(float val) { calibY = val; }
	@Implementation protected void LibSetCalibZ(float val) { calibZ = val; }
	@Implementation protected void LibSetTiltUp(boolean val) { tiltUp = val; }

	@Implementation protected int LibGetNumVictories0() { return numVictories[0]; }
	@Implementation protected int LibGetNumVictories1() { return numVictories[1]; }
	@Implementation protected int LibGetNumVictories2() { return numVictories[2]; }
	@Implementation protected void LibSetNumVictories0(int val) { numVictories[0] = val; }
	@Implementation protected void LibSetNumVictories1(int val) { numVictories[1] = val; }
	@Implementation protected void LibSetNumVictories2(int val) { numVictories[2] = val; }

	@Implementation protected int LibGetNumStagesWon0() { return numStagesWon[0]; }
	@Implementation protected int LibGetNumStagesWon1() { return numStagesWon[1]; }
	@Implementation protected int LibGetNumStagesWon2() { return numStagesWon[2]; }
	@Implementation protected void LibSetNumStagesWon0(int val) { numStagesWon[0] = val; }
	@Implementation protected void LibSetNumStagesWon1(int val) { numStagesWon[1] = val; }
	@Implementation protected void LibSetNumStagesWon2(int val) { numStagesWon[2] = val; }

	@Implementation protected int LibGetNumStages0() { return numStages[0]; }
	@Implementation protected int LibGetNumStages1() { return numStages[1]; }
	@Implementation protected int LibGetNumStages2() { return numStages[2]; }
	@Implementation protected void LibSetNumStages0(int val) { numStages[0] = val; }
	@Implementation protected void LibSetNumStages1(int val) { numStages[1] = val; }
	@Implementation protected void LibSetNumStages2(int val) { numStages[2] = val; }

	@Implementation protected int LibGetNumDefeats() { return numDefeats; }
	@Implementation protected void LibSetNumDefeats(int val) { numDefeats = val; }

	@Implementation protected int LibGetNumTotalKilledYou() { return numTotalKilledYou; }
	@Implementation protected int LibGetNumTotalKilledEnemies() { return numTotalKilledEnemies; }
	@Implementation protected void LibSetNumTotalKilledYou(int val) { numTotalKilledYou = val; }
	@Implementation protected void LibSetNumTotalKilledEnemies(int val) { numTotalKilledEnemies = val; }
}
