/*
 * Plays one MIDI resource at a time through a single shared static Player, keeping a mute flag and
 * a 0..100 volume that is saved as decimal text in record 1 of the "musicVol" store through
 * RecordStoreUtil. play() releases the current player before building the next one. The saved
 * volume is read back only once, when the first player is created. The playback calls swallow
 * their exceptions, so a failure just leaves the music off.
 */
package app.data;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public class MusicPlayer {
    private static Player player;
    /**
     * Set only by setVolume. While it is true, play() prefetches the new player but does not start
     * it.
     */
    private static boolean muted;
    private static byte volume = 100;
    private static VolumeControl volumeControl;
    private static boolean vibrationEnabled;
    private static boolean volumeLoaded;

    public static final boolean isPlaying() {
        return player != null && player.getState() == Player.STARTED;
    }

    public static final byte getVolume() {
        return volume;
    }

    private static final Player createPlayer(String resourcePath) {
        try {
            // Class.getResourceAsStream resolves a name that has no leading slash relative to the
            // package of String's class, so a leading slash makes resourcePath absolute.
            Player newPlayer = Manager.createPlayer("".getClass().getResourceAsStream(resourcePath), "audio/midi");
            newPlayer.realize();
            volumeControl = (VolumeControl)newPlayer.getControl("VolumeControl");
            if (!volumeLoaded && RecordStoreUtil.hasRecords("musicVol")) {
                volume = RecordStoreUtil.readByte("musicVol", volume, 1);
                volumeLoaded = true;
            }
            return newPlayer;
        } catch (Throwable throwable) {
            return null;
        }
    }

    public static final void stop() {
        if (player == null) {
            return;
        }
        try {
            // A prefetched player is not running, so it is skipped. Errors, such as calling stop
            // on a closed player, are ignored.
            if (player.getState() != Player.PREFETCHED) {
                player.stop();
            }
        } catch (Exception ignored) {}
    }

    public static final void play(String resourcePath, int loopCount) {
        try {
            release();
            player = createPlayer(resourcePath);
            player.prefetch();
            player.setLoopCount(loopCount);
            volumeControl.setLevel(volume);
            if (!muted) {
                player.start();
            }
        } catch (Throwable ignored) {}
    }

    public static final void setVolume(int volumeLevel) {
        // Clamps to 0..100. For example, 150 stores 100 and restarts playback, -5 stores 0, stops
        // playback and mutes, and 40 stores 40 and unmutes.
        if (volumeLevel >= 100) {
            volume = 100;
            start();
            muted = false;
        } else if (volumeLevel <= 0) {
            volume = 0;
            stop();
            muted = true;
        } else {
            volume = (byte)volumeLevel;
            start();
            muted = false;
        }

        if (volumeControl != null) {
            volumeControl.setLevel(volume);
        }

        RecordStoreUtil.writeByte("musicVol", volume, 1);
    }

    public static final void start() {
        if (player == null) {
            return;
        }
        try {
            if (player.getState() != Player.STARTED) {
                player.start();
            }
        } catch (Exception ignored) {}
    }

    public static final void release() {
        if (player == null) {
            return;
        }
        try {
            // Only a started player is stopped and deallocated first. Any player is then closed
            // and set to null, so play() can create a new one.
            if (player.getState() == Player.STARTED) {
                player.stop();
                player.deallocate();
            }
            player.close();
            player = null;
        } catch (Throwable ignored) {}
    }

    public static final void vibrate(MIDlet midlet, int vibrationDuration) {
        if (vibrationEnabled) {
            Display.getDisplay(midlet).vibrate(vibrationDuration);
        }
    }
}
