/*
 * Plays sound effects and background music by mapping numeric ids to files under sound/ and
 * passing those paths to SoundPlayer. Two switches gate playback: effectOn for play and musicOn
 * for playMusic. currentMusic remembers the last requested track id, so repeated requests don't
 * restart a track. setEnabled and stopMusic reset it to -1 so that the next request plays again.
 */
package app.model3;

import engine.Actor;
import app.mathutil.SoundPlayer;
import app.mathutil.Text;

public final class SoundManager extends Actor {
    public int currentMusic;
    public boolean musicOn;
    public boolean effectOn;

    public SoundManager() {
        // -1 matches no track id, so the first playMusic with any track id starts that track.
        this.currentMusic = -1;
        this.musicOn = true;
        this.effectOn = true;
    }

    public final void play(int effectId) {
        // Effects play at 80 unless their case sets another volume; for example, 15 plays at 60
        // and 42 at 100.
        int volume = 80;
        // With effects off, nothing plays and no path is built.
        if (this.effectOn) {
            Text path = new Text();
            switch (effectId) {
                case 0:
                    path.value = "sound/snd_eff_click.wav";
                    break;
                case 2:
                    path.value = "sound/snd_eff_land.wav";
                    break;
                case 3:
                    path.value = "sound/snd_eff_relive.wav";
                    break;
                case 5:
                    path.value = "sound/snd_eff_moneyII.wav";
                    break;
                case 6:
                    path.value = "sound/snd_eff_crop.wav";
                    break;
                case 7:
                    path.value = "sound/snd_eff_build.wav";
                    break;
                case 8:
                    path.value = "sound/snd_eff_getgoods.wav";
                    break;
                case 9:
                    path.value = "sound/snd_eff_putgoods.wav";
                    break;
                case 10:
                    path.value = "sound/snd_eff_lvUp.wav";
                    break;
                case 13:
                    path.value = "sound/snd_eff_error.wav";
                    break;
                case 15:
                    path.value = "sound/snd_q_eff_radar_pet.wav";
                    volume = 60;
                    break;
                case 17:
                    path.value = "sound/snd_q_eff_match_win.wav";
                    volume = 100;
                    break;
                case 23:
                    path.value = "sound/snd_q_eff_dust_fly.wav";
                    volume = 100;
                    break;
                case 42:
                    path.value = "sound/attack.mp3";
                    volume = 100;
                    break;
                case 43:
                    path.value = "sound/mofa.mp3";
                    volume = 100;
                    break;
                case 44:
                    path.value = "sound/jueji.mp3";
                    volume = 100;
                    break;
                case 45:
                    path.value = "sound/gedang.wav";
                    volume = 100;
                    break;
                case 46:
                    path.value = "sound/shanbi.wav";
                    volume = 100;
                    break;
                case 47:
                    path.value = "sound/win.mp3";
                    volume = 100;
                    break;
                case 48:
                    path.value = "sound/lose.mp3";
                    volume = 100;
                    break;
                case 49:
                    path.value = "sound/snd_eff_dice.wav";
                    volume = 100;
                    break;
                case 50:
                    path.value = "sound/snd_eff_diceII.wav";
                    volume = 100;
                    break;
                case 51:
                    path.value = "sound/snd_eff_diceIII.wav";
                    volume = 100;
                    break;
                case 52:
                    path.value = "sound/snd_eff_fight.wav";
                    volume = 100;
                    break;
                case 53:
                    path.value = "sound/snd_eff_boss.wav";
                    volume = 100;
                    break;
                case 54:
                    path.value = "sound/snd_eff_boss.wav";
                    volume = 100;
                    break;
                case 55:
                    path.value = "sound/snd_eff_beng.wav";
                    volume = 100;
                    break;
                case 56:
                    path.value = "sound/snd_eff_huixue.wav";
                    volume = 100;
                    break;
                case 57:
                    path.value = "sound/snd_eff_portal.wav";
                    volume = 100;
                    break;
                case 58:
                    path.value = "sound/snd_eff_moneybox.wav";
                    volume = 100;
                    break;
                case 100:
                    path.value = "sound/snd_eff_newmsg.wav";
                    break;
                case 103:
                    path.value = "sound/snd_eff_camera.wav";
                    break;
                default:
                    volume = 100;
                    // an effect the table has no sound for (the sky card's 4) plays nothing
                    return;
            }

            SoundPlayer.playWithVolume(path, volume);
        }
    }

    /**
     * The sound toggle: turns music and effects on or off together. Turning off stops the music;
     * either way the track is forgotten, so the next playMusic starts it again.
     */
    public final void setEnabled(boolean enabled) {
        this.musicOn = enabled;
        this.effectOn = enabled;
        if (!enabled) {
            SoundPlayer.stopAll();
        }
        this.currentMusic = -1;
    }

    /**
     * Stops the music that plays and forgets it, so the next playMusic starts its track again
     * (the dungeon map stops its music before it returns to the island).
     */
    public final void stopMusic() {
        SoundPlayer.stopAll();
        this.currentMusic = -1;
    }

    public final void playMusic(int musicId) {
        // A repeat request for the current track is ignored; for example, calling playMusic(2)
        // twice starts the map music once.
        if (musicId != this.currentMusic) {
            // The id is recorded even when music is off, so a later request for the same id stays
            // a no-op until setEnabled or stopMusic resets it.
            this.currentMusic = musicId;
            if (this.musicOn) {
                Text path = new Text();
                switch (musicId) {
                    case 0:
                        path.value = "sound/snd_back_villiage.mp3";
                        break;
                    case 1:
                        path.value = "sound/snd_back_farmII.mp3";
                        break;
                    case 2:
                        path.value = "sound/snd_back_map.mp3";
                        break;
                    case 3:
                        path.value = "sound/snd_back_ratar.mp3";
                        break;
                    case 4:
                        path.value = "sound/snd_back_catch.mp3";
                        break;
                    case 5:
                        path.value = "sound/snd_back_fight.mp3";
                        break;
                    case 6:
                        path.value = "sound/snd_back_ratar.mp3";
                }

                // Stops whatever SoundPlayer is playing before the new track starts.
                SoundPlayer.stopAll();
                SoundPlayer.play(path);
            }
        }
    }
}
