/*
 * Plays short sound effects through one SoundPool and looping background music through MediaPlayer
 * objects, caching both by asset path. playEffect loads an asset into the pool once and scales the
 * requested volume by the engine volume. playMusic stops the current track, reuses or prepares a
 * player for the new path and records it as currentPath, which pauseMusic, resumeMusic and
 * stopMusic then act on. getInstance is the shown path that gives the engine volume its starting
 * value of 1.0, and setMusicVolume applies to every cached player.
 */
package ElviVex;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;
import java.util.Collection;
import java.util.Hashtable;

/**
 * 音效引擎。主要实现音效的播放相关处理
 */
public class SoundEngine {
    private static String TAG = "SoundEngine";
    /**
     * Shared engine, created lazily by getInstance while holding the class lock.
     */
    static SoundEngine instance = null;
    /**
     * Maps an asset path to its SoundPool sound ID, filled on the first play of that path.
     */
    Hashtable<String, Integer> soundIds;
    /**
     * Maps an asset path to the most recent stream ID played from it; earlier streams of the same
     * path are overwritten.
     */
    Hashtable<String, Integer> streamIds;
    /**
     * Maps an asset path to a prepared MediaPlayer; entries stay after stopping, so a track can
     * restart without being loaded again.
     */
    Hashtable<String, MediaPlayer> players;
    SoundPool soundPool;
    /**
     * Path of the track playMusic last started; the empty string means there is no current track,
     * and pause, resume and stop then return at once.
     */
    String currentPath;
    Float leftVolume;
    Float rightVolume;
    /**
     * Engine-wide effect volume, multiplied into each playEffect call.
     */
    Float volume;
    /**
     * Music volume pushed to players when set; while null, each player keeps its own level.
     */
    Float musicVolume;
    /**
     * When true, getInstance leaves volume unset and setMusicVolume ignores its calls.
     */
    boolean muted;

    /**
     * 构造一个音效引擎对象。
     */
    public SoundEngine() {
        this.soundIds = new Hashtable<String, Integer>();
        this.streamIds = new Hashtable<String, Integer>();
        this.players = new Hashtable<String, MediaPlayer>();
        // At most 8 streams play at once, on the music stream type, with source quality 0.
        this.soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        this.currentPath = "";
        this.leftVolume = null;
        this.rightVolume = null;
        this.volume = null;
        this.musicVolume = null;
        this.muted = false;
    }

    /**
     * Creates the engine on the first call and sets its effect volume to 1.0 unless muted; the
     * check runs under the class lock, so concurrent first calls build only one instance.
     */
    public static SoundEngine getInstance() {
        synchronized (SoundEngine.class) {
            if (instance == null) {
                instance = new SoundEngine();
                Float newVolume = new Float(1.0F);
                if (!instance.muted) {
                	instance.volume = newVolume;
                }
            }
        }
        return instance;
    }

    /**
     * 播放指定的音效。
     *
     * @param context App Context 上下文。
     * @param path    音效在项目内的路径。
     * @param volume  音效的音量。
     * @return 播放的流ID。
     */
    public final int playEffect(Context context, String path, float volume) {
        Integer id = Integer.valueOf(-1);
        // Lookup and load both happen under the soundIds lock, so two threads playing a new path
        // load it only once.
        synchronized (soundIds) {
            id = soundIds.get(path);
            if (id == null) {
                try {
                    AssetFileDescriptor afd = context.getAssets().openFd(path);
                    // The returned sound ID is cached below, so later calls for this path skip
                    // loading.
                    id = Integer.valueOf(soundPool.load(afd, 0));
                    afd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If the asset could not be opened, nothing is cached and no stream is played.
                if (id == null) {
                    return 0;
                }
                soundIds.put(path, id);
            }
        }
        // Both channels get the engine volume times the requested volume, e.g. 1.0 × 0.5 = 0.5,
        // with priority 0, no loop and rate 1.
        int streamId = soundPool.play(id.intValue(),
                this.volume.floatValue() * volume,
                this.volume.floatValue() * volume, 0, 0, 1);
        if (this.volume != null) {
            soundPool.setVolume(streamId, this.volume.floatValue() * volume,
                    this.volume.floatValue() * volume);
        }
        soundPool.setRate(streamId, 1.0F);
        streamIds.put(path, Integer.valueOf(streamId));
        return streamId;
    }

    /**
     * 播放背景音乐。
     *
     * @param context App Context 上下文。
     * @param path    音效在项目内的路径。
     */
    public final void playMusic(Context context, String path) {
        // Stops and clears any current track first; a first call finds currentPath empty and skips
        // this.
        stopMusic();
        MediaPlayer p = null;
        synchronized (players) {
            p = players.get(path);
            // When the path is not cached yet, the player is created, given the asset's byte range
            // and prepared synchronously; on any failure it is released and not cached, and
            // currentPath stays empty.
            if (p == null) {
                p = new MediaPlayer();
                try {
                    AssetFileDescriptor fd = context.getAssets().openFd(path);
                    try {
                        p.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
                                fd.getLength());
                    } finally {
                        fd.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    p.release();
                    return;
                }
                try {
                    p.prepare();
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                    p.release();
                    return;
                } catch (IOException e1) {
                    e1.printStackTrace();
                    p.release();
                    return;
                }
                players.put(path, p);
            }
        }
        currentPath = path;
        if (musicVolume != null) {
            p.setVolume(musicVolume.floatValue(), musicVolume.floatValue());
        }
        // Playback restarts from the beginning each time, also when a cached player was paused or
        // stopped earlier.
        p.seekTo(0);
        p.start();
        p.setLooping(true);
    }

    /**
     * 设置音乐的音量级别。
     *
     * @param newMusicVolume 音乐的音量级别。
     */
    public final void setMusicVolume(Float newMusicVolume) {
        if (muted) {
            return;
        }
        // Stored for players created later, and applied at once to every cached player, whether
        // playing or not.
        musicVolume = newMusicVolume;
        Collection<MediaPlayer> mps = players.values();
        for (MediaPlayer mp : mps) {
            mp.setVolume(musicVolume.floatValue(), musicVolume.floatValue());
        }
    }

    /**
     * 暂停播放背景音乐。
     */
    public final void pauseMusic() {
        if (currentPath.equals("")) {
            return;
        }
        MediaPlayer p = null;
        synchronized (players) {
            p = players.get(currentPath);
            if (p == null) {
                return;
            }
        }
        p.pause();
    }

    /**
     * 停止播放背景音乐。
     */
    public final void stopMusic() {
        if (currentPath.equals("")) {
            return;
        }
        MediaPlayer p = null;
        synchronized (players) {
            p = players.get(currentPath);
            if (p == null) {
                return;
            }
        }
        // A stopped MediaPlayer must be prepared again before start, so it is re-prepared here to
        // stay reusable from the cache; a paused player is left paused.
        if (p.isPlaying()) {
            p.stop();
            try {
                p.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Cleared in both cases, so later pause, resume and stop calls do nothing until playMusic
        // runs again.
        currentPath = "";
    }

    /**
     * 继续播放背景音乐。
     */
    public final void resumeMusic() {
        if (currentPath.equals("")) {
            return;
        }
        MediaPlayer p = null;
        synchronized (players) {
            p = players.get(currentPath);
            if (p == null) {
                return;
            }
        }
        // Continues the current player from the point where pauseMusic left it.
        p.start();
    }
}
