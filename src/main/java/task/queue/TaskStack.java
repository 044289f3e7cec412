/*
 * Collects Task objects on a Stack and runs them in a batch. executeAll runs them from first
 * pushed to last, then empties the stack, while popTask removes the newest one.
 */
package task.queue;

import java.util.Iterator;
import java.util.Stack;

public class TaskStack {

    public Stack<Task> tasks = new Stack<Task>();
    
    public void executeAll() {
        if (isEmpty()) {
            return;
        }
        Iterator<Task> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            Task task = iterator.next();
            task.execute();
        }
        tasks.clear();
    }

    public void addTask(Task task) {
        tasks.push(task);
    }

    public boolean isEmpty() {
        return tasks.isEmpty();
    }

    public Task popTask() {
        return tasks.pop();
    }
}
