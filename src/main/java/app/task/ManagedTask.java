package app.task;

import async.AsyncTask;

/**
 * 托管任务接口
 */
public interface ManagedTask extends AsyncTask {
}
