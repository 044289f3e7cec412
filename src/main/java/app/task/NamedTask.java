/*
 * Task that pairs a name and a TaskType with a Runnable. Running it with a null runnable does
 * nothing. Any Throwable from the runnable is printed and swallowed, so it never reaches the
 * thread or executor that runs the task.
 */
package app.task;

/**
 * 命名任务实现类
 * 支持自定义命名和任务类型分类
 */
public class NamedTask implements Task {

    public final String name;
    public final TaskType type;
    public final Runnable runnable;

    /**
     * 创建一个新的命名任务
     *
     * @param name     任务名称
     * @param type     任务类型
     * @param runnable 任务执行体
     */
    public NamedTask(String name, TaskType type, Runnable runnable) {
        this.name = name;
        this.type = type;
        this.runnable = runnable;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public TaskType getType() {
        return type;
    }

    @Override
    public void run() {
        try {
            if (runnable != null) {
                runnable.run();
                Object reporter = TaskDispatcher.reporter;
                TaskDispatcher dispatcher = TaskDispatcher.Holder.INSTANCE;
            }
        } catch (Throwable e) {
            // The stack trace goes to standard error, and the exception is not rethrown.
            e.printStackTrace();
            Object reporter = TaskDispatcher.reporter;
            TaskDispatcher dispatcher = TaskDispatcher.Holder.INSTANCE;
        }
    }
}
