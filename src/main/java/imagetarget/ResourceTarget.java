package imagetarget;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Receives the loaded resource without any view of its own. */
public abstract class ResourceTarget<T> {

    public abstract void onResourceReady(@NonNull T resource);

    /**
     * Failures are ignored unless overridden. errorDrawable is null when no error image was set.
     */
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
    }
}
