package sh.lilith.lilithchat.pages.chat.voice.ui;

import android.view.View;

/** The press on the voice button: started, released (send), or moved off it (cancel). */
public interface VoiceRecordCallbacks {
    void onPressStart(View view);

    void onPressEnd(View view);

    void onPressCancel(View view);
}
