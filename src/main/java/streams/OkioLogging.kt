package streams

import java.util.logging.Logger

/** The logger that timed-out socket closes are reported to. */
internal val logger: Logger = Logger.getLogger("okio.Okio")

/** True for the AssertionError Android throws from a socket close when getsockname fails. */
internal fun isAndroidGetsockNameError(e: AssertionError): Boolean =
    e.cause != null && e.message?.contains("getsockname failed") ?: false
