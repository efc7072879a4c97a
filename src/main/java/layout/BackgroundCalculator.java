/*
 * Static geometry and asset helpers shared by the layers: covering and clipping rects for
 * backgrounds, random style picks, asset decoding and typeface lookup. loadAsset is the path every
 * layer uses to turn an asset name into a bitmap, and it needs AppContext to be set.
 */
package layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.Typeface;

import common.AppContext;
import settings.WallpaperConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public abstract class BackgroundCalculator {

    private static final Random random = new Random();
    private static final Typeface[] typefaces = {
            Typeface.DEFAULT, Typeface.SERIF, Typeface.MONOSPACE, Typeface.SANS_SERIF
    };

    /**
     * The rect that covers a w x h surface with the bitmap, aspect ratio kept and centred. For
     * example, a 100 x 100 bitmap on 200 x 400 gives 400 x 400 from (-100, 0).
     */
    public static RectF computeScaledRect(Bitmap bitmap, float w, float h) {
        if (bitmap == null) return new RectF(0, 0, w, h);

        // The larger of the two scales covers both sides and crops the other. For 100 x 100 on 200
        // x 400 the scales are 2 and 4, so 4 is used.
        float scale = Math.max(w / bitmap.getWidth(), h / bitmap.getHeight());
        float scaledWidth = bitmap.getWidth() * scale;
        float scaledHeight = bitmap.getHeight() * scale;
        return new RectF((w - scaledWidth) / 2, (h - scaledHeight) / 2,
                (w + scaledWidth) / 2, (h + scaledHeight) / 2);
    }

    /**
     * The part of scaledRect that the w x h surface shows.
     */
    public static RectF computeInnerRect(int style, RectF scaledRect, float w, float h) {
        RectF inner = new RectF(scaledRect);
        // When the rect and the surface don't overlap, intersect returns false and leaves the copy
        // unchanged.
        inner.intersect(0, 0, w, h);
        return inner;
    }

    /**
     * A random built-in style. It may equal current, so the caller draws again until it differs.
     */
    public static int nextStyle(int current) {
        return random.nextInt(WallpaperConfig.getBackgroundCount());
    }

    /**
     * The bitmap decoded from the asset at path, or null when there is none.
     */
    public static Bitmap loadAsset(String path) {
        // try-with-resources closes the stream. A missing asset throws IOException and yields
        // null, and decodeStream also returns null for data it can't decode.
        try (InputStream in = AppContext.getContext().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static Typeface loadTypeface(int id) {
        // id 0 to 3 picks default, serif, monospace or sans serif, and any other value throws.
        return typefaces[id];
    }
}
