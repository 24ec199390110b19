package com.facebook.react.views.imagehelper;

import android.content.Context;
import android.net.Uri;

/** Stand-in for React Native's ResourceDrawableIdHelper: an image source named as one of the app's drawables. */
public class ResourceDrawableIdHelper {
    private static final ResourceDrawableIdHelper INSTANCE = new ResourceDrawableIdHelper();

    public static ResourceDrawableIdHelper getInstance() {
        return INSTANCE;
    }

    /** Fresco's res:/ address of the drawable of that name (lower case, '-' as '_'), else Uri.EMPTY. */
    public Uri getResourceUri(Context context, String name) {
        if (name == null || name.isEmpty()) {
            return Uri.EMPTY;
        }
        int id = context.getResources().getIdentifier(name.toLowerCase().replace("-", "_"), "drawable", context.getPackageName());
        return id > 0 ? new Uri.Builder().scheme("res").path(String.valueOf(id)).build() : Uri.EMPTY;
    }
}
