// Stand-in for an audio player (an invented package) whose worker thread starts while it is active.
package audio

class AudioPlayer(@JvmField var worker: Thread? = null) {
    @JvmField @Volatile var active = false
}
