/*
 * Drives the native game from the GL thread. Each frame passes the latest filtered tilt reading,
 * advances the game by the measured frame time, plays any sound the game requests and sleeps to
 * hold about 30 frames per second. On the first surface size it fits the fixed 480x320 game area
 * to the screen, tells the native side how far to stretch, and sets the ratios that map touches to
 * game coordinates. Touch events queued from the view are turned into begin, move and end calls
 * for each pointer.
 */
package com.garrizo.crazytanks;

import android.content.Context;
import android.hardware.SensorEvent;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

class CrazyTanksViewRenderer implements GLSurfaceView.Renderer {
	SoundPoolManager soundMng;

	public native void LibInit(float x, float y, float width, float height);
	public native void LibUpdate(float delta_time);
	public native void LibSetScreenStretch(float x_stretch, float y_stretch);
	public native int  LibGetSoundIdx();

	public native void  LibTouchBegin(int ident, int x, int y, int count);
	public native void  LibTouchEnd(int ident, int x, int y, int count);
	public native void  LibTouchMoved(int ident, int x, int y, int count);

	public native void  LibSetAccel(float ax, float ay, float az);

	public long time_ms;
	public float  delta_time = 1.0f / 30.0f;
	public float  time_coeff = 1.0f / 12000.0f;
	public int    count = 0;
	public long   update_time = 0;

	/**
	 * Weight of a new sample in the smoothing filter: with a stored 0 and a reading of 9.8, the
	 * stored value becomes about 3.26.
	 */
	public float kFilteringFactor = 0.333f; 
	public float [] accel_store = new float[3];
	public float [] accel = new float[3];
	public float [] accel_avg = new float[3];
	public float [] gravity = new float[3];
	public int accel_count = 0;
	/**
	 * Set when a reading is filtered and cleared once onDrawFrame hands it to the native side, so
	 * at most one value, the latest, is sent per frame.
	 */
	public boolean is_accel = false;

	/**
	 * One down flag per pointer id, 0 through 9, used so the native side sees a begin before any
	 * move or end for that pointer.
	 */
	public int [] touch_state = new int[10];
	public int pointer_state = 0;
	public long touch_time = 0;
	public long touch_delay = 30;

	public float x_ratio = 1.0f;
	public float y_ratio = 1.0f;

	public int w_game = 480;
	public int h_game = 320;
	public float game_ratio = h_game / (float)w_game;

	public int w_view = w_game;
	public int h_view = h_game;
	public int y_shift = 0;
	public int x_shift = 0;
	public boolean isViewportSet = false;


	public void Init(Context _context) {
		soundMng = new SoundPoolManager();
		soundMng.initCrazyTanksSounds( _context );
		time_ms = SystemClock.uptimeMillis();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		// Only the first size is applied; later size changes keep the original viewport and
		// ratios.
		if(!isViewportSet) {
			int h1 = h;
			float w_stretch = 1;
			float h_stretch = 1;
			
			// On this one device model the usable height is taken as 20 pixels less, and the
			// viewport is sized to match.
			if("Kindle Fire".equals(Build.MODEL)) {
				h1-=20;
			}
			
			// Example: on 800x600, 600/800 = 0.75 is at least 320/480, so the width fills the
			// screen, h_view becomes 533 and h_stretch is about 0.89. On a relatively wider screen
			// the height fills instead and w_stretch drops below 1.
			if( h1/((float)w) >= game_ratio) {
				w_view = w;
				h_view = (int)(w*game_ratio);
				y_shift = 0;
				h_stretch = h_view / (float)h1; 
			}
			else {
				w_view = (int)(h1/game_ratio);
				h_view = h1;
				x_shift = 0;
				w_stretch = w_view / (float)w; 
			}


			LibSetScreenStretch(w_stretch, h_stretch);
			
			// Touches are scaled by the full surface size, not by w_view or h_view: on 800x600,
			// x_ratio is 0.6 and y_ratio is about 0.53.
			x_ratio = w_game/(float)w;
			y_ratio = h_game/(float)h1;
			gl.glViewport(0, 0 , w, h1);
			try {
				LibInit( 0,0, w_game, h_game );
			} catch(Exception e) {
				Log.e("LibInit",e.getMessage());
			}
			isViewportSet = true;
		}
	}
	
