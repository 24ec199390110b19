// Stand-in for Play Games Services v2 (com.google.android.gms.games), which is not served: the achievements client.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

public interface AchievementsClient {
    Task<Boolean> setStepsImmediate(String id, int numSteps);

    Task<Boolean> incrementImmediate(String id, int numSteps);

    Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload);

    Task<Intent> getAchievementsIntent();
}
