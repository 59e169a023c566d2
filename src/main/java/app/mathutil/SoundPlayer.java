/*
 * Forwards sound requests to the shared SoundEngine using the current activity. It keeps the name
 * of the last music track started in lastSound.
 */
package app.mathutil;

import engine.BaseRenderer;
import ElviVex.SoundEngine;

public final class SoundPlayer extends BaseRenderer {
	public static String lastSound;
    public static int playWithVolume(Text str, int volume) {
    	new StringBuilder("playSound:").append(str.toString());
		// The volume is scaled by 1/100 before it is passed on, so 50 becomes 0.5f.
		return SoundEngine.getInstance().playEffect(getActivity(), str.toString(), volume / 100f);
    }
    public static void stopAll() {
		SoundEngine.getInstance().stopMusic();
    }
    public static void play(Text str) {
		SoundEngine.getInstance().playMusic(getActivity(), str.toString());				
        lastSound = str.toString();
    }
	public static void pauseAll() {
		SoundEngine.getInstance().pauseMusic();		
	}
	public static void resumeAll() {
		SoundEngine.getInstance().resumeMusic();		
	}
	
	public static void resetVolume() {
		SoundEngine.getInstance().setMusicVolume(new Float(1.0f));						
	}
}
