package net.solrilor.android.lib.paginize.anim;

/** Stand-in for the paginize page library (not in the tree, not served): the side a pushed or popped page moves from. */
public class PageAnimator {
    public enum AnimationDirection {
        FROM_LEFT, FROM_RIGHT
    }
}
