package http

import retrofit2.Call

/* Retrofit's executor call adapter: a call and the callback that its answer goes to. */

typealias HttpResponse = retrofit2.Response<Any?>

typealias ResponseCallback = retrofit2.Callback<Any?>

class CallAdapters {
    // Every Call method is forwarded unchanged to delegate through Kotlin delegation.
    class ExecutorCall(@JvmField val delegate: Call<Any?>) : Call<Any?> by delegate {
        class DelegatingCallback(@JvmField val call: ExecutorCall)
    }
}
