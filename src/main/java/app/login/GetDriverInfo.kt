package app.login

import cz.drariren.wddriver.services.login_api.response.GetUserCredentialsResponse
import entities.ActiveJourney

fun GetDriverInfoManager.getDriverInfoForGetUserCredentials(response: GetUserCredentialsResponse) {
    // A fresh journey: any field not set below keeps ActiveJourney's own initial value.
    val journey = ActiveJourney()

    journey.userId = response.userId
    // A null ssoId is stored as an empty string.
    journey.ssoId = response.ssoId ?: ""
    journey.fullName = response.fullName()
    // The driver's login token identifies the driver in the vehicle events.
    journey.token = sessionStorage.currentSession()?.token

    // The token is read from the current session before this save; with no session it is null.
    sessionStorage.save(journey)
    // Notifies only if a listener is currently set.
    listener?.onComplete()
}
