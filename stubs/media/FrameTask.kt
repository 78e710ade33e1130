// Stand-in for a media library's frame delivery step (an invented package).
package media

fun interface FrameTask {
    fun deliver()
}
