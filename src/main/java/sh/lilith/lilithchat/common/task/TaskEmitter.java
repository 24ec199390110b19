/*
 * Receives a task's result; Task.Joined keeps only the first emit.
 */
package sh.lilith.lilithchat.common.task;

public interface TaskEmitter<T> {
    void emit(T result);
}
