/*
 * Passes 4 and an event to TaskBase. enter calls apply(owner.g), then owner.a(owner.g), then
 * owner.k(), and exit calls owner.l().
 */
package unnamed;

import com.amap.api.col._3sl.au;

public final class TaskCompleteState extends TaskBase {
    public TaskCompleteState(au event) {
        super(4, event);
    }

    @Override
    public final void enter() {
        apply(owner.g);
        owner.a(owner.g);
        owner.k();
    }

    @Override
    public final void exit() {
        owner.l();
    }
}
