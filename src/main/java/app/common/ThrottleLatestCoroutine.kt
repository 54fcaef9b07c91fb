/*
 * Waits delayTime ms, then calls back with the value latestRef holds at that moment, not at
 * launch.
 */
package app.common

import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref

suspend fun throttleLatestCoroutine(
    delayTime: Long,
    latestRef: Ref.ObjectRef<Any?>,
    callback: (Any?) -> Unit
) {
    delay(delayTime)
    callback(latestRef.element)
}
