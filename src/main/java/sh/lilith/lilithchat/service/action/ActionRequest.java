package sh.lilith.lilithchat.service.action;

/** A request the chat makes of the game through the IM core, answered as an action result or error. */
public class ActionRequest {
}
