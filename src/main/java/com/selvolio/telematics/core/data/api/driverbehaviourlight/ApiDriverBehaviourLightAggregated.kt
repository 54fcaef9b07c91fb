package com.selvolio.telematics.core.data.api.driverbehaviourlight

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The SerializedName keys are the wire names and must stay as they are; the differently spelled property
 * names can change without affecting them.
 */
@Keep
data class ApiDriverBehaviourLightAggregated(
    @SerializedName("city_aggresive_takeoff_penalty") val cityAggresiveTakeOffPenalty: Number,
    @SerializedName("city_dangerous_breaking_penalty") val cityDangerousBreakingPenalty: Number,
    @SerializedName("city_dangerous_turn_penalty") val cityDangerousTurnPenalty: Number,
    @SerializedName("country_dangerous_breaking_penalty") val countryDangerousBreakingPenalty: Number,
    @SerializedName("country_dangerous_turn_penalty") val countryDangerousTurnPenalty: Number,
    @SerializedName("country_uneven_drive_penalty") val countryUnevenDrivePenalty: Number,
    @SerializedName("highway_dangerous_breaking_penalty") val highwayDangerousBreakingPenalty: Number,
    @SerializedName("highway_dangerous_turn_penalty") val highwayDangerousTurnPenalty: Number,
    @SerializedName("highway_uneven_drive_penalty") val highwayUnevenDrivePenalty: Number,
    @SerializedName("highway_dangerous_speed_penalty") val highwayDangerousSpeedPenalty: Number
)
