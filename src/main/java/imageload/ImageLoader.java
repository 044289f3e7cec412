package imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;

/** The image loading of the kxqp screens: Glide's requests bound to a context. */
public class ImageLoader {

    private final RequestManager manager;

    private ImageLoader(RequestManager manager) {
        this.manager = manager;
    }

    /**
     * Glide.with ties the requests to the context's lifecycle, so they pause when an activity
     * stops.
     */
    public static ImageLoader with(Context context) {
        return new ImageLoader(Glide.with(context));
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return new RequestBuilder<>(manager.asBitmap());
    }

    public RequestBuilder<Drawable> asDrawable() {
        return new RequestBuilder<>(manager.asDrawable());
    }

    /** An animated gif from path. */
    public RequestBuilder<GifDrawable> loadGif(Object path) {
        // The path is loaded here, so callers only add options and a target.
        return new RequestBuilder<>(manager.asGif()).load(path);
    }
}
