package navigation

/** What an onboarding page asks of the screen that holds the pager. */
interface OnboardingNavigator {

    /** Ends onboarding and moves on to the main screen. */
    fun close()

    /** Shows the page at the pager position. */
    fun showPage(index: Int)
}
