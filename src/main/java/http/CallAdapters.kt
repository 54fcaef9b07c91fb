package http

import retrofit2.Call

/* Retrofit's executor call adapter as ThreeArgRunnable's cases 2 and 3 read it. */

typealias HttpResponse = retrofit2.Response<Any?>

typealias ResponseCallback = retrofit2.Callback<Any?>

class CallAdapters {
    class ExecutorCall(@JvmField val delegate: Call<Any?>) : Call<Any?> by delegate {
        class DelegatingCallback(@JvmField val `this$0`: ExecutorCall)
    }
}
