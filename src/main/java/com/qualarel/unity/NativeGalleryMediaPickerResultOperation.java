package com.qualarel.unity;

/**
 * The pending result of a media pick that the gallery preview was opened for.
 */
public interface NativeGalleryMediaPickerResultOperation {
}
