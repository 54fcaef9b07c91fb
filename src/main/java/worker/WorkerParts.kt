package worker

import futures.ResultFuture

/* WorkManager's worker task and constraint-tracking worker, with their result futures. */

class WorkerTask(@JvmField val resultFuture: ResultFuture<Any?>)

class ConstraintTrackingWorker(
    @JvmField val lock: Any,
    @JvmField var areConstraintsUnmet: Boolean,
    @JvmField val future: ResultFuture<androidx.work.ListenableWorker.Result>,
)
