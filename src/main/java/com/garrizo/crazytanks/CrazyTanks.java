/*
 * Runs the game: the activity loads the native library, opens it and points it at the installed
 * APK and its assets, then shows a GL view whose renderer drives the native game on each frame.
 * Settings, statistics and an optional saved game live in the activity's private preferences.
 * readRecord copies them into the native side at creation and on resume, and writeRecord copies
 * them back on pause and on destroy. Call order matters: LibOpen runs before any other native
 * call, and LibClose runs only after the last write. Touches are forwarded to the GL thread, and
 * accelerometer readings are filtered into the renderer.
 */
package com.garrizo.crazytanks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class CrazyTanks extends Activity {
	
    CrazyTanksView crazyTanksView;
    
    /**
     * Preference keys. Each names one value that writeRecord saves and readRecord restores, so
     * renaming a key makes a value stored under the old name unreachable.
     */
    public static final String RECORD_SCORE = "RECORD_SCORE";
    public static final String PLAY_SOUND = "PLAY_SOUND";
    /**
     * RESTORE_VERSION holds the saved-state format number; readRecord restores a game only when
     * the stored number is 9.
     */
    public static final String RESTORE_VERSION = "RESTORE_VERSION";
    public static final String RESTORE_GAME = "RESTORE_GAME";
    public static final String STATE_STRING = "STATE_STRING";

    public static final String CALIBRATE_XX = "CALIBRATE_XX";
    public static final String CALIBRATE_YY = "CALIBRATE_YY";
    public static final String CALIBRATE_ZZ = "CALIBRATE_ZZ";
    public static final String TILT_UP = "TILT_UP";
    
	/**
	 * The 0, 1 and 2 suffixes match the numbered native getters and setters, and each suffix is
	 * kept under its own key.
	 */
	public static final String NUM_VICTORIES_0 = "NUM_VICTORIES_0";
	public static final String NUM_VICTORIES_1 = "NUM_VICTORIES_1";
	public static final String NUM_VICTORIES_2 = "NUM_VICTORIES_2";
	
	public static final String NUM_STAGES_WON_0 = "NUM_STAGES_WON_0";
	public static final String NUM_STAGES_WON_1 = "NUM_STAGES_WON_1";
	public static final String NUM_STAGES_WON_2 = "NUM_STAGES_WON_2";

	public static final String NUM_STAGES_0 = "NUM_STAGES_0";
	public static final String NUM_STAGES_1 = "NUM_STAGES_1";
	public static final String NUM_STAGES_2 = "NUM_STAGES_2";

	public static final String NUM_DEFEATS = "NUM_DEFEATS";
	public static final String NUM_TOTAL_KILLED_YOU = "NUM_TOTAL_KILLED_YOU";
	public static final String NUM_TOTAL_KILLED_ENEMIES = "NUM_TOTAL_KILLED_ENEMIES";

	// Native game library calls
	public native void LibOpen();
	public native void LibClose();
	/**
	 * Each native getter and setter pair reads or writes one value held inside the native game;
	 * writeRecord and readRecord move these values between the native side and preferences.
	 */
	public native int LibGetRecordScore();
	public native void LibSetRecordScore(int val);
	public native boolean LibGetPlaySound();
	public native void LibSetPlaySound(boolean val);
	public native boolean LibGetRestoreGame();
	public native void LibSetRestoreGame(boolean val);
	public native String LibGetStateString();
	public native void LibSetStateString(String val);
	public native void LibSetPause();
	public native void LibSetPath(String path);
	public native void LibSetApkFile(String apkFile);

	public native float LibGetCalibX();
	public native float LibGetCalibY();
	public native float LibGetCalibZ();
	public native boolean LibGetTiltUp();
	
	public native void LibSetCalibX(float val);
	public native void LibSetCalibY(float val);
	public native void LibSetCalibZ(float val);
	public native void LibSetTiltUp(boolean val);
	
	public native int LibGetNumVictories0();
	public native int LibGetNumVictories1();
	public native int LibGetNumVictories2();
	public native void LibSetNumVictories0(int val);
	public native void LibSetNumVictories1(int val);
	public native void LibSetNumVictories2(int val);

	public native int LibGetNumStagesWon0();
	public native int LibGetNumStagesWon1();
	public native int LibGetNumStagesWon2();
	public native void LibSetNumStagesWon0(int val);
	public native void LibSetNumStagesWon1(int val);
	public native void LibSetNumStagesWon2(int val);

	public native int LibGetNumStages0();
	public native int LibGetNumStages1();
	public native int LibGetNumStages2();
	public native void LibSetNumStages0(int val);
	public native void LibSetNumStages1(int val);
	public native void LibSetNumStages2(int val);

	public native int LibGetNumDefeats();
	public native void LibSetNumDefeats(int val);
	
	public native int LibGetNumTotalKilledYou();
	public native int LibGetNumTotalKilledEnemies();
	public native void LibSetNumTotalKilledYou(int val);
	public native void LibSetNumTotalKilledEnemies(int val);
	
	
	
	static { System.loadLibrary("crazytanks"); }
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LibOpen must come before every other native call here, including the ones readRecord
        // makes below.
        LibOpen();		
		try {
			// The APK path and the "assets" path let the native side locate its files inside the
			// installed package. If the lookup fails, only the error is logged and startup
			// continues.
			final PackageInfo pinfo = this.getPackageManager().getPackageInfo( "com.garrizo.crazytanks", 0);
			LibSetApkFile(pinfo.applicationInfo.sourceDir);
			LibSetPath("assets");
		} catch(Exception e) {
			Log.e("CrazyTanks",e.getMessage());
		}
        // The view must exist before readRecord is called, because readRecord belongs to the inner
        // view class.
        crazyTanksView = new CrazyTanksView(this);
        setContentView(crazyTanksView);
        crazyTanksView.readRecord();
    }
    
    @Override
    protected void onPause() {
    	// Values are copied out of the native game into preferences before the game is paused.
    	crazyTanksView.writeRecord();
    	LibSetPause();
        super.onPause();
    }
    
    @Override
    protected void onResume() {
    	// Reloads preferences into the native side, so a native value that has not been written
    	// yet is replaced by the stored one. onPause writes first, which keeps the two in step.
    	crazyTanksView.readRecord();
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
    	// writeRecord reads every value from the native game, so it must run before LibClose.
    	crazyTanksView.writeRecord();
        LibClose();
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Returning true for menu, search and back keeps the system from acting on those keys;
    	// back pauses the game instead of leaving the activity.
    	boolean consumed = true;
    	if ((keyCode == KeyEvent.KEYCODE_MENU)||(keyCode == KeyEvent.KEYCODE_SEARCH)) {
    		// menu and search keys are swallowed
    	}
    	else if ((keyCode == KeyEvent.KEYCODE_BACK)) {
    		LibSetPause();
    	}
    	else {
    		consumed = super.onKeyDown(keyCode, event);
    	}
    	return consumed;
    }

    /**
     * Non-static inner class, so it can call the activity's native methods and getPreferences. It
     * owns the renderer, which runs on the GL thread, and it listens to the accelerometer at game
     * rate from the moment it is constructed.
     */
    class CrazyTanksView extends GLSurfaceView implements SensorEventListener {
        CrazyTanksViewRenderer renderer;
        private SensorManager mSensorManager;
       	private Sensor mAccelerometer;
       	
        CrazyTanksView(Context context) {
           	super(context);
           	// The renderer is initialized (sound loading and start time) before setRenderer starts
           	// the GL thread that calls it.
           	renderer = new CrazyTanksViewRenderer();
        	renderer.Init(context);
            setRenderer(renderer);
            mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        
        public void onSensorChanged(SensorEvent event) {
            // The renderer only filters and flags the reading here; it passes the reading to the
            // native side on its next frame.
            renderer.processAccelEvent(event);
        }
        
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
        
        @Override
        public boolean onTouchEvent (final MotionEvent event) {
   	     	// Native touch calls are queued onto the GL thread so they run on the same thread as
   	     	// LibUpdate. The event is always reported as handled.
   	     	queueEvent(new Runnable(){
   	            public void run() {
   	            	renderer.processTouchEvent (event);
   	              }});
   	     	super.onTouchEvent (event);
   	        return true;
        }
        
  	  	/**
  	  	 * Pulls every value out of the native game first, then stores each one under its key.
  	  	 * RESTORE_VERSION is always written as 9. The state string is stored only when
  	  	 * restore_game is true; otherwise any earlier STATE_STRING stays in preferences unchanged.
  	  	 */
  	  	protected void writeRecord() {
  	  		int record_score = LibGetRecordScore();
  	  		boolean play_sound = LibGetPlaySound();
  	  		boolean restore_game = LibGetRestoreGame();
  	  		
  	  		float calibrate_x = LibGetCalibX();
  	  		float calibrate_y = LibGetCalibY();
  	  		float calibrate_z = LibGetCalibZ();
  	  		boolean tilt_up = LibGetTiltUp();
  	  		
  	  		int num_victories_0 = LibGetNumVictories0();
  	  		int num_victories_1 = LibGetNumVictories1();
  	  		int num_victories_2 = LibGetNumVictories2();
  	  		
  	  		int num_stages_won_0 = LibGetNumStagesWon0();
  	  		int num_stages_won_1 = LibGetNumStagesWon1();
  	  		int num_stages_won_2 = LibGetNumStagesWon2();
  	  		
  	  		int num_stages_0 = LibGetNumStages0();
  	  		int num_stages_1 = LibGetNumStages1();
  	  		int num_stages_2 = LibGetNumStages2();
  	  		
  	  		int num_defeats = LibGetNumDefeats();
  	  		
  	  		int num_total_killed_you = LibGetNumTotalKilledYou();
  	  		int num_total_killed_enemies = LibGetNumTotalKilledEnemies();
  	  		
  	  		
  	  		SharedPreferences.Editor prefsEditor;
  	    	// Mode 0 opens the activity's own private preferences file. Each put is committed at
  	    	// once, so the values are written synchronously, one after another.
  	    	prefsEditor = getPreferences(0).edit(); 
  	    	prefsEditor.putInt(RECORD_SCORE, record_score).commit();
  	    	prefsEditor.putBoolean(PLAY_SOUND, play_sound).commit();
  	    	prefsEditor.putInt(RESTORE_VERSION, 9).commit();
  	    	prefsEditor.putBoolean(RESTORE_GAME, restore_game).commit();
  	    	
  	    	prefsEditor.putFloat(CALIBRATE_XX, calibrate_x).commit();
  	    	prefsEditor.putFloat(CALIBRATE_YY, calibrate_y).commit();
  	    	prefsEditor.putFloat(CALIBRATE_ZZ, calibrate_z).commit();
  	    	prefsEditor.putBoolean(TILT_UP, tilt_up).commit();
  	    	
  	    	prefsEditor.putInt(NUM_VICTORIES_0, num_victories_0).commit();
  	    	prefsEditor.putInt(NUM_VICTORIES_1, num_victories_1).commit();
  	    	prefsEditor.putInt(NUM_VICTORIES_2, num_victories_2).commit();
  	    	
  	    	prefsEditor.putInt(NUM_STAGES_WON_0, num_stages_won_0).commit();
  	    	prefsEditor.putInt(NUM_STAGES_WON_1, num_stages_won_1).commit();
  	    	prefsEditor.putInt(NUM_STAGES_WON_2, num_stages_won_2).commit();
  	    	
  	    	prefsEditor.putInt(NUM_STAGES_0, num_stages_0).commit();
  	    	prefsEditor.putInt(NUM_STAGES_1, num_stages_1).commit();
  	    	prefsEditor.putInt(NUM_STAGES_2, num_stages_2).commit();
  	    	
  	    	prefsEditor.putInt(NUM_DEFEATS, num_defeats).commit();
  	    	
  	    	prefsEditor.putInt(NUM_TOTAL_KILLED_YOU, num_total_killed_you).commit();
  	    	prefsEditor.putInt(NUM_TOTAL_KILLED_ENEMIES, num_total_killed_enemies).commit();
  	    	
  	    	if(restore_game) {
  	    		String state_string = LibGetStateString();
  	    		prefsEditor.putString(STATE_STRING, state_string).commit();
  	    	}
  	    		
  	    	
  	    }
  	  	
  	  /**
  	   * Reads every stored value, with first-run defaults of stage counts at 1, sound and tilt-up
  	   * on, Y calibration at -50 and nothing to restore. It then pushes all of them into the
  	   * native game.
  	   */
  	  protected void readRecord() {
  	    	SharedPreferences prefs = getPreferences(0);
  	    	// A missing version counts as 9, so preferences without that key still pass the
  	    	// restore check below.
  	    	int restore_ver = prefs.getInt(RESTORE_VERSION, 9);
  	    	int record_score = prefs.getInt(RECORD_SCORE, 0);
  	    	boolean tilt_up = prefs.getBoolean(TILT_UP, true);
  	    	boolean restore_game = prefs.getBoolean(RESTORE_GAME, false);
  	    	boolean play_sound = prefs.getBoolean(PLAY_SOUND, true);
  	    	float calibrate_x = prefs.getFloat(CALIBRATE_XX, 0);
  	    	float calibrate_y = prefs.getFloat(CALIBRATE_YY, -50);
  	    	float calibrate_z = prefs.getFloat(CALIBRATE_ZZ, 0);
  	    	
  	    	int num_victories_0 = prefs.getInt(NUM_VICTORIES_0, 0);
  	    	int num_victories_1 = prefs.getInt(NUM_VICTORIES_1, 0);
  	    	int num_victories_2 = prefs.getInt(NUM_VICTORIES_2, 0);
  	    	
  	    	int num_stages_won_0 = prefs.getInt(NUM_STAGES_WON_0, 0);
  	    	int num_stages_won_1 = prefs.getInt(NUM_STAGES_WON_1, 0);
  	    	int num_stages_won_2 = prefs.getInt(NUM_STAGES_WON_2, 0);

  	    	int num_stages_0 = prefs.getInt(NUM_STAGES_0, 1);
  	    	int num_stages_1 = prefs.getInt(NUM_STAGES_1, 1);
  	    	int num_stages_2 = prefs.getInt(NUM_STAGES_2, 1);
  	    	
  	    	int num_defeats = prefs.getInt(NUM_DEFEATS, 0);
  	    	
  	    	int num_total_killed_you = prefs.getInt(NUM_TOTAL_KILLED_YOU, 0);
  	    	int num_total_killed_enemies = prefs.getInt(NUM_TOTAL_KILLED_ENEMIES, 0);
  	    	
  	    	
  	    	LibSetNumTotalKilledEnemies(num_total_killed_enemies);
  	  		LibSetNumTotalKilledYou(num_total_killed_you);
  	    	
  	    	LibSetNumVictories0(num_victories_0);
  	    	LibSetNumVictories1(num_victories_1);
  	    	LibSetNumVictories2(num_victories_2);
 
  	    	LibSetNumStagesWon0(num_stages_won_0);
  	    	LibSetNumStagesWon1(num_stages_won_1);
  	    	LibSetNumStagesWon2(num_stages_won_2);

  	    	LibSetNumStages0(num_stages_0);
  	    	LibSetNumStages1(num_stages_1);
  	    	LibSetNumStages2(num_stages_2);
  	    	
  	    	LibSetNumDefeats(num_defeats);
  	    	
  	    	LibSetTiltUp(tilt_up);
  	    	LibSetCalibX(calibrate_x);
  	    	LibSetCalibY(calibrate_y);
  	    	LibSetCalibZ(calibrate_z);
  	    	LibSetRecordScore(record_score);
  	    	LibSetPlaySound(play_sound);
  	    	// a saved game is only restored when it was written by the same state version
  	    	if(restore_ver == 9) {
  	    		LibSetRestoreGame(restore_game);
  	    		if(restore_game) {
  	    			String state_string = LibGetStateString();
  	    			// The native side's current state string is the fallback, so if STATE_STRING
  	    			// was never stored, the native state is set back to its own value.
  	    			state_string = prefs.getString(STATE_STRING, state_string);
  	    			LibSetStateString(state_string);
  	    		}
  	    	}
  	    }
    }
}
