package driving.handlers

import entities.PurposeEntity

/** Selects the negated sort-order field of a [PurposeEntity]. */
object NegatedFieldSelector : (PurposeEntity) -> Int {
    /**
     * Negating turns an ascending sort into a descending one by sort order, e.g. orders 1, 5
     * become -1, -5 so 5 sorts first.
     */
    override fun invoke(purpose: PurposeEntity): Int = -purpose.numberOfUses
}
