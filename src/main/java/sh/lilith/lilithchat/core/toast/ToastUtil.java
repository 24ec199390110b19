package sh.lilith.lilithchat.core.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import sh.lilith.lilithchat.service.host.ActivityHolder;

/** Shows a short message of the chat over whatever is on screen (on the main thread, from any thread). */
public class ToastUtil {
    public static void show(final String text) {
        final Context context = ActivityHolder.getContext();
        if (context == null || text == null || text.isEmpty()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
