package unnamed;

/** A start task over a shared TaskContext. */
public abstract class BaseTask {
    public final TaskContext taskContext;

    public BaseTask(TaskContext taskContext) {
        this.taskContext = taskContext;
    }

    public abstract void start();
}
