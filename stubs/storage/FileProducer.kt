// Stand-in for a DataStore file producer (an invented package): gives the file the store keeps its data in.
package storage

import java.io.File

fun interface FileProducer {
    operator fun invoke(): File
}
