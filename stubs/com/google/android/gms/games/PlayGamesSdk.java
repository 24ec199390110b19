// Stand-in for Play Games Services v2 (com.google.android.gms.games), which is not served. Sign-in
// is not rebuilt: nobody is ever signed in to Play Games here.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
    }
}
