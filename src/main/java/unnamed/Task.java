package unnamed;

/**
 * A job for TaskExecutor2: higher priority runs first, and among equals the one submitted first.
 */
public abstract class Task implements Comparable<Task> {
    public int priority;
    public int sequence;
    public TaskExecutor2 executor;

    public abstract void run();

    public void setExecutor(TaskExecutor2 executor) {
        this.executor = executor;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    @Override
    public int compareTo(Task other) {
        return priority != other.priority ? Integer.compare(other.priority, priority)
                : Integer.compare(sequence, other.sequence);
    }
}
