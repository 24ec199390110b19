// Stand-in for Unity's player view (com.unity3d.player.UnityPlayer, shipped with the Unity editor,
// not in any registry). The game engine can't run here: this view shows an empty, black game area
// and prints what the engine would be asked to do.
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        addPhoneCallListener();
    }

    /** Unity pauses the game during phone calls; here the request is only printed. */
    protected void addPhoneCallListener() {
        System.out.println("[UnityPlayer] addPhoneCallListener");
    }

    /** Hides the splash content kept over the game view; MyUnityPlayer reaches it by reflection. */
    private void hidePreservedContent() {
        System.out.println("[UnityPlayer] hidePreservedContent");
    }
}
