package sh.lilith.lilithchat.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A voice message's play button: selected while its voice plays. */
public class PlayButton extends ImageView {
    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isPlaying() {
        return isSelected();
    }

    public void startPlaying() {
        setSelected(true);
    }

    public void stopPlaying() {
        setSelected(false);
    }
}
