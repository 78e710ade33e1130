package app.audio

/**
 * The audio devices a caller wants, most preferred first: "speaker", "earpiece", "wired_headset"
 * or "bluetooth".
 */
class DeviceRequest(@JvmField val deviceTypes: List<String>)
