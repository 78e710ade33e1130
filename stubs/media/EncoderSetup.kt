// Stand-in for Sentry's replay video encoder setup (io.sentry.android.replay.video): codec, options and config.
package media

import android.media.MediaCodec
import android.media.MediaFormat
import app.replay.LazyTask
import io.sentry.SentryOptions
import io.sentry.android.replay.video.a_2

class EncoderSetup(@JvmField val config: a_2, @JvmField val options: SentryOptions, @JvmField val codec: MediaCodec) {
    val mediaFormat: MediaFormat by lazy { LazyTask(this, 10).invoke() as MediaFormat }
}
