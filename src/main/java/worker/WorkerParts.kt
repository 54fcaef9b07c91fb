package worker

import futures.ResultFuture

/* The WorkManager pieces that TwoArgRunnable's cases 2 and 5 read. */

class WorkerTask(@JvmField val resultFuture: ResultFuture<Any?>)

class ConstraintTrackingWorker(
    @JvmField val lock: Any,
    @JvmField var areConstraintsUnmet: Boolean,
    @JvmField val future: ResultFuture<androidx.work.ListenableWorker.Result>,
)
