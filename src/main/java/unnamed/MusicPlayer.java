/*
 * Plays MIDI tracks from the application resources through one MIDP Player, with a shared instance
 * reached through getInstance. Callers set a requested track, call play to load it, then call tick
 * repeatedly to start it. A loop entry of -1 starts the track once with endless looping, while a
 * positive entry restarts it each time it stops until the count runs out. stop closes the player,
 * and cycleVolume steps the stored volume and switches music on or off.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    private Player player;
    private VolumeControl volumeControl;
    private boolean playing = false;
    public boolean musicEnabled = false;
    private byte currentTrack;
    private byte requestedTrack = -1;
    private byte lastTrack = -1;
    private byte loopsLeft;
    public byte volume = 30;
    /**
     * The constructor also sets this, so the most recently constructed player becomes the shared
     * one.
     */
    private static MusicPlayer instance = null;
    /**
     * Entry per track id, copied into loopsLeft by play; every entry is -1. Ids above 9 throw
     * inside play, which then leaves playing false.
     */
    private byte[] trackLoops = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

    public MusicPlayer() {instance = this;}

    public static MusicPlayer getInstance() {
        if (instance == null)
            instance = new MusicPlayer();
        return instance;
    }

    public final void setRequestedTrack(int track) {requestedTrack = (byte) track;}

    public final void setVolume(int vol) { this.volume = (byte) vol; }

    private Player loadTrack(int trackId, int loopCount) {

        String[] types = new String[]{"audio/midi", "audio/x-wav"};
        try {
            if (this.player != null) {
                this.player.close();
            }
            this.player = null;
            // Track 3, for example, loads "/music/3.mid" as audio/midi; if creation fails the
            // exception is printed and null is returned, which tick checks before starting.
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(new StringBuffer("/music/").append(trackId).append(".mid").toString()), types[0]);
            this.player.prefetch();

            // Clearing the cached control forces a lookup on the new player; the stored volume
            // reaches the player only here, at load time.
            this.volumeControl = null;
            int level = this.volume;
            if (this.volumeControl == null) {
                this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
            }
            this.volumeControl.setLevel(level);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return player;
    }

    public final void play(boolean reset) {
        if (!this.musicEnabled || this.requestedTrack < 0) {
            return;
        }
        try {
            // The player is rebuilt only when the requested track differs from the last one loaded
            // or reset is set, so repeated calls for the same track keep the current player.
            if (this.lastTrack != this.requestedTrack || reset) {
                this.loopsLeft = this.trackLoops[this.requestedTrack];
                this.currentTrack = this.requestedTrack;
                this.lastTrack = this.currentTrack;
                if (this.player != null) {
                    this.player.close();
                }
                this.player = null;
                this.player = this.loadTrack(this.currentTrack, 0);
            }
            this.playing = true;
        } catch (Exception exception) {
            this.playing = false;
        }
    }

    private void startPlayer() {
        try {
            this.player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void tick() {
        if (this.musicEnabled && this.currentTrack >= 0) {
            if (this.playing) {
                if (this.loopsLeft == -1 && this.player != null) {
                    this.player.setLoopCount(-1);
                    this.startPlayer();
                    // With no current track, later ticks skip this player until play assigns a
                    // track again.
                    this.currentTrack = -1;
                } else if (this.loopsLeft > 0 && this.player != null && this.player.getState() != Player.STARTED) {
                    this.player.setLoopCount(1);
                    this.startPlayer();
                    --this.loopsLeft;
                } else if (this.loopsLeft == 0) {
                    this.currentTrack = -1;
                }
            }
        }
    }

    public final void stop() {
        try {
            if (this.player != null) {
                this.player.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Playing is cleared even if close throws; player keeps the closed instance, so the
            // last track is forgotten and the next play loads a new one.
            this.playing = false;
            this.lastTrack = -1;
        }

    }


    private void applyVolume(int level) {
        if (this.volumeControl == null) {
            this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
        }
        this.volumeControl.setLevel(level);
    }

    // Steps the volume by 30 and wraps to 0 (muted) above 90.
    public final void cycleVolume(int unused) {
        // Example: 30 becomes 60, then 90, then 120, which wraps to 0.
        this.volume += 30;
        if (this.volume > 90) {
            this.volume = 0;
        }

        // At 0, music is disabled and the player closed, so play returns at once; any other level
        // re-enables play.
        if (this.volume == 0) {
            this.musicEnabled = false;
            this.stop();
        }  else {
            this.musicEnabled = true;
        }
    }
}
