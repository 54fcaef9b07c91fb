// Stand-in for the analytics SDK's flush modes (the SDK is not served): the one mode the app sets.
package com.dorsalin.sdk.models

enum class FlushMode {
    /** Events are sent as soon as they are tracked. */
    IMMEDIATE
}
