/*
 * Keeps the game's long music tracks as MediaPlayer wrappers in a SparseArray keyed by music id,
 * with app lifecycle hooks. onSystemPause stops every player but keeps curPlayedMusicId, so
 * onSystemResume can restart that one track; onSystemStop also clears the id, so a later resume
 * does nothing. Each MyPlayer prepares its MediaPlayer asynchronously on every play() and starts
 * it from the prepared callback. A failed prepare rebuilds the whole MediaPlayer.
 */
package mobi.teldebex.gamelib.Sound;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.SparseArray;

import java.io.FileDescriptor;
import java.io.IOException;

import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.IO.MyLog;

public class MusicLong {

	
	
	/**
	 * Players keyed by music id; onSystemResume looks up curPlayedMusicId here.
	 */
	public static final SparseArray<MyPlayer> listPlayers = new SparseArray<MyPlayer>();
	/**
	 * -1 means no track is current; onSystemResume tests for exactly this value.
	 */
	public static int curPlayedMusicId = -1;
	/**
	 * Checked by MyPlayer.play, so muting blocks new starts but does not stop a track already
	 * playing.
	 */
	public static boolean isMuted = false;
	
	public static void onSystemPause(){
		// Stops every registered player, not just the current one; curPlayedMusicId is left
		// untouched for onSystemResume.
		for (int i=0; i<listPlayers.size(); i++) {
			MyPlayer mp = listPlayers.valueAt(i);
			mp.stop();
		}
	} 
	public static void onSystemResume(){
		if (curPlayedMusicId == -1)						return; // если не была включена мелодия, то ничего не делаем
		final MyPlayer myPlayer = listPlayers.get(curPlayedMusicId);
		myPlayer.play();
	}
	public static void onSystemStop(){
		onSystemPause();
		// Cleared after stopping, so a resume that follows a stop starts nothing.
		curPlayedMusicId = -1;
	} 
	
	
	
	
	/**
	 * Wraps one MediaPlayer. play() arms needToPlayAfterPrepare, onPrepared consumes it and stop
	 * disarms it. Each play therefore prepares the player again, which MediaPlayer requires after
	 * stop.
	 */
	public static class MyPlayer implements MediaPlayer.OnPreparedListener{
		public String fileName;
		/**
		 * Must be non-null before loadMusic, play or stop is called;
		 * reinitAfterErrorOnPrepareAsync replaces it with a new instance.
		 */
		public MediaPlayer playerMusic;
		/**
		 * Applied to the new player when it is rebuilt.
		 */
		public boolean looped;
		public boolean needToPlayAfterPrepare;
		
		public final void loadMusic(){
			AssetFileDescriptor afDescriptor;
			try{
				// Assets live inside the package, so the player needs the descriptor plus start
				// offset and length, not just the file descriptor.
				afDescriptor = GLView.activity.getAssets().openFd(fileName);
			}catch(IOException e){
				// Each failure stage logs its own tag (L0, L1, L2) and returns early; if the data
				// source is never set, no listener is registered and onPrepared never fires.
				MyLog.e("Msc", "L0: IOExc: '" + fileName + "'\n" + e.toString());
				return;
			}
			FileDescriptor fd = afDescriptor.getFileDescriptor();
			long start = afDescriptor.getStartOffset();
			long len = afDescriptor.getLength();
			try{
				playerMusic.setDataSource(fd, start, len);
			}catch(IOException e){
				MyLog.e("Msc", "L1: IOExc: '" + fileName + "'\n" + e.toString());
				return;
			}catch(IllegalArgumentException e){
				MyLog.e("Msc", "L1: IlArgExc: '" + fileName + "'\n" + e.toString());
				return;
			}catch(IllegalStateException e){
				MyLog.e("Msc", "L1: IlStExc: '" + fileName + "'\n" + e.toString());
				return;
			}finally{
				// The player keeps its own copy of the descriptor.
				try{ afDescriptor.close(); }catch(IOException e){}
			}
			try{
				playerMusic.setOnPreparedListener(this);
			}catch(IllegalArgumentException e){
				MyLog.e("Msc", "L2: IlArgExc: '" + fileName + "'\n" + e.toString());
			}catch(IllegalStateException e){
				MyLog.e("Msc", "L2: IlStExc: '" + fileName + "'\n" + e.toString());
			}
		}
		@Override public void onPrepared(MediaPlayer mp) {
			if (playerMusic != mp) return; // callback from a replaced player
			if (needToPlayAfterPrepare){
				// Rewinds so every play starts the track from its beginning.
				playerMusic.seekTo(0);
				playerMusic.start();
				needToPlayAfterPrepare = false;
			}
		}
		public final void play(){
			if (isMuted){ return; }
			if (playerMusic.isPlaying()){ // already playing
				return;
			}
			// Armed before prepareAsync so that the rebuild path below, whose own prepareAsync
			// also ends in onPrepared, still starts the music.
			needToPlayAfterPrepare = true;
			try{
				// Throws IllegalStateException when the player is not in a state that allows
				// preparing; the catch blocks then rebuild it.
				playerMusic.prepareAsync(); // async
			}catch(IllegalStateException e){
				MyLog.e("Msc", "P0: IlStExc: '" + fileName + "'\n" + e.toString());
				reinitAfterErrorOnPrepareAsync();
			}catch(Exception e){
				
				MyLog.e("Msc", "P0: IlStExc: '" + fileName + "'\n" + e.toString());
				reinitAfterErrorOnPrepareAsync();
			}
		}
		
		// recreates the player from scratch and prepares it again
		public final void reinitAfterErrorOnPrepareAsync(){
			try{
				if (playerMusic != null){
					try{
						if (playerMusic.isPlaying()){
							playerMusic.stop();
						}
					}catch(IllegalStateException e){
					}
					// The old player is reset and released before a new one is made, so at most
					// one native player exists per MyPlayer.
					playerMusic.reset();
					playerMusic.release();
					playerMusic = null;
				}
				playerMusic = new MediaPlayer();
				// The data source and listener must be set before setLooping and prepareAsync; if
				// loading fails, the prepare below throws and is only logged.
				loadMusic();
				playerMusic.setLooping(looped);
				try{
					playerMusic.prepareAsync(); // async
				}catch(IllegalStateException e){
					MyLog.e("Msc", "R0: IlStExc: '" + fileName + "'\n" + e.toString());
				}
			}catch(Exception e){
			}
		}
		
		public final void stop(){
			// A prepare still pending must not start the music after this stop.
			needToPlayAfterPrepare = false;
			if (playerMusic.isPlaying() == false){ // already stopped
				return;
			}
			playerMusic.stop();
		}
	}
	
}
