// Stand-in for Play Games Services v2 (com.google.android.gms.games), which is not served: one achievement.
package com.google.android.gms.games.achievement;

public interface Achievement {
    int STATE_UNLOCKED = 0;
    int STATE_REVEALED = 1;
    int STATE_HIDDEN = 2;
    int TYPE_INCREMENTAL = 1;

    String getAchievementId();

    String getName();

    String getDescription();

    int getState();

    int getType();

    int getCurrentSteps();

    int getTotalSteps();

    long getLastUpdatedTimestamp();
}
