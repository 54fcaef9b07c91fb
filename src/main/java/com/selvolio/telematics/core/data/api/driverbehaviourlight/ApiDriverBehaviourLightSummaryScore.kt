/*
 * Holds one driver's score record as parsed from JSON by Gson, mapping each snake_case key to a
 * property through its @SerializedName annotation. It carries time totals, per-road-type penalty
 * sums for city, country and highway, a count and a rank, plus nested driver, aggregated, ratings
 * and score objects that may be absent.
 */
package com.selvolio.telematics.core.data.api.driverbehaviourlight

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ApiDriverBehaviourLightSummaryScore(
    @SerializedName("id")
    val id: String,
    @SerializedName("driver")
    val driver: ApiDriverBehaviourLightDriver?,
    @SerializedName("idle_time")
    val idleTime: Int,
    @SerializedName("activity_time")
    val activityTime: Int,
    @SerializedName("sum_city_duration")
    val sumCityDuration: Int,
    @SerializedName("sum_country_duration")
    val sumCountryDuration: Int,
    @SerializedName("sum_highway_duration")
    val sumHighwayDuration: Int,
    @SerializedName("sum_city_aggresive_takeoff_penalty")
    val sumCityAggresiveTakeOffPenalty: Int,
    @SerializedName("sum_city_dangerous_breaking_penalty")
    val sumCityDangerousBreakingPenalty: Int,
    @SerializedName("sum_city_dangerous_turn_penalty")
    val sumCityDangerousTurnPenalty: Int,
    @SerializedName("sum_country_dangerous_breaking_penalty")
    val sumCountryDangerousBreakingPenalty: Int,
    @SerializedName("sum_country_dangerous_turn_penalty")
    val sumCountryDangerousTurnPenalty: Int,
    @SerializedName("sum_country_uneven_drive_penalty")
    val sumCountryUnevenDrivePenalty: Int,
    @SerializedName("sum_highway_dangerous_breaking_penalty")
    val sumHighwayDangerousBreakingPenalty: Int,
    @SerializedName("sum_highway_dangerous_turn_penalty")
    val sumHighwayDangerousTurnPenalty: Int,
    @SerializedName("sum_highway_uneven_drive_penalty")
    val sumHighwayUnevenDrivePenalty: Int,
    @SerializedName("sum_highway_dangerous_speed_penalty")
    val sumHighwayDangerousSpeedPenalty: Int,
    @SerializedName("count")
    val count: Int,
    @SerializedName("aggregated")
    val aggregated: ApiDriverBehaviourLightAggregated?,
    @SerializedName("ratings")
    val ratings: ApiDriverBehaviourLightRatings?,
    @SerializedName("score")
    val score: ApiDriverBehaviourLightScore?,
    @SerializedName("rank")
    val rank: Int
)
