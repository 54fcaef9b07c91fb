/*
 * Carries the economy, safety, ecology and overall scores, which Gson reads from the keys of the
 * same names.
 */
package com.selvolio.telematics.core.data.api.driverbehaviourlight

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ApiDriverBehaviourLightScore(
    @SerializedName("economy")
    val economy: Number,
    @SerializedName("safety")
    val safety: Number,
    @SerializedName("ecology")
    val ecology: Number,
    @SerializedName("overall")
    val overall: Number,
)
