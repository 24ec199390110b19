// Stand-in for Play Games Services v2 (com.google.android.gms.games), which is not served. Its
// clients (players, sign-in, achievements) answer every call with a failed Task (SIGN_IN_REQUIRED): no
// player is signed in, no server auth code is ever granted and no achievement is set, loaded or shown.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.AchievementBuffer;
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

    /** Achievements are a signed-in player's: every call is refused as the sign-in is. */
    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient() {
            @Override
            public Task<Boolean> setStepsImmediate(String id, int numSteps) {
                return notSignedIn();
            }

            @Override
            public Task<Boolean> incrementImmediate(String id, int numSteps) {
                return notSignedIn();
            }

            @Override
            public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
                return notSignedIn();
            }

            @Override
            public Task<Intent> getAchievementsIntent() {
                return notSignedIn();
            }
        };
    }

    private static <T> Task<T> notSignedIn() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }
}
