/*
 * Keeps one shared MediaPlayer that plays either a voice clip by id from the voice directory or an
 * arbitrary file path. Each play call resets or recreates the player and prepares it synchronously
 * before starting. The playing flag records state that callers read through isPlaying and can
 * overwrite with setPlaying.
 */
package com.elverix.nihongo.utils;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

public class AudioPlayer {
    /**
     * Set true before a play attempt and cleared by stop, release, an IOException or setPlaying.
     * Natural end of playback does not clear it unless a completion listener calls
     * setPlaying(false).
     */
    private boolean playing = false;

    private MediaPlayer player;
    private static AudioPlayer instance;
    private AppDataDir dataDir;

    private AudioPlayer(Context c) {
        player = new MediaPlayer();
        dataDir = AppDataDir.getInstance(c);
    }

    public static AudioPlayer getInstance(Context c) {
        if (null == instance)
            instance = new AudioPlayer(c);
        return instance;
    }

    /**
     * Only acts while playing; an idle player is kept. After a release, player is null and the
     * next play call creates a new one.
     */
    private void release() {
        if (null != player && playing) {
            player.stop();
            player.release();
            player = null;
            playing = false;
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        if (null != player && playing) {
            player.stop();
            playing = false;
        }
    }

    /**
     * id is appended as a file name under getVoicePath. Returns false only when an IOException
     * occurs; other exceptions from setDataSource or prepare propagate.
     */
    public boolean playVoice(String id) {
        if (null != player) {
            player.reset();
        } else
            player = new MediaPlayer();

        try {
            playing = true;
            String path = dataDir.getVoicePath() + "/" + id;
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
            playing = false;
        }
        return playing;
    }

    public boolean playFile(String path) {
        if (null != player) {
            player.reset();
        } else
            player = new MediaPlayer();

        try {
            playing = true;
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
            playing = false;
        }
        return playing;
    }

    /**
     * Clearing instance makes the next getInstance build a new player.
     */
    public void destroy() {
        release();
        instance = null;
    }

    /**
     * Attaches to the current player only. A player recreated after release does not carry the
     * listener, and this call throws if player is null.
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener mOnCompletionListener) {
        player.setOnCompletionListener(mOnCompletionListener);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
