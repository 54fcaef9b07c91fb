// Stand-in for the analytics SDK (com.dorsalin.sdk), which is not served: only the members the app
// calls. It keeps the configuration and the identified customer in memory and sends nothing.
package com.dorsalin.sdk

import android.content.Context
import com.dorsalin.sdk.models.CustomerIds
import com.dorsalin.sdk.models.DorsalinConfiguration
import com.dorsalin.sdk.models.FlushMode
import com.dorsalin.sdk.models.PropertiesList

class Dorsalin {

    var configuration: DorsalinConfiguration? = null
        private set

    var flushMode: FlushMode = FlushMode.IMMEDIATE

    /** The customer identified last, with the properties sent for them. */
    var customer: Pair<CustomerIds, PropertiesList>? = null
        private set

    fun init(context: Context, configuration: DorsalinConfiguration) {
        this.configuration = configuration
    }

    fun identifyCustomer(customerIds: CustomerIds, properties: PropertiesList) {
        customer = customerIds to properties
    }
}
