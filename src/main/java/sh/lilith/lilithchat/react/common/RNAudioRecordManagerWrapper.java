/*
 * Exposes audio recording and voice playback to JavaScript as a React Native module, passing each
 * call straight to the object returned by AudioRecordHolder.getInstance(). That holder keeps the
 * recording and playback state, not this module. Only isVoicePlaying sends a result back, through
 * its Promise.
 */
package sh.lilith.lilithchat.react.common;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class RNAudioRecordManagerWrapper extends ReactContextBaseJavaModule {
    public RNAudioRecordManagerWrapper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript finds the module by this string, so renaming it breaks every JS caller.
        return "LLCAudioRecordManager";
    }


    @ReactMethod
    public void endAudioRecording(boolean isSaveRecording) {
        // The flag is passed through unchanged; whether a recording is kept or discarded is
        // decided inside the holder.
        AudioRecordHolder.getInstance().endRecording(isSaveRecording);
    }


    @ReactMethod
    public void isVoicePlaying(Promise promise) {
        promise.resolve(AudioRecordHolder.getInstance().isVoicePlaying());
    }


    @ReactMethod
    public void playVoice(ReadableMap audio) {
        AudioRecordHolder.getInstance().playVoice(audio);
    }


    @ReactMethod
    public void startAudioRecording() {
        AudioRecordHolder.getInstance().startRecording();
    }


    @ReactMethod
    public void stopVoice() {
        AudioRecordHolder.getInstance().stopVoice();
    }
}
