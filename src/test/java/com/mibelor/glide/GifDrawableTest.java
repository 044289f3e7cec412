package com.mibelor.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The GIF wrapper set on a view draws and animates through its Glide GIF. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifDrawableTest {

    @Test
    public void boundsAndCallbackReachTheGif() {
        Application app = RuntimeEnvironment.getApplication();
        com.bumptech.glide.load.resource.gif.GifDrawable gif = new com.bumptech.glide.load.resource.gif.GifDrawable(
                app, new StandardGifDecoder(new GifBitmapProvider(new LruBitmapPool(1 << 20))),
                UnitTransformation.get(), 20, 10, Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
        GifDrawable wrapper = new GifDrawable(gif);
        View view = new View(app);
        view.setBackground(wrapper);
        wrapper.setBounds(0, 0, 20, 10);

        assertEquals(new Rect(0, 0, 20, 10), gif.getBounds());
        // The GIF finds the view through the wrapper, as it does to advance its frames.
        Drawable.Callback callback = gif.getCallback();
        assertNotNull(callback);
        assertSame(view, ((Drawable) callback).getCallback());
    }
}
