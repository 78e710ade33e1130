// Stand-in for Sentry's DebugOverlayDrawable (io.sentry.android.replay.util): outlines the masked areas.
package io.sentry.android.replay.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Fills each Rect or RectF in the list held by c with half-transparent red; alpha and colour
 * filter go to that one paint.
 */
public final class DebugOverlayDrawable extends Drawable {
    /** The masked areas to draw: a list of Rect or RectF; anything else draws nothing. */
    public volatile Object c;
    private final Paint paint = new Paint();

    public DebugOverlayDrawable() {
        paint.setColor(0x80FF0000);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        Object masks = c;
        if (!(masks instanceof List)) {
            return;
        }
        for (Object mask : (List<?>) masks) {
            if (mask instanceof Rect) {
                canvas.drawRect((Rect) mask, paint);
            } else if (mask instanceof RectF) {
                canvas.drawRect((RectF) mask, paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
