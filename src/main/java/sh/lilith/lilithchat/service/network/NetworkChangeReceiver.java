package sh.lilith.lilithchat.service.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The connectivity broadcast of older devices, passed on as a network change. */
public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkStateMonitor.onNetworkChanged(context);
    }
}
