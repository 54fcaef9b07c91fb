package cz.drariren.wddriver.utils

import retrofit2.Response

/**
 * The backend calls' outcome checks, shared by the login, sync, worker and vehicle-event code.
 */

/** A 2xx answer. */
val Response<*>.isSuccess: Boolean
    get() = isSuccessful

/** The access token was refused (401): the session is no longer valid and the driver is logged out. */
val Response<*>.isUnauthorized: Boolean
    get() = code() == 401

/** The login token or PIN was refused. */
val Response<*>.isRejected: Boolean
    get() = code() == 401 || code() == 403

/** Nothing is known under the asked key (404), for example an unknown activation key. */
val Response<*>.isEmpty: Boolean
    get() = code() == 404
