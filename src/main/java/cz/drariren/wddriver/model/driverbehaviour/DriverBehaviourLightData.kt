/*
 * Pairs a current and a previous summary score, either of which may be null; @Keep stops code
 * shrinking from removing or renaming the class.
 */
package cz.drariren.wddriver.model.driverbehaviour

import androidx.annotation.Keep
import com.selvolio.telematics.core.data.api.driverbehaviourlight.ApiDriverBehaviourLightSummaryScore

@Keep
data class DriverBehaviourLightData(val act: ApiDriverBehaviourLightSummaryScore?, val prev: ApiDriverBehaviourLightSummaryScore?)
