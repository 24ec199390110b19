package sh.lilith.lilithpsp.common;

/**
 * Tells the app (the callback set through LilithPSP.setCallback) about the support page. The type
 * is what the SDK hands on to the game as its unread count: 1 while the red point shows, 0 once
 * it is gone or the page was closed; the message names the event.
 */
public final class SDKNotifier {
    private static final SDKNotifier INSTANCE = new SDKNotifier();

    private SDKNotifier() {
    }

    public static SDKNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyForRedPointShow() {
        LilithPSPInternal.getInstance().doCallback(1, "red_point_show");
    }

    public void notifyForRedPointDismiss() {
        LilithPSPInternal.getInstance().doCallback(0, "red_point_dismiss");
    }

    public void notifyForPSPClosed() {
        LilithPSPInternal.getInstance().doCallback(0, "psp_closed");
    }
}
