/*
 * Keeps the game's input commands in a concurrent map keyed by each JSON object's id. The game
 * side adds them as JSON text, and the UI reads them back as a list or by id, converting each one
 * to a React map when it needs one.
 */
package sh.lilith.lilithchat.command;

import com.facebook.react.bridge.WritableMap;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sh.lilith.lilithchat.base.log.AppLogger;
import sh.lilith.lilithchat.react.util.ReactJsonConverter;

/** The commands the game offers in the chat's input (one JSON object each, with its "id"), by id. */
public class ChatSelectCommandManager {
    private static final ChatSelectCommandManager INSTANCE = new ChatSelectCommandManager();
    private final Map<String, ChatSelectCommand> commands = new ConcurrentHashMap<>();

    public static ChatSelectCommandManager getInstance() {
        return INSTANCE;
    }

    /** A command with the id of one held replaces it; one without an id is dropped. */
    public void addSelectCommand(String json) {
        try {
            ChatSelectCommand command = new ChatSelectCommand(new JSONObject(json));
            // optString gives an empty string when "id" is missing, so this one check covers both
            // absent and empty ids.
            if (command.id.isEmpty()) {
                AppLogger.warn("chat select command without an id: %s", json);
                return;
            }
            commands.put(command.id, command);
        } catch (JSONException e) {
            // Text that is not a JSON object is dropped after its stack trace is printed; nothing
            // is stored.
            e.printStackTrace();
        }
    }

    public List<ChatSelectCommand> getCommands() {
        // Returns a copy of the values, so callers cannot change the map; its order follows the
        // map, not the order in which commands were added.
        return new ArrayList<>(commands.values());
    }

    public ChatSelectCommand getCommand(String id) {
        return commands.get(id);
    }

    public static class ChatSelectCommand {
        public final String id;
        private final JSONObject json;

        ChatSelectCommand(JSONObject json) {
            this.json = json;
            this.id = json.optString("id");
        }

        public WritableMap toWritableMap() {
            try {
                return ReactJsonConverter.toWritableMap(json);
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
