package imagetarget;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

/** Receives the loaded resource for a view; the request ends with the view's life. */
public abstract class ViewTarget<T> {

    protected final View view;

    /**
     * The request is bound to this view, and its laid-out size sets the size loaded.
     */
    public ViewTarget(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public abstract void onResourceReady(T resource);

    public void onLoadFailed(@Nullable Drawable errorDrawable) {
    }
}
