package foreground

import androidx.work.ListenableWorker
import futures.ResultFuture

/** The smallest shape of the foreground task that TwoArgRunnable's case 4 reads. */
class ForegroundTask(@JvmField val future: ResultFuture<Any?>, @JvmField val worker: ListenableWorker)
