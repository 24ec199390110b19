package sh.lilith.lilithchat.service.bootstrap;

import sh.lilith.lilithchat.jni.LilithChatInternal;
import sh.lilith.lilithchat.service.network.NetworkStateMonitor;

/** Starts the chat's services once the environment is ready: the IM core learns the network it starts on. */
public class ServiceBootstrap {
    public static void start() {
        NetworkStateMonitor.onNetworkChanged(LilithChatInternal.getContext());
    }
}
