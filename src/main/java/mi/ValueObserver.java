package mi;

/** Told each new value of a ValueObservable. */
public interface ValueObserver<T> {
    /**
     * Called once per new value, and at once on observe with immediate.
     */
    void onChanged(T value);
}
