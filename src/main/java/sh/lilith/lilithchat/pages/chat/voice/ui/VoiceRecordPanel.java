package sh.lilith.lilithchat.pages.chat.voice.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import sh.lilith.lilithchat.R;

/**
 * The panel shown over the chat while a voice message is recorded: its tip, the time recorded and the
 * microphone's volume. In its first second it tells that a shorter recording is too short to send.
 */
public class VoiceRecordPanel {
    private final Activity activity;
    private View view;
    private long shownAt;

    public VoiceRecordPanel(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.lilithchat_sdk_voice_record_panel, null);
            activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        view.setVisibility(View.VISIBLE);
        shownAt = System.currentTimeMillis();
    }

    /** Hidden, its texts and volume back to the start. */
    public void reset() {
        if (view != null) {
            view.setVisibility(View.GONE);
            setTip("");
            setCountdown("");
            setVolumeLevel(0);
        }
    }

    public void setTip(CharSequence tip) {
        if (view != null) {
            ((TextView) view.findViewById(R.id.lilithchat_sdk_voice_record_tip)).setText(tip);
        }
    }

    public void setCountdown(String time) {
        if (view != null) {
            ((TextView) view.findViewById(R.id.lilithchat_sdk_voice_record_time)).setText(time);
        }
    }

    /** The volume, 0 to 100. */
    public void setVolumeLevel(int level) {
        if (view != null) {
            ((ProgressBar) view.findViewById(R.id.lilithchat_sdk_voice_record_volume)).setProgress(level);
        }
    }

    public boolean hasTooShortTip() {
        return view != null && view.getVisibility() == View.VISIBLE && System.currentTimeMillis() - shownAt < 1000;
    }
}