	public void printGLVerion(GL10 gl) {
		if(gl instanceof GL10Ext)
			Log.e("GL","GL10");
		if(gl instanceof GL11)
			Log.e("GL","GL11");
		if(gl instanceof GL11Ext)
			Log.e("GL","GL11Ext");
		if(gl instanceof GLES10)
			Log.e("GL","GLES10");
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long time_now = SystemClock.uptimeMillis();
		// Seconds since the previous frame's update ended, so it includes that frame's sleep.
		delta_time = (time_now - update_time)/1000.0f;
		// A new filtered reading reaches the game here, on the GL thread.
		if(is_accel) {
			LibSetAccel(accel_store[0], accel_store[1], accel_store[2]);
			is_accel = false;
		}
		LibUpdate( delta_time );
		try {
			// A negative index means no sound this frame; failures while playing are ignored so
			// the frame still completes.
			playSound(LibGetSoundIdx());
		} catch(Exception e) {
		}
		update_time = SystemClock.uptimeMillis();

		long used_time = (update_time - time_now);
		// cap the frame rate at about 30 frames per second
		if( used_time < 33 ) {
			try {
			// With 10 ms spent on the update, the thread sleeps the remaining 23 ms.
			Thread.sleep(33 - used_time);
			} catch(InterruptedException e) {}
		}
	}

	public void playSound(int idx) {
		if( idx > -1) {
			try {
				soundMng.playSound(idx);
			} catch(Exception e) {
			}
		}

	}

	public void processTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int action_code = action & MotionEvent.ACTION_MASK;
		// The index, not the id, of the pointer that went down or up.
		int ident = (action >> MotionEvent.ACTION_POINTER_ID_SHIFT);

		int count = event.getPointerCount();

		for(int i=0; i<count; i++) {

			int pid = event.getPointerId(i);
			float fx = event.getX(i);
			float fy = event.getY(i);

			int x = 0;
			int y = 0;

			// Action codes 0 to 6 (down, up, move, cancel, outside, pointer down, pointer up) get
			// coordinates mapped into the 480x320 game space; any other code leaves them at 0.
			if( action_code >= 0 && action_code < 7 ){
				x = (int)( ( fx - x_shift ) * x_ratio );
				y = (int)( ( fy - y_shift ) * y_ratio );
			}

			if(action_code == MotionEvent.ACTION_DOWN) {
				LibTouchBegin(pid, x, y, count);
				touch_state[pid] = 1;
			}
			else if(action_code == MotionEvent.ACTION_UP) {
				LibTouchEnd(pid, x, y, count);
				touch_state[pid] = 0;
			}
			else if(action_code == 2) { // move

				// A move for a pointer not yet marked down is reported as a begin first.
				if(touch_state[pid] == 0 ) {
					LibTouchBegin(pid, x, y, count);
					touch_state[pid] = 1;
				}
				else {
					LibTouchMoved(pid, x, y, count);
				}
			}

			else if( action_code == MotionEvent.ACTION_POINTER_DOWN) {
				// Only the pointer that actually went down is reported; the other pointers in the
				// event are skipped.
				if( i == ident ) {
					LibTouchBegin(pid, x, y, count);
					touch_state[pid] = 1;
				}
			}

			else if( action_code == MotionEvent.ACTION_POINTER_UP) {
				if( i == ident ) {
					// An up for a pointer never marked down gets a begin first, so the native side
					// always receives a begin before the end.
					if( touch_state[pid] == 0 ){
						LibTouchBegin(pid, x, y, count);
					}
					LibTouchEnd(pid, x, y, count);
					touch_state[pid] = 0;
				}
			}

		}
	}

	private void adjustDeltaTime() {
		if(count > 10) {
			long now_ms = SystemClock.uptimeMillis();
			delta_time = time_coeff * (now_ms-time_ms); 
			count = 0;
			time_ms = now_ms;
		}
		count++;
	}

	public void processAccelEvent(SensorEvent event) {
		// Each axis keeps one third of the new reading and two thirds of the previous value, which
		// smooths jitter before the reading reaches the game.
		accel_store[0] = event.values[0] * kFilteringFactor + accel_store[0] * (1.0f - kFilteringFactor);
		accel_store[1] = event.values[1] * kFilteringFactor + accel_store[1] * (1.0f - kFilteringFactor);
		accel_store[2] = event.values[2] * kFilteringFactor + accel_store[2] * (1.0f - kFilteringFactor);
		is_accel = true;
	}

}
