package handlers

/**
 * Attaches a suppressed exception to its root through reflection, where Throwable may lack
 * addSuppressed.
 */
open class BaseExceptionHandler {
    open fun handleException(rootException: Throwable, suppressedException: Throwable) {
        // Looked up by name at run time. When the method is absent, nothing is attached and
        // nothing is thrown.
        Throwable::class.java.methods.firstOrNull { it.name == "addSuppressed" }
            ?.invoke(rootException, suppressedException)
    }
}
