// Stand-in for the analytics SDK's customer ids (the SDK is not served): ids by name.
package com.dorsalin.sdk.models

class CustomerIds {
    val ids = HashMap<String, String?>()

    fun withId(name: String, value: String?): CustomerIds {
        ids[name] = value
        return this
    }
}
