// Stand-in for DataStore's set of files in use (androidx.datastore): one store per file at a time.
package datastore

import app.replay.LazyTask
import java.io.File

object FileRegistry {
    @JvmField
    val lock = Any()

    @JvmField
    val activePaths: MutableSet<String> = LinkedHashSet()

    /** Marks the file in use and gives the function that releases it; a file already in use throws. */
    @JvmStatic
    fun claim(file: File): () -> Any? {
        synchronized(lock) {
            check(activePaths.add(file.absolutePath)) {
                "There are multiple DataStores active for the same file: $file."
            }
        }
        val release = LazyTask(file, 4)
        return { release.invoke() }
    }
}
