/*
 * Holds penalty values grouped by road type (city, country, highway) as Gson reads them from a
 * driver-behaviour response, and derives one averaged braking penalty from them. Not every road
 * type has every penalty: only city has a takeoff penalty, and only highway has a speed penalty.
 */
package com.selvolio.telematics.core.data.api.driverbehaviourlight

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * Each property is bound to the snake_case key in its SerializedName annotation, so renaming a property
 * leaves the mapping unchanged.
 */
@Keep
data class ApiDriverBehaviourLightRatings(
    @SerializedName("city_aggresive_takeoff_penalty")
    val cityAggresiveTakeOffPenalty: Number,
    @SerializedName("city_dangerous_breaking_penalty")
    val cityDangerousBreakingPenalty: Number,
    @SerializedName("city_dangerous_turn_penalty")
    val cityDangerousTurnPenalty: Number,
    @SerializedName("country_dangerous_breaking_penalty")
    val countryDangerousBreakingPenalty: Number,
    @SerializedName("country_dangerous_turn_penalty")
    val countryDangerousTurnPenalty: Number,
    @SerializedName("country_uneven_drive_penalty")
    val countryUnevenDrivePenalty: Number,
    @SerializedName("highway_dangerous_breaking_penalty")
    val highwayDangerousBreakingPenalty: Number,
    @SerializedName("highway_dangerous_turn_penalty")
    val highwayDangerousTurnPenalty: Number,
    @SerializedName("highway_uneven_drive_penalty")
    val highwayUnevenDrivePenalty: Number,
    @SerializedName("highway_dangerous_speed_penalty")
    val highwayDangerousSpeedPenalty: Number,
) {
    /**
     * Weights the three braking penalties equally after converting each Number to Double, so city
     * 2, country 4 and highway 9 give 15 / 3 = 5.0; the turn, takeoff, uneven-drive and speed
     * penalties are left out.
     */
    fun dangerousBreakingPenalty(): Double =
        (
            cityDangerousBreakingPenalty.toDouble() +
                countryDangerousBreakingPenalty.toDouble() +
                highwayDangerousBreakingPenalty.toDouble()
            ) /
            3
}
