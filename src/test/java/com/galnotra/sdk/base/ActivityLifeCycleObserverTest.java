/*
 * Checks that an ActivityLifeCycleObserver on the internal observable reacts only to lifecycle
 * notifications from the activity class whose name it was built with. Both activity classes are
 * annotated, so both send notifications, and the filtering has to come from the observer itself.
 * Only the resume and activity-result callbacks are overridden.
 */
package com.galnotra.sdk.base;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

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
public class ActivityLifeCycleObserverTest {

    @NotifyLifeCycle
    public static class Watched extends BaseActivity {
    }

    @NotifyLifeCycle
    public static class Other extends BaseActivity {
    }

    @Test
    public void deliversTheNamedActivitysResumeAndResultOnly() {
        final List<String> seen = new ArrayList<>();
        ActivityLifeCycleObserver observer = new ActivityLifeCycleObserver(Watched.class.getName()) {
            @Override
            protected void onResume() {
                seen.add("resume");
            }

            @Override
            protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                seen.add("result " + requestCode + " " + resultCode + " " + data.getAction());
            }
        };
        observer.setType(BaseObserver.TYPE_CURRENT_THREAD_SYNC);
        // The internal observable is shared across tests, so the finally block removes the
        // observer even if a notification throws.
        Observables.getInternal().addObserver(observer);
        try {
            // The activities are created with new and notify by hand, with no Android lifecycle
            // run. Other's resume must be dropped.
            new Other().notifyLifeCycle(BaseActivity.ON_RESUME);
            new Watched().notifyLifeCycle(BaseActivity.ON_RESUME);
            // The arguments after the event become onActivityResult's request code, result code
            // and intent, in that order.
            new Watched().notifyLifeCycle(BaseActivity.ON_ACTIVITY_RESULT, 9, -1, new Intent("done"));
        } finally {
            Observables.getInternal().deleteObserver(observer);
        }
        assertEquals("[resume, result 9 -1 done]", seen.toString());
    }
}
