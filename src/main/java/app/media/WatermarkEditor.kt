package app.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import export.ExportCallback
import io.flutter.embedding.engine.FlutterEngine
import java.io.File

/**
 * Handles "social_live/watermark": exports a copy of a video with an image (a PNG from Dart)
 * laid over its bottom-right corner, through the same media3 Transformer as [VideoEditor].
 */
class WatermarkEditor(@JvmField val context: Context, engine: FlutterEngine) {
    init {
        io.flutter.plugin.common.MethodChannel(engine.c.z, "social_live/watermark").b(MediaChannelHandler(this, 5))
    }

    /** The video effect: the overlay is [widthFraction] of the video's width, [marginFraction] of it from the edges. */
    class Overlay(val bitmap: Bitmap, val widthFraction: Double, val marginFraction: Double)

    /**
     * Starts the export; the result reaches [callback] when it ends. Bad arguments throw before
     * anything starts.
     */
    fun addWatermark(
        input: String,
        output: String,
        overlay: ByteArray,
        widthFraction: Double,
        marginFraction: Double,
        callback: ExportCallback,
    ) {
        require(widthFraction > 0 && widthFraction <= 1) { "widthFraction $widthFraction must be in (0, 1]" }
        require(marginFraction >= 0 && marginFraction < 0.5) { "marginFraction $marginFraction must be in [0, 0.5)" }
        val bitmap = BitmapFactory.decodeByteArray(overlay, 0, overlay.size)
            ?: throw IllegalArgumentException("overlay is not an image")

        val local = g0.C_2(Uri.fromFile(File(input)), null, null, emptyList<Any>(), s4.y0_2.z, -9223372036854775807L)
        val item = g0.F_2("", g0.z(g0.x_2()), local, g0.B_2(g0.A_2()), g0.I_2.B, g0.D.a)
        val edited = x1.w_2(item)
        edited.f = x1.D(s4.y0_2.z, listOf(Overlay(bitmap, widthFraction, marginFraction)))
        val sequence = x1.y_2(n7.x_2(arrayOf<Any>(x1.x_2(edited))))
        val composition = x1.k(sequence, arrayOf()).a()

        // Any existing output is replaced.
        File(output).delete()
        val transformer = x1.k0_2(context)
        transformer.h.a(CallbackExportListener(callback))
        transformer.a().d(composition, output)
    }
}
