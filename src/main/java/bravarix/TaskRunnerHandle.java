package bravarix;

/**
 * What the controls of a window may know of its task runner: whether it is busy.
 */
public final class TaskRunnerHandle {

    private final TaskRunner runner;

    public TaskRunnerHandle(TaskRunner runner) {
        this.runner = runner;
    }

    public boolean isBusy() {
        return runner.isBusy();
    }
}
