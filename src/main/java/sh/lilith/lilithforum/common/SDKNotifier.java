package sh.lilith.lilithforum.common;

/**
 * Tells the game (the LLFCallback set through LilithForum.setCallback) what the forum asks of it.
 */
public final class SDKNotifier {
    public static final int CODE_RED_POINT_SHOW = 1;
    public static final int CODE_RED_POINT_DISMISS = 2;
    /** The message is the page's JSON for the game. */
    public static final int CODE_GAME_MSG = 3;
    /** The page asks the game to bind the account; the game answers with LilithForum.sendBindResult. */
    public static final int CODE_BIND_ACCOUNT = 4;
    private static final SDKNotifier INSTANCE = new SDKNotifier();

    private SDKNotifier() {
    }

    public static SDKNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyForRedPointShow() {
        LilithForumInternal.getInstance().doCallback(CODE_RED_POINT_SHOW, "");
    }

    public void notifyForRedPointDismiss() {
        LilithForumInternal.getInstance().doCallback(CODE_RED_POINT_DISMISS, "");
    }

    public void notifyForGameMsg(String msg) {
        LilithForumInternal.getInstance().doCallback(CODE_GAME_MSG, msg);
    }

    public void notifyForBindAccount() {
        LilithForumInternal.getInstance().doCallback(CODE_BIND_ACCOUNT, "");
    }
}
