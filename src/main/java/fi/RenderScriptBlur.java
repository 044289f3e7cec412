package fi;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/** Blurs a bitmap in place with RenderScript's Gaussian blur; throws RSRuntimeException on failure. */
public class RenderScriptBlur {

    @SuppressWarnings("deprecation")
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur blur = null;
        try {
            rs = RenderScript.create(context);
            rs.setMessageHandler(new RenderScript.RSMessageHandler());
            input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            // A separate output of the same type, because the blur reads the input while it writes
            // the result.
            output = Allocation.createTyped(rs, input.getType());
            // U8_4 means four 8-bit channels per pixel, as in an ARGB_8888 bitmap.
            blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // RenderScript's radius is limited to 25.
            blur.setRadius(Math.min(25, Math.max(1, radius)));
            blur.setInput(input);
            blur.forEach(output);
            // The result is copied back, so the bitmap that was passed in is the one returned.
            output.copyTo(bitmap);
        } finally {
            if (rs != null) {
                rs.destroy();
            }
            if (input != null) {
                input.destroy();
            }
            if (output != null) {
                output.destroy();
            }
            if (blur != null) {
                blur.destroy();
            }
        }
        return bitmap;
    }
}
