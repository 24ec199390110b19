/*
 * Takes joined tasks' results; Task.Joined discards the returned value.
 */
package sh.lilith.lilithchat.common.task;

public interface TaskResultHandler<P> {
    Object handle(P param);
}
