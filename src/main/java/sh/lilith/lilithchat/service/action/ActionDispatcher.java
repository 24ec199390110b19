package sh.lilith.lilithchat.service.action;

import org.json.JSONObject;

import sh.lilith.lilithchat.base.log.AppLogger;

/**
 * Hands the action results and errors the IM core reports to whoever waits for them. The seq ids of new
 * requests come from the requester the IM side sets.
 */
public class ActionDispatcher {
    private static final ActionDispatcher INSTANCE = new ActionDispatcher();
    private volatile SeqIdRequester seqIdRequester;

    public interface SeqIdCallback {
        void onSeqId(int seq);
    }

    public interface SeqIdRequester {
        void acquireSeqId(ActionRequest request, SeqIdCallback callback);
    }

    public static ActionDispatcher getInstance() {
        return INSTANCE;
    }

    public void setSeqIdRequester(SeqIdRequester requester) {
        seqIdRequester = requester;
    }

    /** No request of the chat waits for an action here: the result is logged. */
    public void dispatchResult(JSONObject result) {
        AppLogger.debug("action result with no request waiting: %s", result);
    }

    public void dispatchError(int actionId, int code, String message) {
        AppLogger.debug("action %d error %d with no request waiting: %s", actionId, code, message);
    }
}
