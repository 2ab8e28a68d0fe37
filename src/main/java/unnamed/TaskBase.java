package unnamed;

import com.amap.api.col._3sl.au;
import com.ralreno.core.util.Log;

/**
 * One state of an offline-map download task: a state code and the task it belongs to.
 */
public abstract class TaskBase {
    public final int state;
    public final au owner;

    public TaskBase(int state, au owner) {
        this.state = state;
        this.owner = owner;
    }

    public abstract void enter();

    public abstract void exit();

    /** Logs the change from this state to the next. */
    public void apply(TaskBase next) {
        Log.d("TaskBase", state + " ==> " + (next == null ? "null" : String.valueOf(next.state)));
    }
}
