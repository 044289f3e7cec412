package app.task;

/**
 * 任务接口
 */
public interface Task extends Runnable {

    /**
     * 获取任务名称
     *
     * @return 任务名称
     */
    String getName();

    /**
     * 获取任务类型
     *
     * @return 任务类型
     */
    TaskType getType();
}
