package net.solrilor.android.lib.paginize;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import net.solrilor.android.lib.paginize.anim.PageAnimator;

import java.util.ArrayList;

/**
 * Stand-in for the paginize page library's PageActivity (not in the tree, not served): an activity that keeps a
 * stack of {@link Page}s in a container over its content. A pushed page covers the one below (which is hidden,
 * unless the pushed page is a dialog); a popped page uncovers it. A back press goes to the top page, and when
 * the page does not take it, pops that page, or leaves the activity when it is the last one.
 */
public class PageActivity extends AppCompatActivity {
    private final ArrayList<Page> pages = new ArrayList<>();
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getPageContainer());
    }

    FrameLayout getPageContainer() {
        if (container == null) {
            container = new FrameLayout(this);
        }
        return container;
    }

    private Page top() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    void pushPage(Page page, boolean animated) {
        Page below = top();
        pages.add(page);
        FrameLayout container = getPageContainer();
        container.addView(page.getView());
        // pages show over any view added to the content after them
        container.bringToFront();
        if (below != null && !page.isDialog()) {
            below.getView().setVisibility(View.GONE);
        }
        if (animated && !page.onPushPageAnimation(below == null ? null : below.getView(), page.getView(),
                PageAnimator.AnimationDirection.FROM_RIGHT)) {
            slideIn(page.getView(), 1);
        }
    }

    void popPage(Page page, boolean animated) {
        boolean wasTop = page == top();
        if (!pages.remove(page)) {
            return;
        }
        getPageContainer().removeView(page.getView());
        Page uncovered = top();
        if (uncovered != null && wasTop) {
            uncovered.getView().setVisibility(View.VISIBLE);
            if (animated && !page.onPopPageAnimation(page.getView(), uncovered.getView(),
                    PageAnimator.AnimationDirection.FROM_LEFT)) {
                slideIn(uncovered.getView(), -1);
            }
            uncovered.onUncover(null);
        }
    }

    private static void slideIn(View view, int side) {
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, side, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        slide.setDuration(250);
        view.startAnimation(slide);
    }

    @Override
    public void onBackPressed() {
        Page page = top();
        if (page != null && page.onBackPressed()) {
            return;
        }
        if (pages.size() > 1) {
            popPage(page, true);
        } else {
            super.onBackPressed();
        }
    }
}
