/*
 * Exposes per-message extension JSON to JS as the native module "LLCChatMessageExtDAO". Each
 * method does its ChatMessageExtDao work on BackgroundExecutor and resolves the promise from the
 * background task. ReactJsonConverter moves data across the bridge: JSONObject to WritableMap when
 * loading, ReadableMap to JSONObject when saving. Loaded data comes back as one map keyed by
 * message index.
 */
package sh.lilith.lilithchat.react.db;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.common.db.ChatMessageExtDao;
import sh.lilith.lilithchat.common.thread.BackgroundExecutor;
import sh.lilith.lilithchat.pojo.ChatMessageExt;
import sh.lilith.lilithchat.react.util.ReactJsonConverter;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;

public class RNChatMessageExtDAOWrapper extends ReactContextBaseJavaModule {

    public RNChatMessageExtDAOWrapper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "LLCChatMessageExtDAO";
    }

    @ReactMethod
    public void deleteExtJson(final int chatType, final double targetId, final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ChatMessageExtDao.delete(chatType, (long) targetId);
                promise.resolve(true);
            }
        });
    }

    @ReactMethod
    public void loadExtJson(final int chatType, final double targetId, final int beginIndex, final int endIndex, final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The DAO is given the begin and end indexes as received; which rows count as
                // inside that range is decided by ChatMessageExtDao.
                Map<Integer, JSONObject> jsonObjectMap = ChatMessageExtDao.load(chatType, (long) targetId, beginIndex, endIndex);
                WritableMap results = RNBridgeUtils.createMap();
                if (results != null) {
                    Set<Integer> keys = jsonObjectMap.keySet();
                    // Bridge map keys must be strings, so an index of 17 becomes the key "17" in
                    // the result.
                    for (Integer key : keys) {
                        JSONObject json = jsonObjectMap.get(key);
                        WritableMap reactMap = null;
                        try {
                            // An entry whose JSON cannot be converted is skipped and left out of
                            // the result; the other entries are still returned.
                            reactMap = ReactJsonConverter.toWritableMap(json);
                            results.putMap(String.valueOf(key), reactMap);
                        } catch (JSONException e) {

                        }
                    }
                }

                // If createMap returned null, JS receives null instead of a map.
                promise.resolve(results);
            }
        });
    }

    @ReactMethod
    public void updateExtJson(final ReadableMap extJson, final int chatType, final double targetId, final int msgIndex, final double timestamp, final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ChatMessageExt messageExt = new ChatMessageExt();
                // The chat type is stored in the msgType field; the DAO reads the conversation key
                // from these four fields.
                messageExt.msgType = chatType;
                messageExt.targetId = (long) targetId;
                messageExt.msgIndex = msgIndex;
                messageExt.timestamp = (long) timestamp;

                // If conversion throws, extJson keeps its default value, but the update below
                // still runs and the promise still resolves true.
                try {
                    JSONObject ext = ReactJsonConverter.toJSONObject(extJson);
                    messageExt.extJson = ext.toString();
                } catch (JSONException e) {
                    // ignore
                }

                ChatMessageExtDao.update(messageExt);
                promise.resolve(true);
            }
        });
    }

}
