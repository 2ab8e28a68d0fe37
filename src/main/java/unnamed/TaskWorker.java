/*
 * A worker thread takes tasks from a shared blocking queue and runs each on this thread until
 * quit() sets the flag and interrupts it.
 */
package unnamed;

import java.util.concurrent.BlockingQueue;

/** Takes tasks from the queue and runs them until told to quit. */
public class TaskWorker extends Thread {
    public final BlockingQueue<Task> queue;
    public volatile boolean quit;

    public TaskWorker(BlockingQueue<Task> queue) {
        super("TaskWorker");
        this.queue = queue;
    }

    public void quit() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!quit) {
            Task task;
            try {
                task = queue.take();
            } catch (InterruptedException e) {
                // An interrupt goes back to the loop test, so the thread ends only once quit is
                // set.
                continue;
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                LogUtil.printException(e);
            }
        }
    }
}
