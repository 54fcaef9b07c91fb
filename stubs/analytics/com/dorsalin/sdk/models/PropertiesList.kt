// Stand-in for the analytics SDK's customer properties (the SDK is not served).
package com.dorsalin.sdk.models

class PropertiesList(val properties: HashMap<String, Any>)
