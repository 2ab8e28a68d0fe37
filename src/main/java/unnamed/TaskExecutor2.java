/*
 * Runs Tasks on a TaskWorker that drains a shared PriorityBlockingQueue. submit stamps each task
 * with this executor and an increasing sequence number, and it can run before start, leaving tasks
 * queued. start quits any current worker and creates a new one over the same queue, so pending
 * tasks carry over.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor2 {

    public TaskWorker worker;
    /**
     * Starts at 0, so the first submitted task gets sequence 1.
     */
    public AtomicInteger sequence = new AtomicInteger();
    public final PriorityBlockingQueue<Task> taskQueue=new PriorityBlockingQueue<Task>();

    public TaskExecutor2(Context context) {

    }

    public int nextSequence(){
        return sequence.incrementAndGet();
    }

    public void start() {
        //先停止，再启动
        stop();

        //启动
        worker = new TaskWorker(taskQueue);
        worker.start();
    }

    public void stop() {
        if (worker != null) {
            worker.quit();
        }
    }

    public Task submit(Task task) {
        task.setExecutor(this);
        task.setSequence(nextSequence());
        taskQueue.add(task);
        return task;
    }

    public void cancel(Task task) {
        synchronized (taskQueue){
            // Takes a task out of the queue before it is taken; a task already picked up is not
            // affected.
            taskQueue.remove(task);
        }
    }

}
