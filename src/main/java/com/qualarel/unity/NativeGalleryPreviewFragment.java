/*
 * Shows the picked media in a preview activity and passes the user's answer back to the operation
 * that is waiting for it. The fragment holds that operation and the pick's Intent. onCreate starts
 * the preview with the Intent's URI. onActivityResult then forwards the result code together with
 * the original pick Intent.
 */
package com.qualarel.unity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class NativeGalleryPreviewFragment extends Fragment {
    /**
     * Matches the preview's reply in onActivityResult to the request that onCreate started.
     */
    private static final int MEDIA_CONFIRM_CODE = 96747;
    private final NativeGalleryMediaPickerResultOperation resultOperation;
    private final Intent data;

    /**
     * Leaves both fields null, so onCreate removes the fragment instead of launching a preview.
     */
    public NativeGalleryPreviewFragment() {
        this.resultOperation = null;
        this.data = null;
    }

    public NativeGalleryPreviewFragment(NativeGalleryMediaPickerResultOperation resultOperation, Intent data) {
        this.resultOperation = resultOperation;
        this.data = data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (resultOperation == null) {
            // Recreated by the platform without the pick's operation and data; nothing to preview.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }
        Class componentClass = null;
        try {
            componentClass = Class.forName("com.qualarel.unity.NativeGalleryPreviewActivity");
        } catch (ClassNotFoundException e) {
            Log.e("Preview not found: ", e.getMessage());
        }
        final Intent intent = new Intent(getContext(), componentClass);
        intent.putExtra("uri",
                data.getData()
        );
        startActivityForResult(intent, MEDIA_CONFIRM_CODE);
    }

    /** The preview's answer for the pick goes to the operation that waits for it. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MEDIA_CONFIRM_CODE) {
            // Sends this.data, the original pick, rather than the Intent that the preview
            // returned.
            resultOperation.onResult(resultCode, this.data);
        }
    }

}
