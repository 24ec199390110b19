/*
 * Checks how BaseObservable delivers commands to observers. Notifications are posted rather than
 * called inline. By default they run on the main looper; an observer added with a Handler gets
 * them on that handler's looper. They stop once the observer is removed. Recorder logs each login
 * callback as a string, so the list order is the delivery order. Nothing is delivered until the
 * test idles the looper that holds the posted work.
 */
package com.galnotra.sdk.base.observer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SDKObserverDeliveryTest {

    private static class Recorder extends SDKObserver {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onLoginFinish(long uid, String token, LoginType type) {
            calls.add("login " + uid + " " + token + " " + type);
        }

        @Override
        public void onLoginFailed(LoginType type, int code) {
            calls.add("failed " + type + " " + code);
        }
    }

    @Test
    public void commandsReachObserversOnTheMainThreadUntilRemoved() {
        // The public observable is shared, so the recorder is removed again at the end of this
        // test.
        BaseObservable<BaseObserver> observable = Observables.getPublic();
        Recorder recorder = new Recorder();
        observable.addObserver(recorder);

        // Command 3 with a uid and token arrives as onLoginFinish; the trailing "extra" argument
        // does not appear in what the recorder logs.
        observable.notifyCmd(3, 42L, "token", LoginType.TYPE_GOOGLE_LOGIN, "extra");
        // the game's form: one Object[] that holds the command and its arguments
        observable.notifyObservers((Object) new Object[] {3, false, LoginType.TYPE_GOOGLE_LOGIN, 10020000});
        // Still empty after both notifications, which shows delivery is posted, not called inline.
        assertEquals(0, recorder.calls.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("login 42 token TYPE_GOOGLE_LOGIN", recorder.calls.get(0));
        assertEquals("failed TYPE_GOOGLE_LOGIN 10020000", recorder.calls.get(1));

        observable.deleteObserver(recorder);
        // Sent after deleteObserver, so it must not reach the recorder even once the looper idles.
        observable.notifyCmd(3, false, LoginType.TYPE_GOOGLE_LOGIN, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Still the two earlier entries: the removed observer got nothing more.
        assertEquals(2, recorder.calls.size());
    }

    @Test
    public void anObserverWithAHandlerIsCalledThereAndMalformedDataIsDropped() throws Exception {
        HandlerThread thread = new HandlerThread("observer");
        thread.start();
        // A fresh observable rather than the shared public one, so no other observer registered
        // elsewhere receives these calls.
        BaseObservable<BaseObserver> observable = new BaseObservable<>();
        Recorder recorder = new Recorder();
        observable.addObserver(recorder, new Handler(thread.getLooper()));
        // A plain string is not a command array. It is dropped without reaching the recorder, and
        // the command after it is still delivered.
        observable.notifyObservers("not a command");
        observable.notifyCmd(3, false, LoginType.TYPE_GOOGLE_LOGIN, 7);
        // Idles the handler thread's looper, not the main one, because that is where this
        // observer's calls are posted.
        shadowOf(thread.getLooper()).idle();
        assertEquals(List.of("failed TYPE_GOOGLE_LOGIN 7"), recorder.calls);
        thread.quit();
    }
}
