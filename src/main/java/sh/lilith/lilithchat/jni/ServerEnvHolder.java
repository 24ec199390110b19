package sh.lilith.lilithchat.jni;

/** The server environment (container id) the game started the chat in. */
public class ServerEnvHolder {
    private static final ServerEnvHolder INSTANCE = new ServerEnvHolder();
    private volatile String serverEnvId;

    public static ServerEnvHolder getInstance() {
        return INSTANCE;
    }

    public String getServerEnvId() {
        return serverEnvId;
    }

    public void setServerEnvId(String serverEnvId) {
        this.serverEnvId = serverEnvId;
    }
}
