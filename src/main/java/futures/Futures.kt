/*
 * Each future keeps its outcome in the shared value field: set stores a result, setFuture stores
 * another future and cancel stores a new Cancellation marker, each overwriting the last.
 */
package futures

import java.util.concurrent.Future

/* The futures that TwoArgRunnable's WorkManager cases read. */

open class BaseFuture<T> {
    @JvmField var value: Any? = null

    class Cancellation

    fun cancel(mayInterrupt: Boolean) {
        value = Cancellation()
    }
}

class ResultFuture<T> : BaseFuture<T>() {
    fun set(result: T) {
        value = result
    }

    fun setFuture(future: Future<out Any?>) {
        value = future
    }
}
