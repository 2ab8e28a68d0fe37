/*
 * Adapts a Runnable into an Executor.Task, whose execute() runs it on the calling thread.
 */
package unnamed;

public final class RunnableTask extends Executor.Task {
    public final Runnable runnable;


    public RunnableTask(final Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void execute() {
        this.runnable.run();
    }
}
