package mi;

/** A value that observers can watch. */
public interface ValueObservable<T> {

    /** Adds observer; with immediate it is told the current value at once. */
    void observe(ValueObserver<T> observer, boolean immediate);
}
