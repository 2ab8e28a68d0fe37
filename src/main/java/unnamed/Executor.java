package unnamed;

/** Runs units of work. */
public class Executor {
    /** One unit of work. */
    public abstract static class Task {
        public abstract void execute();
    }
}
