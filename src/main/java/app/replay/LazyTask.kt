/*
 * Produces values on demand, chosen by kind: certificate lists, a packed version number, file
 * checks and cleanup, prompt content and negative answers, a scale matrix, a canvas and a video
 * encoder format. The one-argument constructor always sets kind 1, wrapping a supplier of
 * certificates whose peer-verification failure becomes an empty list. Every invoke recomputes its
 * value from the target.
 */
package app.replay

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import connection.RemoteConnection
import datastore.FileRegistry
import androidx.window.core.Version
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import java.io.File
import java.math.BigInteger
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import media.EncoderSetup
import prompts.ChoiceState
import prompts.ConfirmState
import prompts.PromptState
import promptviews.PromptContent
import render.BitmapHolder
import storage.FileProducer

class LazyTask : Lambda<Any?>, Function0<Any?> {
    @JvmField val target: Any?
    @JvmField val kind: Int

    constructor(target: Any?, kind: Int) : super(0) {
        this.kind = kind
        this.target = target
    }

    /**
     * Kind 1 is the only branch that expects a Function0 target.
     */
    constructor(target: Function0<*>) : super(0) {
        this.kind = 1
        this.target = target
    }

    override fun invoke(): Any? = when (kind) {
        0 -> target as List<*>
        // Only SSLPeerUnverifiedException becomes an empty list; any other exception from the
        // supplier propagates to the caller.
        1 -> try {
            (target as Function0<*>).invoke() as List<*>
        } catch (e: SSLPeerUnverifiedException) {
            emptyList<Any>()
        }
        // A null handshake throws here rather than giving an empty list.
        2 -> (target as RemoteConnection).handshake!!.certificates().map { it as X509Certificate }
        3 -> with(target as Version) {
            // Packs the version into one number with major from bit 64, minor from bit 32 and
            // patch in the low 32 bits, so results compare in version order while minor and patch
            // fit in 32 bits; 1.2.3 gives 2^64 + 2·2^32 + 3.
            BigInteger.valueOf(major.toLong()).shiftLeft(32).or(BigInteger.valueOf(minor.toLong())).shiftLeft(32).or(
                BigInteger.valueOf(
                    patch.toLong()
                )
            )
        }
        4 -> {
            val lock = FileRegistry.lock
            val file = target as File
            // The removal runs under the registry's shared lock so it does not interleave with
            // other code holding that lock on the same set.
            synchronized(lock) {
                FileRegistry.activePaths.remove(file.absolutePath)
            }
            Unit
        }
        5 -> {
            val file = (target as FileProducer).invoke() as File
            val name = file.name
            // A name with no dot yields an empty extension and the check throws
            // IllegalStateException; settings.preferences_pb passes and its absolute file is
            // returned.
            val extension = name.substringAfterLast('.', "")
            check(extension == "preferences_pb") {
                "File extension for file: $file does not match required extension for Preferences file: preferences_pb"
            }
            file.absoluteFile
        }
        // Reports a negative answer by passing false to the prompt's result callback.
        6 -> { (target as ConfirmState).onResult.invoke(false); Unit }
        7 -> { (target as io.sentry.android.replay.r_2).z.set(true); Unit }
        8 -> {
            val matrix = Matrix()
            val recorder = target as io.sentry.android.replay.screenshot.c_2
            matrix.preScale(recorder.d.scaleFactorX, recorder.d.scaleFactorY)
            matrix
        }
        9 -> Canvas(((target as BitmapHolder).lazyBitmap as Lazy<*>).value as Bitmap)
        10 ->
            with(target as EncoderSetup) {
                val videoConfig = config as io.sentry.android.replay.video.a_2
                val sentryOptions = options as SentryOptions
                val type = videoConfig.f
                var bitRate = videoConfig.e
                try {
                    val capabilities = (codec as MediaCodec).codecInfo.getCapabilitiesForType(type)
                    val videoCapabilities = capabilities.videoCapabilities
                    // When the codec advertises a bitrate range that excludes the requested value,
                    // the value is clamped into that range; if no video capabilities exist or the
                    // lookup throws, the requested bitrate is kept and only a debug line is
                    // logged.
                    if (videoCapabilities != null && !videoCapabilities.bitrateRange.contains(bitRate)) {
                        sentryOptions.logger.B(
                            SentryLevel.DEBUG,
                            "Encoder doesn't support the provided bitRate: $bitRate, the value will be clamped to the closest one",
                        )
                        bitRate = (videoCapabilities.bitrateRange.clamp(bitRate) as Number).toInt()
                    }
                } catch (e: Throwable) {
                    sentryOptions.logger.q(SentryLevel.DEBUG, "Could not retrieve MediaCodec info", e)
                }
                MediaFormat.createVideoFormat(type, videoConfig.b, videoConfig.c).apply {
                    // The surface colour format makes frames arrive through an
                    // input Surface. The i-frame interval is in seconds.
                    this.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
                    this.setInteger("bitrate", bitRate)
                    this.setFloat("frame-rate", videoConfig.d)
                    this.setInteger("i-frame-interval", 6)
                }
            }
        11 -> PromptContent((target as PromptState).content)
        else -> PromptContent((target as ChoiceState).content)
    }
}
