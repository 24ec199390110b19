/*
 * Inflates fragment_image_view, whose root must be a FrameLayout, and holds its buttons, image and
 * view finder as fields, with getRoot giving the root view to the host.
 */
package com.qualarel.unity.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qualarel.unity.R;

/**
 * View binding of the layout fragment_image_view: the photo viewer's views, looked up once.
 */
public final class FragmentImageViewBinding {
    private final FrameLayout rootView;
    public final Button buttonPhotoCancel;
    public final Button buttonPhotoOk;
    public final ImageView imgPhoto;
    public final SurfaceView viewFinder;

    private FragmentImageViewBinding(FrameLayout rootView) {
        this.rootView = rootView;
        buttonPhotoCancel = rootView.findViewById(R.id.button_photo_cancel);
        buttonPhotoOk = rootView.findViewById(R.id.button_photo_ok);
        imgPhoto = rootView.findViewById(R.id.img_photo);
        // findViewById returns null for an id the layout lacks, leaving that field null.
        viewFinder = rootView.findViewById(R.id.view_finder);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentImageViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with false returns the layout root, where true would return the parent. The
        // view is then added by hand, and parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_image_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // A layout root that is not a FrameLayout throws ClassCastException here.
        return new FragmentImageViewBinding((FrameLayout) root);
    }
}
