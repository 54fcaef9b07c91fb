package entities

/**
 * A journey purpose row of the joruney_purpose table (Room entity
 * cz.drariren.wddriver.model.JourneyPurpose).
 */
class PurposeEntity(
    @JvmField var textCs: String,
    @JvmField var textEn: String,
    @JvmField var id: Int,
    @JvmField var numberOfUses: Int,
)
