package com.qualarel.unity;

import android.content.Intent;

/**
 * The pending result of a media pick that the gallery preview was opened for.
 */
public interface NativeGalleryMediaPickerResultOperation {
    /**
     * The preview's answer: RESULT_OK when the player confirmed the pick, else RESULT_CANCELED; data
     * is the pick's own result intent.
     */
    void onResult(int resultCode, Intent data);
}
