package sh.lilith.lilithchat.react.common;

import android.app.Activity;

import com.facebook.react.bridge.ReadableMap;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import sh.lilith.lilithchat.account.AccountManager;
import sh.lilith.lilithchat.base.task.BackgroundTaskRunner;
import sh.lilith.lilithchat.im.ChatMessageBroker;
import sh.lilith.lilithchat.im.storage.MsgStorageKey;
import sh.lilith.lilithchat.pages.chat.voice.VoiceDownloader;
import sh.lilith.lilithchat.pages.chat.voice.VoicePlayControl;
import sh.lilith.lilithchat.pages.chat.voice.VoicePlayHelper;
import sh.lilith.lilithchat.pages.chat.voice.VoiceRecordHelper;
import sh.lilith.lilithchat.pages.chat.voice.ui.VoiceRecordPanel;
import sh.lilith.lilithchat.pojo.ChatMessage;
import sh.lilith.lilithchat.service.host.ActivityHolder;

/**
 * The voice messages of the chat's UI. A recording is for the conversation open in the UI (the broker's
 * current one) and is sent there as a voice message: its file, with its length in seconds ("duration").
 * A voice message is played from the voice cache, downloaded there first when it is not there yet (or from
 * its file while it is one of the user's own not sent yet).
 */
public class AudioRecordHolder implements VoiceRecordHelper.VoiceRecordListener {
    private static final AudioRecordHolder INSTANCE = new AudioRecordHolder();
    private VoiceRecordHelper recorder;
    private MsgStorageKey recordingFor;

    public static AudioRecordHolder getInstance() {
        return INSTANCE;
    }

    public void startRecording() {
        BackgroundTaskRunner.postToUi(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityHolder.getActivity();
                MsgStorageKey key = ChatMessageBroker.getInstance().getCurrentKey();
                if (activity == null || key == null) {
                    return;
                }
                release();
                recordingFor = key;
                recorder = new VoiceRecordHelper(activity, new VoiceRecordPanel(activity), key.msgType, key.targetId);
                recorder.setRecordListener(AudioRecordHolder.this);
                recorder.onPressStart(null);
            }
        });
    }

    /** Sends what was recorded, or drops it. */
    public void endRecording(final boolean save) {
        BackgroundTaskRunner.postToUi(new Runnable() {
            @Override
            public void run() {
                if (recorder == null) {
                    return;
                }
                if (save) {
                    recorder.onPressEnd(null);
                } else {
                    recorder.onPressCancel(null);
                }
            }
        });
    }

    @Override
    public void onRecordFinish(String filePath, int duration) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ChatMessage message = ChatMessage.makeSentChatMessage(recordingFor, AccountManager.getInstance().getCurrentUser().uid,
                ChatMessage.FLAG_TYPE_VOICE, filePath, ext);
        ChatMessageBroker.getInstance().sendChatMessage(message, null, null);
    }

    /** Plays the voice message the UI gives ({content: its address, ...}). */
    public void playVoice(ReadableMap audio) {
        final ChatMessage message = new ChatMessage();
        message.build(audio);
        BackgroundTaskRunner.postToUi(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityHolder.getActivity();
                if (activity == null || message.content == null) {
                    return;
                }
                if (new File(message.content).isFile()) {
                    VoicePlayHelper.getInstance().play(message, message.content);
                    return;
                }
                final String path = VoiceDownloader.getCacheFilePath(activity, message.content);
                if (new File(path).isFile()) {
                    VoicePlayHelper.getInstance().play(message, path);
                    return;
                }
                VoiceDownloader.startDownload(message.content, path, new VoiceDownloader.ProgressListener() {
                    @Override
                    public void onProgressUpdate(int progress) {
                    }

                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onComplete() {
                        VoicePlayHelper.getInstance().play(message, path);
                    }
                });
            }
        });
    }

    public boolean isVoicePlaying() {
        return VoicePlayHelper.getInstance().isPlaying();
    }

    public void stopVoice() {
        BackgroundTaskRunner.postToUi(new Runnable() {
            @Override
            public void run() {
                VoicePlayControl.getInstance().stopPlayback();
            }
        });
    }

    /** The host goes away: the recorder lets go of the microphone. */
    public void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
