package foreground

import androidx.work.ListenableWorker
import futures.ResultFuture

/** A worker's foreground task: its own future, and the worker whose foreground info it asks for. */
class ForegroundTask(@JvmField val future: ResultFuture<Any?>, @JvmField val worker: ListenableWorker)
