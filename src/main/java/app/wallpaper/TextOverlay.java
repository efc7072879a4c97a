/*
 * Draws one text string whose "+"-separated parts become lines, tinted by a color filter and, once
 * an image and text are set, filled through a mirrored bitmap shader. Each setter stores its value
 * and recomputes what depends on it, ending with setPosition, which needs the current bounds and
 * overlay size. Bitmaps replaced by setImage are recycled one second later on
 * SettingsWallpaperView.scheduler rather than at once.
 */
package app.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import common.Logger;

import java.util.concurrent.TimeUnit;

public class TextOverlay {

    private Paint paint;
    private Typeface typeface = Typeface.DEFAULT;
    private Bitmap imageBitmap;
    private Bitmap scaledBitmap;
    private int overlayWidth;
    private int overlayHeight;
    private String text = "";
    private Rect textBounds;
    private int positionId;
    private int colorId;
    private int imageId;
    private int fontId;
    private float textSize;
    private int textX;
    private int textY;
    private int colorFilterColor;
    private float scaledTextSize;

    public TextOverlay() {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setFakeBoldText(true);
        this.textBounds = new Rect();
    }

    public void release() {
    }

    /**
     * Runs after the delay and skips whatever is the current scaledBitmap at that moment, so the
     * live shader source is not freed.
     */
    private void recycleIfUnused(Bitmap oldBitmap) {
        if (oldBitmap == scaledBitmap || oldBitmap == null || oldBitmap.isRecycled()) return;

        oldBitmap.recycle();
    }

    private static void recycleBitmap(Bitmap oldBitmap) {
        if (oldBitmap == null || oldBitmap.isRecycled()) return;

        oldBitmap.recycle();
    }

    public void drawMultilineText(Canvas canvas, String text, int x, int y, Paint paint) {
        String[] lines = text.split("\\+");

        int currentY = y;
        int currentX = x;

        for (String line : lines) {
            canvas.drawText(line, currentX, currentY, paint);
            currentY += -paint.ascent() + paint.descent();
            currentX += -paint.ascent() + paint.descent();
        }
    }

    /**
     * Only the first line is measured, so centering and the shader check use its bounds alone.
     */
    public void measureText(Paint paint, String text, Rect bounds) {
        String[] lines = text.split("\\+"); // Разделяем текст на строки

        if (lines.length >= 1) text = lines[0];

        paint.getTextBounds(text, 0, text.length(), bounds);
    }

    public void drawOverlay(Canvas canvas) {
        if (canvas == null || text == null || text.equals("")) return;

        drawMultilineText(canvas, text, textX, textY, paint);
    }

    public Bitmap scaleBitmap(Bitmap bitmap, int targetWidth) {
        if (bitmap == null) {
            return null;
        }

        // Keeps the aspect ratio: a 500x250 bitmap scaled to width 1000 becomes 1000x500. A
        // nonpositive width, as before setSize, returns the input unchanged.
        float scale = (float) targetWidth / bitmap.getWidth();
        int targetHeight = Math.round(bitmap.getHeight() * scale);

        if (targetWidth <= 0 || targetHeight <= 0) {
            return bitmap;
        }

        try {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);

            // The source is recycled once a distinct copy exists, so callers must use only the
            // returned bitmap.
            if (scaledBitmap != bitmap) bitmap.recycle();
            return scaledBitmap;
        } catch (Exception e) {
            Logger.log(e);
            e.printStackTrace();
            return bitmap;
        }
    }

    public void setColor(Integer id) {
        if (id == null) return;

        this.colorId = id;
        this.colorFilterColor = OverlayHelpers.resolveColor(id);

        // LightingColorFilter multiplies each channel by the matching byte of the first argument
        // and adds the resolved color.
        paint.setColorFilter(new LightingColorFilter(0x999999, colorFilterColor));
    }

    public void setImage(Integer id) {
        if (id == null) return;

        this.imageId = id;

        Bitmap oldBitmap = imageBitmap;

        Bitmap bitmap = OverlayHelpers.loadBitmap(id);

        // If the loader returns the same object again, the old reference is dropped so the delayed
        // recycle cannot free it.
        if (bitmap == oldBitmap) oldBitmap = null;

        if (bitmap == null || bitmap.isRecycled()) {
            this.imageBitmap = null;
        } else {
            this.imageBitmap = bitmap;
        }

        // The shader is built only when the text has nonzero bounds, so an image set before any
        // text takes effect on a later setText.
        if (imageBitmap != null && textBounds.height() > 0 && textBounds.width() > 0) {
            Bitmap oldScaledBitmap = scaledBitmap;
            scaledBitmap = scaleBitmap(imageBitmap, overlayWidth);
            paint.setShader(new BitmapShader(scaledBitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR));

            SettingsWallpaperView.scheduler.schedule(() -> recycleIfUnused(oldScaledBitmap), 1, TimeUnit.SECONDS);
        }

        Bitmap replacedBitmap = oldBitmap;
        SettingsWallpaperView.scheduler.schedule(() -> recycleBitmap(replacedBitmap), 1, TimeUnit.SECONDS);
    }

    public void setPosition(Integer id) {
        if (id == null) return;

        positionId = id;

        PointF coords = OverlayHelpers.computePosition(id, overlayWidth, overlayHeight, textBounds.width(), textBounds.height());
        // Centers the text on the computed point with the baseline half the text height below it:
        // point (500, 300) with 200x40 bounds gives (400, 320).
        this.textX = (int) coords.x - textBounds.width() / 2;
        this.textY = (int) coords.y + textBounds.height() / 2;
    }

    public void setSize(int overlayWidth, int overlayHeight) {
        this.overlayWidth = overlayWidth;
        this.overlayHeight = overlayHeight;

        // textSize, imageId and positionId are primitive fields, so they box to non-null values,
        // and each step reruns with the stored value, or 0 if none was set.
        setTextSize(textSize);
        setImage(imageId);
        setPosition(positionId);
    }

    public void setText(String newText) {
        this.text = newText;
        if (text == null) this.text = "";

        measureText(paint, text, textBounds);

        setTextSize(textSize);
        setImage(imageId);
        setPosition(positionId);
    }

    public void setTextSize(Float textSize) {
        if (textSize == null) return;

        this.textSize = textSize;
        // Even size 0 gives a nonzero size: on a 1000 px overlay it yields 102 px.
        this.scaledTextSize = OverlayHelpers.scaleTextSize(textSize, overlayWidth);

        paint.setTextSize(scaledTextSize);

        measureText(paint, text, textBounds);
        setImage(imageId);
        setPosition(positionId);
    }

    public void setFont(Integer id) {
        if (id == null) return;

        this.fontId = id;
        this.typeface = OverlayHelpers.loadTypeface(id);

        paint.setTypeface(Typeface.create(typeface, Typeface.BOLD));

        measureText(paint, text, textBounds);
        setTextSize(textSize);
        setImage(imageId);
        setPosition(positionId);
    }
}
