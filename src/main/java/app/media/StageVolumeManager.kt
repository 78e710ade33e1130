package app.media

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

/**
 * Puts back the voice call volume and communication device saved in the "stage_volume"
 * preferences.
 */
class StageVolumeManager(
  context: Context,
  engine: FlutterEngine,
) {
  @JvmField val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
  val prefs = context.getSharedPreferences("stage_volume", Context.MODE_PRIVATE)
  val handler = Handler(Looper.getMainLooper())

  init {
    // Saved state is still there from an earlier session: put it back.
    if (prefs.contains("call_volume_before")) restoreCommunicationDevice { restoreVolume() }
    MethodChannel(engine.dartExecutor.binaryMessenger, "social_live/stage_volume")
      .setMethodCallHandler { call, result ->
        when (call.method) {
          "restore" -> result.success(restoreVolume())
          else -> result.notImplemented()
        }
      }
  }

  /**
   * Switches the communication device back to the saved type, waits for the switch, then
   * runs [then]. Runs [then] at once when there is nothing to switch or the device is gone.
   */
  fun restoreCommunicationDevice(then: () -> Unit) {
    val type = prefs.getInt("call_volume_device", -1)
    // The communication device API needs Android 12 (S). A negative type means no device was
    // saved.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || type < 0) return then()
    if (audioManager.communicationDevice?.type == type) return then()
    val device = audioManager.availableCommunicationDevices.firstOrNull { it.type == type } ?: return then()
    audioManager.setCommunicationDevice(device)
    // The switch is asynchronous: poll for it a limited number of times before going on.
    retryWithDelay(12, { audioManager.communicationDevice?.type == type }, then)
  }

  /** Whether a headset is among the devices usable for communication. */
  fun isHeadsetConnected(): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      return audioManager.availableCommunicationDevices.any { it.type in headset }
    }
    return audioManager.isWiredHeadsetOn || audioManager.isBluetoothScoOn || audioManager.isBluetoothA2dpOn
  }

  /**
   * Put the user's volume back, unless they have already changed it themselves: a level
   * still equal to ours is one we set, anything else was set by them and is not ours to
   * overwrite.
   */
  fun restoreVolume(): Map<String, String> {
    if (!prefs.contains("call_volume_before")) return mapOf("restored" to "nothing to restore")
    val previous = prefs.getInt("call_volume_before", 0)
    val ours = prefs.getInt("call_volume_set", -1)
    val now = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
    // Saved state is cleared before deciding, so a restore is attempted at most once.
    prefs.edit().clear().apply()
    // The -1 default never equals a real volume, so a missing saved level blocks the restore.
    if (now != ours) return mapOf("restored" to "no, changed by the user ($ours->$now)")
    return try {
      // Flag 0 changes the level without showing volume UI.
      audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, previous, 0)
      mapOf("restored" to "$now->$previous")
    } catch (e: SecurityException) {
      mapOf("restored" to "refused: ${e.message}")
    }
  }

  fun retryWithDelay(attempts: Int, check: () -> Boolean, then: () -> Unit) {
    // Checks at once before the first delay. No attempts left means go on regardless.
    if (attempts <= 0 || check()) return then()
    handler.postDelayed({ retryWithDelay(attempts - 1, check, then) }, 50)
  }

  companion object {
    /** Device types counted as a headset. */
    @JvmField
    val headset: Set<Int> =
      setOf(
        AudioDeviceInfo.TYPE_WIRED_HEADSET,
        AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
        AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
        AudioDeviceInfo.TYPE_USB_HEADSET,
        AudioDeviceInfo.TYPE_BLE_HEADSET,
      )

    /** Short name of an [AudioDeviceInfo] type. */
    @JvmStatic
    fun deviceName(type: Int?): String =
      when (type) {
        null -> "none"
        AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> "earpiece"
        AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> "speaker"
        AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES -> "wired"
        AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> "bluetooth"
        AudioDeviceInfo.TYPE_USB_HEADSET -> "usb"
        else -> "type$type"
      }
  }
}
