package events;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.LinkedList;

/**
 * Events (requests) handled one at a time: the live data shows the oldest pending one; complete
 * takes it off and shows the next.
 */
public class EventQueue<T> {

    private final LinkedList<T> pending = new LinkedList<>();
    private final MutableLiveData<T> current = new MutableLiveData<>();

    public LiveData<T> asLiveData() {
        return current;
    }

    public synchronized T peek() {
        return pending.peek();
    }

    /**
     * Only an event still pending changes the live data. postValue lets any thread complete one,
     * and an empty queue posts null.
     */
    public synchronized void complete(T event) {
        if (pending.remove(event)) {
            current.postValue(pending.peek());
        }
    }
}
