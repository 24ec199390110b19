package sh.lilith.lilithchat.service.room;

/** The chat server's voice room settings: how often (ms) a room's state is refreshed. */
public class RoomConfig {
    public static volatile long roomInterval = 60 * 1000;
}
