package imageloader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/** Entry to the image loading of the screens: Glide's requests bound to the given context. */
public class ImageLoader {

    /**
     * Requests follow the context's lifecycle, so an activity's stop pauses them.
     */
    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
