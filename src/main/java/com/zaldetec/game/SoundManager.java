/*
 * Keeps the game's audio in static state: short effects loaded into a SoundPool and one looping
 * background track in a MediaPlayer. init must run first because both loaders use the stored
 * context, and any exception escaping them turns off both audioEnabled and soundEnabled. playSound
 * plays an effect by its resource id, playMusic and pauseMusic start or pause the track and record
 * playState, and stopMusic releases the player so music stays silent until loadMusic runs again.
 */
package com.zaldetec.game;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;

import java.io.IOException;
import java.util.HashMap;

public class SoundManager {

	private static Context context;
	private static SoundPool soundPool;
	private static HashMap<Integer, Integer> soundIds;
	private static MediaPlayer musicPlayer;
	/**
	 * Serves as both the pool's simultaneous stream limit and the number of effects loaded, so
	 * playSound accepts ids R.raw.button through R.raw.button+4.
	 */
	private static int maxStreams = 5;
	private static long lastPlayTime = 0;
	
	//flags used to remember previous sound and play states
    public static boolean audioEnabled = true;
    public static boolean soundEnabled = true;
    public static int playState = -1;
    
    public static void init(Context context){
    	SoundManager.context = context;

		try {
			loadSounds();
			loadMusic();
		} catch (Exception e){
			audioEnabled = false;
			soundEnabled = false;
		}
		
    }
    
    public static void loadSounds() {
    	
    		 soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 100);
    		 
    		 if(soundPool == null) {
    			 soundEnabled=false;
    		 } else {

    			 soundIds = new HashMap<Integer, Integer>();
    			 
    			 try {
    				 for(int i=0; i<maxStreams; i++) {
    					    //the sound resource IDs are sequential ints, so simple arithmetic reaches each one
    					    //from the first, which is what allows us to do a generic 'load'
    					 soundIds.put(i,soundPool.load(context, R.raw.button+i, 1));
    				 }

    			 } catch (Exception e) {
    				 
    				 e.printStackTrace();
    				 soundEnabled=false;
    			 }
    		 }

    }
    
    public static void playSound(int sound) {
    	if(!soundEnabled) return;
    	
    	// The offset from R.raw.button is the key in soundIds, so R.raw.button+2 plays the entry
    	// loaded at i=2; ids outside the loaded range are ignored.
    	if((sound-R.raw.button)>=0 && (sound-R.raw.button)<maxStreams) {
    		if(soundIds!=null && soundPool!=null) {
    			
    			//limit how often sound effects may be started
    			if(SystemClock.uptimeMillis() - lastPlayTime >= 1) {
        			soundPool.play(soundIds.get(sound-R.raw.button), GameSettings.alarmX, GameSettings.alarmX, 1, 0, 1.0f);
        			lastPlayTime = SystemClock.uptimeMillis();
    			}
    		}
    	} 

    }
    
    public static void releaseSounds() {
    	if(soundPool!=null) {
    		soundPool.release();
    		// Nulling both fields makes playSound skip playback until loadSounds runs again.
    		soundPool = null;
    	}
    	
    	if(soundIds!=null) {
    		soundIds.clear();
    		soundIds = null;
    	}
    }
	
    public static void loadMusic() {

		musicPlayer = MediaPlayer.create(context, R.raw.theme_music);

		if(musicPlayer!=null) {

			try {

				// MediaPlayer.create returns an already prepared player, so it is stopped and then
				// prepared again with looping set; start in playMusic needs that prepared state.
				musicPlayer.stop();
				musicPlayer.setLooping(true);
				musicPlayer.prepare();
				
			} catch (IllegalStateException e){
				e.printStackTrace();
			} catch (IOException e){
				e.printStackTrace();
			}
			
		} else {
			audioEnabled=false;
		}
    }
    
    public static void applyVolume() {
    	if(musicPlayer!=null) musicPlayer.setVolume(GameSettings.musicX, GameSettings.musicX);
    }
	
	public static void playMusic(int themeId) {

		if(audioEnabled && musicPlayer!=null) {
			musicPlayer.start();
			playState = 1;
		}
		
	}
	
	public static void pauseMusic(int themeId) {

		if(audioEnabled && musicPlayer!=null){
			musicPlayer.pause();
			playState = -1;
		}
	}
	
	public static void stopMusic() {
		if(musicPlayer!=null) {
			musicPlayer.stop();
			musicPlayer.release();
			musicPlayer = null;
		}
	}
	
}
