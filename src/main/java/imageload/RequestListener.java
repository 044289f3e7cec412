package imageload;

import androidx.annotation.Nullable;

/** Told how a request ended; true from a method means the answer is handled and the target gets nothing. */
public interface RequestListener<T> {

    /**
     * The default false lets the target still get the result.
     */
    default boolean onResourceReady(@Nullable T resource) {
        return false;
    }

    default boolean onLoadFailed(@Nullable Exception e) {
        return false;
    }
}
