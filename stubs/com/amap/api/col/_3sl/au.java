// Stand-in for AMap's obfuscated offline-map download task com.amap.api.col.3sl.au (not in the
// served jars): it holds the task's states and its current one; plain data, no download.
package com.amap.api.col._3sl;

import unnamed.TaskBase;

public class au {
    /** The completed state. */
    public TaskBase g;
    public TaskBase current;
    public boolean completed;

    /** Moves the task to a state. */
    public void a(TaskBase state) {
        current = state;
    }

    /** The download finished. */
    public void k() {
        completed = true;
    }

    /** The completed state is left. */
    public void l() {
        completed = false;
    }
}
