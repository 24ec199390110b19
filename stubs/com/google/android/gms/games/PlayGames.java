// Stand-in for Play Games Services v2 (com.google.android.gms.games), which is not served. Its
// clients answer every call with a failed Task (SIGN_IN_REQUIRED): no player is signed in and no
// server auth code is ever granted.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayGames {
    private PlayGames() {
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return PlayGames::notSignedIn;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return (serverClientId, forceRefreshToken) -> notSignedIn();
    }

    private static <T> Task<T> notSignedIn() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }
}
