package model

/** A trip purpose as the driving screen lists it; picking or clearing it runs the handlers. */
class PurposeItem(
    val id: Int,
    val name: String,
    var selected: Boolean,
    val onSelect: (Int?) -> Unit,
    val onDeselect: (Int?) -> Unit
)
