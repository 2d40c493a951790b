/*
 * Loads the game's sound resources into a SoundPool of up to four simultaneous streams and plays
 * them by index. initCrazyTanksSounds must run before any play call, since it creates the pool and
 * the index map.
 */
package com.garrizo.crazytanks;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPoolManager {

	private SoundPool mSoundPool; 
	private HashMap<Integer, Integer> mSoundPoolMap;
	private AudioManager  mAudioManager;
	private Context mContext;
	private int mStreamVolume;

	public void initSounds(Context theContext) { 
		mContext = theContext;
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>(); 
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE); 
		mStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

	} 

	public void initCrazyTanksSounds( Context theContext) {
		initSounds(theContext);
		for( int i=0; i < CrazyTanksSounds.SOUND_FILES.length; i++) {
			addSound( i, CrazyTanksSounds.SOUND_FILES[i] );
		}
	}

	public void addSound(int Index, int SoundID) { 
		// The key is the position in SOUND_FILES; the value is the sample id that SoundPool
		// returns, which play needs.
		mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1)); 
	} 

	public void playSound(int index) { 
		// Uses the music stream volume read once in initSounds.
		mSoundPool.play(mSoundPoolMap.get(index), mStreamVolume, mStreamVolume, 1, 0, 1f); 
	} 

	public void playLoopedSound(int index) { 
		int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
		mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1f); 
	} 

}
