// Stand-in for Play Games Services v2 (com.google.android.gms.games), which is not served.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public interface PlayersClient {
    Task<Player> getCurrentPlayer();
}
