package net.solrilor.android.lib.paginize;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.solrilor.android.lib.paginize.anim.PageAnimator;
import net.solrilor.android.lib.paginize.annotation.InjectViewByName;
import net.solrilor.android.lib.paginize.annotation.InsertPageLayoutByName;
import net.solrilor.android.lib.paginize.annotation.PageLayoutName;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the paginize page library's Page (not in the tree, not served): a screen shown inside a
 * {@link PageActivity}. Going from the topmost superclass down to the page's own class, a
 * {@link PageLayoutName} inflates the layout of that name as the page's view and an
 * {@link InsertPageLayoutByName} inflates its layout into the view of the {@code parent} id name; then each
 * field with {@link InjectViewByName} gets the view of that id name. {@link #show} pushes the page onto its
 * activity's page stack, {@link #hide} pops it; a dialog-type page leaves the page below it in sight.
 */
public abstract class Page {
    public enum TYPE {
        TYPE_NORMAL, TYPE_DIALOG
    }

    private final PageActivity pageActivity;
    private final View view;
    private TYPE type = TYPE.TYPE_NORMAL;

    public Page(PageActivity pageActivity) {
        this.pageActivity = pageActivity;
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> c = getClass(); c != Page.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        View root = null;
        for (Class<?> c : classes) {
            PageLayoutName layout = c.getAnnotation(PageLayoutName.class);
            if (layout != null) {
                root = inflate(layout.value(), pageActivity.getPageContainer());
            }
            InsertPageLayoutByName insert = c.getAnnotation(InsertPageLayoutByName.class);
            if (insert != null) {
                ViewGroup parent = root.findViewById(id(insert.parent(), "id"));
                parent.addView(inflate(insert.value(), parent));
            }
        }
        if (root == null) {
            throw new IllegalStateException(getClass().getName() + " names no layout");
        }
        view = root;
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                InjectViewByName inject = field.getAnnotation(InjectViewByName.class);
                if (inject != null) {
                    field.setAccessible(true);
                    try {
                        field.set(this, view.findViewById(id(inject.value(), "id")));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    private int id(String name, String type) {
        int id = getResources().getIdentifier(name, type, pageActivity.getPackageName());
        if (id == 0) {
            throw new IllegalStateException("no " + type + " named " + name);
        }
        return id;
    }

    private View inflate(String layoutName, ViewGroup parent) {
        return LayoutInflater.from(pageActivity).inflate(id(layoutName, "layout"), parent, false);
    }

    public View getView() {
        return view;
    }

    public Context getContext() {
        return pageActivity;
    }

    public Resources getResources() {
        return pageActivity.getResources();
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    boolean isDialog() {
        return type == TYPE.TYPE_DIALOG;
    }

    public void show(boolean animated) {
        pageActivity.pushPage(this, animated);
    }

    public void hide(boolean animated) {
        pageActivity.popPage(this, animated);
    }

    /** Whether the page took the back press; if not, its activity pops it. */
    public boolean onBackPressed() {
        return false;
    }

    /** Whether the page animated its push itself; if not, the activity slides it in. */
    public boolean onPushPageAnimation(View fromView, View toView, PageAnimator.AnimationDirection animationDirection) {
        return false;
    }

    /** Whether the page animated its pop itself; if not, the activity slides the uncovered page in. */
    public boolean onPopPageAnimation(View fromView, View toView, PageAnimator.AnimationDirection animationDirection) {
        return false;
    }

    public boolean shouldSaveInstanceState() {
        return true;
    }

    /** The page above this one was popped. */
    public void onUncover(Object returnFromResult) {
    }
}
