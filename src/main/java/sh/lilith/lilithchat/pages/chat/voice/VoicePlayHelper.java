/*
 * Plays one voice-message file at a time through a lazily created shared instance, and reports
 * start, error, completion and stop to listeners held by soft references. play() stops any current
 * playback, stores the message and path, and requests transient audio focus; once focus is
 * granted, startPlayback builds a prepared MediaPlayer and sends onStart with its duration.
 * onCompletion, stopPlayback and stopWithError each abandon focus, unmute the music stream and
 * clear the stored message and path. While useSystemStream is in effect, playback uses the
 * notification stream and the music stream is muted until playback ends.
 */
package sh.lilith.lilithchat.pages.chat.voice;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

import sh.lilith.lilithchat.jni.LilithChatInternal;
import sh.lilith.lilithchat.pojo.ChatMessage;
import sh.lilith.lilithchat.providers.SDKFileProvider;

public class VoicePlayHelper implements
        MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

    private MediaPlayer mediaPlayer;
    private ChatMessage currentMessage = null;
    private String currentPath;
    /**
     * Stays music by default; useSystemStream switches it to notification and stop() switches it
     * back, and the mute helpers act only when it is not music.
     */
    private int streamType = AudioManager.STREAM_MUSIC;
    private static VoicePlayHelper instance;

    /**
     * An entry whose listener has been collected returns null from get(), and every notify loop
     * below skips such entries.
     */
    private ArrayList<SoftReference<VoicePlayListener>> listeners
            = new ArrayList<SoftReference<VoicePlayListener>>();

    private AudioManager audioManager;

    public interface VoicePlayListener {

        void onStart(int duration);

        void onError(String error);

        void onComplete(ChatMessage current, String filePath);

        void onFocusStop(ChatMessage preMsg, String preFilePath);

    }

    public static VoicePlayHelper getInstance() {
        if (instance == null) {
            instance = new VoicePlayHelper();
        }
        return instance;
    }

    /**
     * Requires LilithChatInternal.getContext() to return a context by the first getInstance call.
     */
    private VoicePlayHelper() {
        Context context = LilithChatInternal
                .getContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Reached only when createAndStart returned null, so mediaPlayer is already null and only
     * focus, the mute and the stored fields need undoing.
     */
    private void stopWithError() {
        currentMessage = null;
        currentPath = null;
        audioManager.abandonAudioFocus(this);
        unmuteStream();
        for (SoftReference<VoicePlayListener> listener : listeners) {
            if (listener != null && listener.get() != null) {
                listener.get().onError("Media player run execption");
            }
        }
    }

    private void unmuteStream() {
            if (streamType != AudioManager.STREAM_MUSIC) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
    }

    private void muteStream() {
        if (streamType != AudioManager.STREAM_MUSIC) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
    }

    public VoicePlayHelper addListener(VoicePlayListener listener) {
        listeners.add(
                new SoftReference<VoicePlayListener>(listener)
        );
        return this;
    }

    /**
     * A matching path is not enough: after a failed start the path may be set while mediaPlayer is
     * null, which gives false.
     */
    public boolean isPlayingPath(String filePath) {
        if (currentPath == null) {
            return false;
        }
        if (currentPath.equals(filePath)) {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.reset();
        mp.release();
        // The field is cleared only if it still refers to the player that finished.
        if (mediaPlayer != null && mediaPlayer.equals(mp)) {
            mediaPlayer = null;
        }
        audioManager.abandonAudioFocus(this);
        unmuteStream();

        // Listeners get a snapshot of the finished message and path; the fields are cleared
        // before any listener runs.
        ChatMessage finishedMessage = currentMessage;
        String filePath = currentPath;
        currentMessage = null;
        currentPath = null;

        for (SoftReference<VoicePlayListener> listen : listeners) {
            if (listen != null && listen.get() != null) {
                listen.get().onComplete(finishedMessage, filePath);
            }
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Passing true also resets streamType to music, so after useSystemStream, play, stop, the next
     * play uses music unless useSystemStream is called again.
     */
    public void stop() {
        stopPlayback(true);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    public void play(ChatMessage msg, String localPath) {
        // Listeners get onFocusStop with the old message and path before they are replaced; false
        // keeps the current streamType.
        if (currentPath != null) {
            stopPlayback(false);
        }
        currentMessage = msg;
        currentPath = localPath;
        // MAY_DUCK lets other audio keep playing at lower volume; the request result, not a focus
        // change, is passed on.
        int result = audioManager.requestAudioFocus(
                this, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        onFocusChanged(result);
    }

    /**
     * While the chat records (hold), other sounds of the stream make way (transient focus); after, they
     * have the focus back.
     */
    public void updateAudioFocus(AudioManager manager, int stream, boolean hold) {
        // Focus is keyed by this listener, so abandoning it in play or stop also releases focus
        // taken here.
        if (hold) {
            manager.requestAudioFocus(this, stream, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            manager.abandonAudioFocus(this);
        }
    }

    public VoicePlayHelper useSystemStream() {
        streamType = AudioManager.STREAM_NOTIFICATION;
        return this;
    }

    private void onFocusChanged(int focusChange) {
        // Any result other than GRANTED is handled as a failure.
        if (focusChange == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            startPlayback();
        } else {
            handleFocusFailure();
        }
    }

    private void startPlayback() {
        // Muting comes before the player is built; if building fails, stopWithError unmutes.
        muteStream();

        MediaPlayer mp = createAndStart(currentPath);
        // Assigned even when null, so isPlaying reports false after a failed start.
        mediaPlayer = mp;

        if (mp == null) {
            stopWithError();
            return;
        }

        // Duration in milliseconds from the prepared player, passed unchanged to each onStart.
        int duration = mp.getDuration();
        for (SoftReference<VoicePlayListener> listener : listeners) {
            if (listener != null && listener.get() != null) {
                listener.get().onStart(duration);
            }
        }
    }

    private void handleFocusFailure() {
        for (SoftReference<VoicePlayListener> listener : listeners) {
            if (listener != null && listener.get() != null) {
                listener.get()
                        .onError("fail to focus audio");
            }
        }
        // Listeners receive onError before focus is abandoned.
        audioManager.abandonAudioFocus(this);
    }

    /**
     * Any exception from setup, prepare or start gives null, which startPlayback treats as an
     * error.
     */
    private MediaPlayer createAndStart(String path) {
        final android.media.MediaPlayer mp;
        try {
            mp = createPlayer(path);
            mp.setOnCompletionListener(this);
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return mp;
    }

    private MediaPlayer createPlayer(String path) throws IOException {
        return createPlayer(path, streamType);
    }

    private MediaPlayer createPlayer(String path, int streamType) throws IOException {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioStreamType(streamType);
            // From API 24 the file is handed to the player as a content URI from SDKFileProvider;
            // older versions pass the raw path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Context context =
                        LilithChatInternal.getContext();
                player.setDataSource(context, SDKFileProvider.getUriForFile(context, path));
            } else {
                player.setDataSource(path);
            }
            player.prepare();
        } catch (IOException | RuntimeException e) {
            // The half-built player is released before the exception reaches the caller.
            player.release();
            throw e;
        }
        return player;
    }

    /**
     * Prepares a separate temporary player on the music stream and leaves current playback
     * untouched; returns milliseconds, or -1 when preparing fails, and always releases the
     * temporary player.
     */
    public int getDuration(String localPath) {
        MediaPlayer tempPlayer = null;
        int duration = -1;
        try {
            tempPlayer = createPlayer(localPath, AudioManager.STREAM_MUSIC);
            duration = tempPlayer.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (tempPlayer != null) {
                tempPlayer.release();
            }
        }
        return duration;
    }

    private void stopPlayback(boolean focusStop) {
        if (mediaPlayer != null) {
            // Stop, reset and release run in that order, and the field is cleared so isPlaying and
            // isPlayingPath report false.
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        audioManager.abandonAudioFocus(this);
        unmuteStream();

        if (focusStop && streamType != AudioManager.STREAM_MUSIC) {
            streamType = AudioManager.STREAM_MUSIC;
        }

        // Listeners receive the message and path that were playing, or null for both if nothing
        // was stored, before the fields are cleared.
        for (SoftReference<VoicePlayListener> listener : listeners) {
            if (listener != null && listener.get() != null) {
                listener.get().onFocusStop(currentMessage, currentPath);
            }
        }
        currentMessage = null;
        currentPath = null;
    }
}
