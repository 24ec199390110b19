// Stand-in for Play Games Services v2 (com.google.android.gms.games), which is not served: a player.
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();

    String getDisplayName();

    String getTitle();
}
