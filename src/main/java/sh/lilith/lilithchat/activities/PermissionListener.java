package sh.lilith.lilithchat.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import sh.lilith.lilithchat.core.event.ChatEvent;
import sh.lilith.lilithchat.core.event.EventBus;
import sh.lilith.lilithchat.core.event.EventListener;
import sh.lilith.lilithchat.core.toast.ToastUtil;

/** Something in the chat that asks the player for permissions, in the activity that owns it. */
public interface PermissionListener {
    Activity getOwnerActivity();

    /**
     * The answer to a request: neverAskAgain when a refused permission may not be asked for again,
     * fromRationale when the player was told why before being asked.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, boolean neverAskAgain, boolean fromRationale);

    /** Why the permissions are needed, shown before asking again (null: nothing to show). */
    String onShowRationalDialog(int requestCode, String[] permissions);

    /**
     * Asks for permissions for a listener: granted ones are answered at once; otherwise the owner activity
     * asks the player, and its answer (REQUEST_PERMISSION_CALLBACK, which the host passes to the chat)
     * reaches the listener while it is registered.
     */
    class Requester implements EventListener {
        private final PermissionListener listener;
        private boolean rationaleShown;

        public Requester(PermissionListener listener) {
            this.listener = listener;
        }

        public void register() {
            EventBus.getInstance().register(ChatEvent.EventType.REQUEST_PERMISSION_CALLBACK, this);
        }

        public void unregister() {
            EventBus.getInstance().unregister(this);
        }

        public void request(int requestCode, String[] permissions) {
            Activity activity = listener.getOwnerActivity();
            if (activity == null) {
                return;
            }
            int[] results = new int[permissions.length];
            boolean granted = true;
            rationaleShown = false;
            for (int i = 0; i < permissions.length; i++) {
                results[i] = ContextCompat.checkSelfPermission(activity, permissions[i]);
                granted &= results[i] == PackageManager.PERMISSION_GRANTED;
                rationaleShown |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
            if (granted) {
                listener.onRequestPermissionsResult(requestCode, permissions, results, false, false);
                return;
            }
            if (rationaleShown) {
                ToastUtil.show(listener.onShowRationalDialog(requestCode, permissions));
            }
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }

        /** Opens the app's settings page, where the player may grant what can't be asked for any more. */
        public void openSettings(int requestCode) {
            Activity activity = listener.getOwnerActivity();
            if (activity != null) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(intent, requestCode);
            }
        }

        @Override
        public void onReceiveMessage(ChatEvent event) {
            Activity activity = listener.getOwnerActivity();
            if (event.activity != activity && event.activity != listener) {
                return;
            }
            Object[] answer = (Object[]) event.data;
            String[] permissions = (String[]) answer[1];
            int[] results = (int[]) answer[2];
            boolean neverAskAgain = false;
            for (int i = 0; i < permissions.length && activity != null; i++) {
                neverAskAgain |= results[i] != PackageManager.PERMISSION_GRANTED
                        && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
            listener.onRequestPermissionsResult((Integer) answer[0], permissions, results, neverAskAgain, rationaleShown);
        }
    }
}
