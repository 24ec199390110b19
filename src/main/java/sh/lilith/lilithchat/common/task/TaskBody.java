package sh.lilith.lilithchat.common.task;

/** The work of a {@link Task}; it hands its result to the emitter, on any thread. */
public interface TaskBody<T> {
    void run(TaskEmitter<T> emitter);
}
