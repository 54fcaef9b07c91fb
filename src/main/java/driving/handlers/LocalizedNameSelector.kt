package driving.handlers

import entities.PurposeEntity
import java.util.Locale

/**
 * Selects the display name of a [PurposeEntity] for the active locale:
 * Czech users see the Czech name, all others see the English name (falling
 * back to the Czech name when the English name is blank).
 */
object LocalizedNameSelector : (PurposeEntity) -> String {
    /**
     * Only the language code is compared, so every Czech region variant picks the Czech name.
     */
    override fun invoke(purpose: PurposeEntity): String =
        when (Locale.getDefault().language) {
            "cs" -> purpose.textCs
            else -> purpose.textEn.ifBlank { purpose.textCs }
        }
}
