/*
 * Plays short sound effects through one SoundPool whose loaded sound ids sit at the same index as
 * the resource ids passed to initSounds. Looping sounds record their stream id per index, so each
 * sound loops at most once at a time and can later be stopped. The mute flag is persisted in
 * settings under "snd"; muting and system pause stop all loops.
 */
package mobi.teldebex.gamelib.Sound;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import mobi.teldebex.gamelib.GLView;

public class SoundsShort {

	
	public static SoundPool sp;
	public static int[] arrSoundsIDs;
	/**
	 * Integer.MIN_VALUE marks "no looping stream"; a positive value is the stream id returned by
	 * SoundPool.play.
	 */
	public static int[] arrStreamsForLoopedSounds;
	public static int numSounds;
	public static boolean isMuted;
	public static long debugLastSoundTime = System.currentTimeMillis();	// debug
	
	/**
	 * Reads the saved mute flag; false when the setting was never written.
	 */
	public static void InitSettings(){
		isMuted = GLView.spSettings.getBoolean("snd", false);
	}
	
	public static void initSounds(final int[] arrResRawIDs){
		
		// The pool must exist before load is called below.
		initAudioManager();
	

		numSounds = arrResRawIDs.length;
		arrSoundsIDs = new int[numSounds];
		arrStreamsForLoopedSounds = new int[numSounds];
		
		for (int i=0; i<numSounds; i++){
			// Loads from raw resources through the activity; the returned id, not the resource id,
			// is what play passes to the pool.
			arrSoundsIDs[i] = sp.load(GLView.activity, arrResRawIDs[i], 1);
			arrStreamsForLoopedSounds[i] = Integer.MIN_VALUE;
		}
		InitSettings();
		
	}
	
	@SuppressWarnings("deprecation")
	public static void initAudioManager(){
		// Both branches allow 5 simultaneous streams; Lollipop and later use the builder with game
		// attributes, older versions use the stream-type constructor.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			final int MAX_STREAMS = 5;
			final AudioAttributes attrs = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();
			sp = new SoundPool.Builder()
				.setAudioAttributes(attrs)
				.setMaxStreams(MAX_STREAMS)
				.build();
		}else{
			sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		}
	}
	
	
	
	
	/**
	 * One-shot play.
	 */
	public static void play(final int iSound){
		play(iSound, false);
		
	}

	
	public static void play(final int iSound, final boolean loop){
		if (isMuted){ return; }
		
		// Also rejects all play calls before initSounds, since numSounds is then 0.
		if ( (iSound<0) || (iSound>=numSounds) )						{ return; } // no such sound
		if (sp == null)													{ return; } // missing
		
	
		
		int streamID;
		final int priority = 1;
		final float vol = 1.0f;
		// -1 makes SoundPool repeat forever, 0 plays once.
		final int numOfRepeats = loop ? -1 : 0;
		
		
		// At most one looping stream per sound: the slot must be cleared by stopAllLoopedSounds
		// before the same sound can loop again.
		if (loop){
			if (arrStreamsForLoopedSounds[iSound] != Integer.MIN_VALUE)		{ return; } // еще не удалил звук (не прозвучал)
		}
		
		// Arguments are left volume 1, right volume 1.0, priority 1, repeat count and playback
		// rate 1.0.
		streamID = sp.play(arrSoundsIDs[iSound], 1, vol, priority, numOfRepeats, vol);
		
		// SoundPool returns 0 when it cannot play, so only a real stream id is kept.
		if (loop && streamID > 0){
			arrStreamsForLoopedSounds[iSound] = streamID;
		}
		
	}
	
	public static boolean isMuted(){
		return isMuted;
	}
	
	public static void setMute(final boolean _isMuted){
		if (isMuted == _isMuted){ return; }	// no changes
		
		isMuted = _isMuted;
		
		// commit writes synchronously, so the flag survives an immediate process kill.
		GLView.spSettingsEd.putBoolean("snd", _isMuted).commit();
		
		// Unmuting does not restart loops that were stopped here.
		if (isMuted){
			stopAllLoopedSounds();
		}
			
	}
	
	public static void onSystemPause(){
		stopAllLoopedSounds();
	}
	
	public static void stopAllLoopedSounds(){
	
		for (int i=0; i<numSounds; i++){
			// Resetting to the sentinel lets a later play(i, true) start a fresh loop.
			if (arrStreamsForLoopedSounds[i]>0){
				sp.stop(arrStreamsForLoopedSounds[i]);
				arrStreamsForLoopedSounds[i] = Integer.MIN_VALUE;
			}
		}
		
	}
	
}
