/*
 * Keeps the logged-in user's received friend requests and sent applications from the chat server's
 * friend.requestList. fetchFriendRequests posts the user's uid, replaces both lists when the
 * answer has error code 0, then gives the listener the lists now held. refresh makes the same call
 * with no listener. With no logged-in user nothing is sent and no listener is called.
 */
package sh.lilith.lilithchat.service.friend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import sh.lilith.lilithchat.account.AccountManager;
import sh.lilith.lilithchat.pojo.FriendApplication;
import sh.lilith.lilithchat.pojo.FriendRequest;
import sh.lilith.lilithchat.pojo.UserInfo;
import sh.lilith.lilithchat.service.request.ResponseCallback;
import sh.lilith.lilithchat.service.request.WhmpApi;
import sh.lilith.lilithchat.service.request.WhmpClient;

/** The logged-in user's open friend requests, received and sent, from the chat server (friend.requestList). */
public class FriendRequestManager {
    private static final FriendRequestManager INSTANCE = new FriendRequestManager();
    /**
     * Both lists are replaced whole with new lists rather than changed in place, so a reader keeps
     * a consistent list it fetched earlier.
     */
    private volatile List<FriendRequest> requests = new ArrayList<>();
    private volatile List<FriendApplication> applications = new ArrayList<>();

    public interface Listener {
        void onFriendRequests(List<FriendRequest> requests, List<FriendApplication> applications);
    }

    public static FriendRequestManager getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        fetchFriendRequests(null);
    }

    /** The listener gets the lists the server gave, or the ones held when the call failed. */
    public void fetchFriendRequests(final Listener listener) {
        UserInfo user = AccountManager.getInstance().getCurrentUser();
        // The listener is not called in this case, so a caller waiting on it gets no answer.
        if (user == null) {
            return;
        }
        WhmpClient.post("/whmp/friend.requestList", WhmpApi.params("uid", user.uid).toString(), new ResponseCallback() {
            @Override
            public void onResponse(JSONObject json, int errorCode, String errorMsg) {
                // On any error or a null body both held lists stay as they were.
                if (errorCode == 0 && json != null) {
                    List<FriendRequest> received = new ArrayList<>();
                    // A missing "received" array gives an empty list. An entry that is not an
                    // object reaches fromJson as null.
                    JSONArray array = json.optJSONArray("received");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        received.add(FriendRequest.fromJson(array.optJSONObject(i)));
                    }
                    List<FriendApplication> sent = new ArrayList<>();
                    array = json.optJSONArray("sent");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        sent.add(FriendApplication.fromJson(array.optJSONObject(i)));
                    }
                    // Both lists are assigned only after both arrays were parsed.
                    requests = received;
                    applications = sent;
                }
                if (listener != null) {
                    // On failure the listener gets the held lists, so it cannot tell a failed call
                    // from an unchanged answer.
                    listener.onFriendRequests(requests, applications);
                }
            }
        });
    }
}
