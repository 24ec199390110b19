/*
 * Checks that BaseActivity's notifyLifeCycle sends to the internal observable only when the
 * activity class carries @NotifyLifeCycle. A raw observer records every update it receives.
 */
package com.galnotra.sdk.base;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotifyLifeCycleTest {

    @NotifyLifeCycle
    public static class Annotated extends BaseActivity {
    }

    public static class Plain extends BaseActivity {
    }

    @Test
    public void onlyAnnotatedActivitiesNotifyTheirLifecycle() {
        final List<String> seen = new ArrayList<>();
        BaseObserver observer = new BaseObserver() {
            @Override
            public void onUpdate(int code, Object[] objs) {
                // The expected string shows the update code is 100, objs[0] is the activity's
                // class name and objs[2] is the lifecycle event. objs[1] is not checked.
                seen.add(code + " " + objs[0] + " " + objs[2]);
            }
        };
        observer.setType(BaseObserver.TYPE_CURRENT_THREAD_SYNC);
        Observables.getInternal().addObserver(observer);
        try {
            new Plain().notifyLifeCycle(BaseActivity.ON_RESUME);
            new Annotated().notifyLifeCycle(BaseActivity.ON_RESUME);
        } finally {
            Observables.getInternal().deleteObserver(observer);
        }
        // Exactly one update proves that the unannotated Plain sent nothing; checking the content
        // alone would miss an extra update.
        assertEquals(1, seen.size());
        assertEquals("100 " + Annotated.class.getName() + " " + BaseActivity.ON_RESUME, seen.get(0));
    }
}
