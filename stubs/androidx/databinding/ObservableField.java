/*
 * Stand-in for androidx.databinding.ObservableField of the data-binding runtime (not served on
 * Maven Central): holds one value and tells its callbacks (field id 0) when set() changes it.
 */
package androidx.databinding;

import androidx.annotation.Nullable;

public class ObservableField<T> extends BaseObservable {

    private T mValue;

    public ObservableField(T value) {
        mValue = value;
    }

    @Nullable
    public T get() {
        return mValue;
    }

    public void set(T value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
