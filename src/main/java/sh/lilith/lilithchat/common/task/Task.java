/*
 * Wraps work as a body that reports one result through an emitter, and joins several such bodies.
 * Joined.then starts each body in array order on the calling thread and stores each result at its
 * task's index. The handler therefore sees the results in task order, whatever order they arrive
 * in.
 */
package sh.lilith.lilithchat.common.task;

/**
 * A piece of work whose result is emitted once; {@link #all} joins tasks and hands their results,
 * in task order, to the handler once every one has emitted.
 */
public class Task<T> {
    private final TaskBody<T> body;

    private Task(TaskBody<T> body) {
        this.body = body;
    }

    public static <T> Task<T> create(TaskBody<T> body) {
        return new Task<>(body);
    }

    public static Joined all(Task[] tasks) {
        return new Joined(tasks);
    }

    public static class Joined {
        private final Task[] tasks;

        Joined(Task[] tasks) {
            this.tasks = tasks;
        }

        @SuppressWarnings("unchecked")
        public void then(final TaskResultHandler<Object[]> handler) {
            final Object[] results = new Object[tasks.length];
            // Shared countdown of tasks that have not emitted yet; with an empty array it starts
            // at zero and the handler is never called.
            final int[] pending = {tasks.length};
            for (int i = 0; i < tasks.length; i++) {
                final int slot = i;
                final boolean[] emitted = {false};
                tasks[i].body.run(new TaskEmitter<Object>() {
                    @Override
                    public void emit(Object result) {
                        boolean last;
                        // Locked on results because bodies may emit on different threads; a second
                        // emit from the same task is ignored.
                        synchronized (results) {
                            if (emitted[0]) {
                                return;
                            }
                            emitted[0] = true;
                            results[slot] = result;
                            last = --pending[0] == 0;
                        }
                        if (last) {
                            // Called outside the lock, on the thread of the last emit, which can
                            // happen before then returns.
                            handler.handle(results);
                        }
                    }
                });
            }
        }
    }
}
