package app.audio

import android.os.Handler
import android.os.Looper

/** Plugin side of the WebRTC audio module: replies to Flutter are posted on [mainHandler]. */
class AudioPlugin(@JvmField val mainHandler: Handler = Handler(Looper.getMainLooper()))
