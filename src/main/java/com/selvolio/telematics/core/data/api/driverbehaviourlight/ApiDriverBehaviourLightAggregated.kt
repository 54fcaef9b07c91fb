package com.selvolio.telematics.core.data.api.driverbehaviourlight

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as b_2

/**
 * The b_2 keys are the wire names and must stay as they are; the differently spelled property
 * names can change without affecting them.
 */
@Keep
data class ApiDriverBehaviourLightAggregated(
    @b_2("city_aggresive_takeoff_penalty") val citiyAggresiveTakeOffPenalty: Number,
    @b_2("city_dangerous_breaking_penalty") val cityDangerousBreakingPenalty: Number,
    @b_2("city_dangerous_turn_penalty") val cityDangerousTurnPenalty: Number,
    @b_2("country_dangerous_breaking_penalty") val countryDangerousBreakingPenalty: Number,
    @b_2("country_dangerous_turn_penalty") val countryDangerousTurnPenalty: Number,
    @b_2("country_uneven_drive_penalty") val countryUneventDrivePenalty: Number,
    @b_2("highway_dangerous_breaking_penalty") val hiqhwayDangerousBreakingPenalty: Number,
    @b_2("highway_dangerous_turn_penalty") val highwayDangerousTurnPenalty: Number,
    @b_2("highway_uneven_drive_penalty") val highwayUnevenDriverPenalty: Number,
    @b_2("highway_dangerous_speed_penalty") val highwayDangerousSpeedPenalty: Number
)
