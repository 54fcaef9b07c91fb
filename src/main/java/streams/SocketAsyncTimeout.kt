/*
 * Okio timeout that closes the socket when time runs out, ending blocked I/O, and reports it as
 * SocketTimeoutException carrying any cause.
 */
package streams

import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level
import okio.AsyncTimeout

internal class SocketAsyncTimeout(
    private val socket: Socket
) : AsyncTimeout() {

    override fun newTimeoutException(cause: IOException?): IOException {
        val ioe = SocketTimeoutException("timeout")
        if (cause != null) {
            ioe.initCause(cause)
        }
        return ioe
    }

    override fun timedOut() {
        try {
            socket.close()
        } catch (e: Exception) {
            logger.log(Level.WARNING, "Failed to close timed out socket $socket", e)
        } catch (e: AssertionError) {
            // Assertion errors that isAndroidGetsockNameError rejects are rethrown; the rest are
            // only logged.
            if (!isAndroidGetsockNameError(e)) throw e
            logger.log(Level.WARNING, "Failed to close timed out socket $socket", e)
        }
    }
}
