package streams

import java.io.Closeable
import okio.Buffer
import okio.Timeout
import java.io.IOException

/**
 * Returns the number of bytes read, as declared by the Long result.
 */
interface TimeoutSource : Closeable {

    /**
     * Reads bytes from this source into `sink`, at most `byteCount` of them.
     */
    @Throws(IOException::class)
    fun read(sink: Buffer, byteCount: Long): Long

    /** Returns the timeout for this source. */
    fun timeout(): Timeout

    /** Closes this source. */
    @Throws(IOException::class)
    override fun close()
}
