/*
 * A task that creates a ConfigLoader during construction and initialises it with the task context.
 * When the task is started, it loads the configuration for the application instance.
 */
package unnamed;

import com.ralreno.oncon.application.MyApplication;

public class ConfigInitializer extends BaseTask {
    public ConfigLoader configLoader;

    public ConfigInitializer(TaskContext taskContext) {
        super(taskContext);

        this.initConfig();
    }

    @Override
    public void start() {
        this.configLoader.load(MyApplication.getInstance());
    }

    public final void initConfig() {
        this.configLoader = new ConfigLoader();
        this.configLoader.init(this.taskContext);
    }
}
