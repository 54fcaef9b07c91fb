package com.selvolio.telematics.core.data.api.driverbehaviourlight

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as b_2

/**
 * Scores are typed as Number, so callers convert them before doing arithmetic.
 */
@Keep
data class ApiDriverBehaviourLightScore(
    @b_2("economy")
    val economy: Number,
    @b_2("safety")
    val safety: Number,
    @b_2("ecology")
    val ecology: Number,
    @b_2("overall")
    val overall: Number,
)
