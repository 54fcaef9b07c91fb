// Stand-in for the analytics SDK's configuration (the SDK is not served): the three values the app sets.
package com.dorsalin.sdk.models

class DorsalinConfiguration {
    var baseURL: String = ""
    var authorization: String? = null
    var projectToken: String = ""
}
