package worker

import futures.ResultFuture

/* The smallest shapes of the WorkManager pieces that r_2's cases 2 and 5 were merged from. */

class WorkerTask(@JvmField val resultFuture: ResultFuture<Any?>)

class ConstraintTrackingWorker(
    @JvmField val f: Any,
    @JvmField var g: Boolean,
    @JvmField val h: ResultFuture<androidx.work.m_2.a_2>,
)
