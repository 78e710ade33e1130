// Stand-in for a screenshot holder (an invented package): a bitmap made on first use, and a canvas over it.
package render

import android.graphics.Bitmap
import android.graphics.Canvas
import app.replay.LazyTask

class BitmapHolder(width: Int, height: Int) {
    @JvmField
    val lazyBitmap: Lazy<Bitmap> = lazy { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) }

    val canvas: Canvas by lazy { LazyTask(this, 9).invoke() as Canvas }
}
