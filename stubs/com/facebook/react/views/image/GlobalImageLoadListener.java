package com.facebook.react.views.image;

import android.net.Uri;

/** Stand-in for React Native's GlobalImageLoadListener: told of each image an image view loads. */
public interface GlobalImageLoadListener {
    void onLoadAttempt(Uri uri);
}
