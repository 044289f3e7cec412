package app.task;

/**
 * 任务类型枚举
 */
public enum TaskType {
    /**
     * IO密集型任务
     */
    IO,

    /**
     * 时间敏感型任务
     */
    TIME_SENSITIVE,

    /**
     * 轻量级任务
     */
    LIGHT_WEIGHT
}
