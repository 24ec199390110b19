package sh.lilith.lilithchat.room;

import android.app.Activity;

import java.lang.ref.WeakReference;

import sh.lilith.lilithchat.base.log.AppLogger;

/**
 * The voice room the player is in, with its microphone and speaker state and whether its audio is paused.
 * The voice engine (a device and a voice service) is not part of the chat here: the state is kept and
 * logged as the game sets it.
 */
public class RoomManager {
    private static final RoomManager INSTANCE = new RoomManager();
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private String roomId;
    private boolean microphoneEnabled;
    private boolean speakerEnabled = true;
    private boolean audioPaused;

    public static RoomManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Activity host) {
        activity = new WeakReference<>(host);
    }

    /** Joining a room leaves the one the player was in; the listener is told when the room is joined. */
    public synchronized void joinRoom(String id, Runnable listener) {
        if (id == null || id.isEmpty() || activity.get() == null) {
            AppLogger.warn("room %s not joined: no room id or no host", id);
            return;
        }
        roomId = id;
        audioPaused = false;
        log();
        if (listener != null) {
            listener.run();
        }
    }

    public synchronized void leaveRoom() {
        roomId = null;
        microphoneEnabled = false;
        log();
    }

    public synchronized void setMicrophoneEnabled(boolean enabled) {
        microphoneEnabled = enabled && roomId != null;
        log();
    }

    public synchronized void setSpeakerEnabled(boolean enabled) {
        speakerEnabled = enabled;
        log();
    }

    public synchronized void pauseAudio() {
        audioPaused = roomId != null;
        log();
    }

    public synchronized void resumeAudio() {
        audioPaused = false;
        log();
    }

    private void log() {
        AppLogger.info("voice room %s: microphone %b, speaker %b, audio paused %b", roomId, microphoneEnabled, speakerEnabled, audioPaused);
    }
}
