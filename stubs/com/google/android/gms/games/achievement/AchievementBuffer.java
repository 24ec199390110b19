// Stand-in for Play Games Services v2 (com.google.android.gms.games), which is not served: loaded achievements.
package com.google.android.gms.games.achievement;

public interface AchievementBuffer extends Iterable<Achievement> {
    void release();
}
